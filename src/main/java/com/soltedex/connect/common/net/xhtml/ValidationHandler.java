package com.soltedex.connect.common.net.xhtml;

import com.soltedex.connect.common.net.xhtml.utils.ValidationReport;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.sf.saxon.lib.StandardEntityResolver;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;

/**
 * Validates an (X)HTML document against the DTD that its DOCTYPE names and collects the
 * problems found, line by line, for the validation report. The W3C DTDs are read from the copies
 * that Saxon ships, so no network access is needed.
 */
public class ValidationHandler extends DefaultHandler2
{
	private String source;
	private String url;
	private SAXParser parser;
	private ValidationDoctype doctype = null;
	private List<LineIssue> errors = new ArrayList<LineIssue>();

	/**
	 * @param source the document text
	 * @param url where the document comes from, shown in the report
	 */
	public ValidationHandler(String source, String url)
	{
		this.source = source;
		this.url = url;
	}

	/**
	 * Parses and validates the document. A well-formedness error ends the parse; it is
	 * reported like the other problems.
	 *
	 * @throws IOException if no validating parser is available or reading fails
	 */
	public void parse() throws IOException
	{
		errors.clear();
		doctype = null;
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setValidating(true);
			factory.setNamespaceAware(false);
			parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			reader.setContentHandler(this);
			reader.setErrorHandler(this);
			final EntityResolver standard = StandardEntityResolver.getInstance();
			// entities other than the shipped DTDs resolve to empty text
			reader.setEntityResolver(new EntityResolver()
			{
				public InputSource resolveEntity(String publicId, String systemId)
					throws SAXException, IOException
				{
					InputSource known = standard.resolveEntity(publicId, systemId);
					return known != null ? known : new InputSource(new StringReader(""));
				}
			});
			reader.setProperty("http://xml.org/sax/properties/lexical-handler", this);
			reader.parse(new InputSource(new StringReader(source)));
		}
		catch (SAXParseException e)
		{
			// already recorded by fatalError
		}
		catch (SAXException e)
		{
			throw new IOException("Validation of " + url + " failed: " + e.getMessage(), e);
		}
		catch (ParserConfigurationException e)
		{
			throw new IOException("No validating XML parser: " + e.getMessage(), e);
		}
	}

	public void startDTD(String name, String publicId, String systemId)
	{
		doctype = new ValidationDoctype(publicId);
	}

	public void warning(SAXParseException e)
	{
		errors.add(new LineIssue(LineIssue.WARNING, e));
	}

	public void error(SAXParseException e)
	{
		errors.add(new LineIssue(LineIssue.ERROR, e));
	}

	public void fatalError(SAXParseException e) throws SAXException
	{
		errors.add(new LineIssue(LineIssue.FATAL, e));
		throw e;
	}

	/**
	 * @return the document type declaration found, or null when the document has none
	 */
	public ValidationDoctype getDoctype()
	{
		return doctype;
	}

	/**
	 * @return the problems found by the last parse, as {@link LineIssue}s; empty for a valid
	 *         document
	 */
	public List getErrors()
	{
		return errors;
	}

	/**
	 * @return the parser used by the last parse
	 */
	public SAXParser getParser()
	{
		return parser;
	}

	/**
	 * @return the document split into lines, without line ends
	 */
	public String[] getSourceAsArrayOfLines()
	{
		return source.split("\r\n|\r|\n", -1);
	}

	/**
	 * @return the HTML validation report of the last parse
	 */
	public String getReportHtml() throws IOException
	{
		ValidationReport report = new ValidationReport();
		report.validationHandler = this;
		report.url = url;
		return report.writeToString();
	}
}
