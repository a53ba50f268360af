/*
 * Compiles an XSLT stylesheet with the platform JAXP TransformerFactory, applies it to XML given
 * as strings or bytes, and returns the output as a string. Both public transform overloads wrap
 * their inputs as SAXSource objects through xmlSource, compile any non-empty stylesheet through
 * setUpXSLT, and then run the private transform. The compiled Transformer is kept in a field, so a
 * later call with an empty stylesheet reuses the last one compiled. Error listeners from
 * TransformerBase are attached at compile time and at run time.
 */
package com.soltedex.connect.common.net.xml;

import com.solritra.common.lib.Util;
import com.soltedex.connect.common.lib.Debug;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XSL transformer based on the JAXP TransformerFactory.
 *
 */

public class JAXPXSLTransformer extends TransformerBase
{
	/**
	 * Null until setUpXSLT first succeeds, and replaced by each later successful compile; a failed
	 * compile leaves the previous value in place.
	 */
	private Transformer transformer;

	@Override
	public void setUpXSLT(Source xslSrc) throws KcXmlException
	{
		try {
			// A new factory is made per compile, so the compiler listener only affects this
			// stylesheet.
			TransformerFactory factory = TransformerFactory.newInstance();
			if (getCompilerErrorListener() != null) {
				factory.setErrorListener(getCompilerErrorListener());
			}
			this.transformer = factory.newTransformer(xslSrc);
		}
		catch (TransformerConfigurationException saxex) {
			// Compile failures are logged and then rethrown wrapped, so callers see only
			// KcXmlException.
			Debug.XML.println(saxex);
			throw new KcXmlException(saxex);
		}
	}

	@Override
	public String transform(String xml, String xsl) throws KcXmlException
	{
		// With no stylesheet compiled yet, transform(xml, "") or transform(xml, null) throws here;
		// once one is compiled, the same call reuses it.
		if (this.transformer == null && (xsl == null || xsl.length() == 0)) {
			throw new IllegalArgumentException("Null XSL content");
		}

		String result = null;
		StringReader xmlReader = null;
		StringReader xslReader = null;
		Source xmlSrc = null;
		try {
			if (xml != null) {
				xmlReader = new StringReader(xml);
				xmlSrc = xmlSource(new InputSource(xmlReader));
			}
			
			// An empty or null stylesheet is not an error at this point; it means "reuse the
			// stored transformer".
			if (xsl != null && xsl.length() > 0) {
				xslReader = new StringReader(xsl);
				this.setUpXSLT(xmlSource(new InputSource(xslReader)));
			}

			result = this.transform(xmlSrc);
		}
		finally {
			// Both readers are closed in finally, whether or not parsing or transforming throws.
			Util.close(xmlReader);
			Util.close(xslReader);
		}
		return result;
	}

	@Override
	public String transform(byte[] xmlBytes, byte[] xslBytes) throws KcXmlException
	{
		if (this.transformer == null && (xslBytes == null || xslBytes.length == 0)) {
			throw new IllegalArgumentException("Null XSL content");
		}
		// Passing bytes rather than characters lets the SAX parser take the encoding from the XML
		// declaration.
		final Source xmlSrc = xmlSource(new InputSource(new ByteArrayInputStream(xmlBytes)));

		if (xslBytes != null && xslBytes.length > 0) {
			final Source xslSrc = xmlSource(new InputSource(new ByteArrayInputStream(xslBytes)));
			this.setUpXSLT(xslSrc);
		}

		return this.transform(xmlSrc);
	}

	@Override
	public void setAssociatedStylesheet(Source xmlContent) throws KcXmlException
	{
		// Associated stylesheets are not handled by this transformer; every call throws.
		throw new KcXmlException("Not supported at this time");
	}

	/**
	 * Builds a fresh namespace-aware SAX reader for each source, with external general and
	 * parameter entities and external DTD loading turned off. The input is only parsed when the
	 * transformer reads the SAXSource, so malformed XML surfaces as a TransformerException from
	 * transform, not from here.
	 */
	private static Source xmlSource(InputSource input) throws KcXmlException
	{
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// This feature is specific to the Apache parser; a parser that does not recognise it
			// throws a SAXException, which is wrapped below.
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return new SAXSource(spf.newSAXParser().getXMLReader(), input);
		}
		catch (ParserConfigurationException e) {
			throw new KcXmlException(e);
		}
		catch (SAXException e) {
			throw new KcXmlException(e);
		}
	}

	/**
	 * Serializes into a StringWriter and returns its text. The executor listener, if set, is
	 * attached before each run. TransformerException is logged and wrapped.
	 */
	private String transform(Source xmlSrc) throws KcXmlException
	{
		String result = null;
		StringWriter writer = new StringWriter();
		try {
			StreamResult xmlOutput = new StreamResult(writer);
			if (getExecutorErrorListener() != null) {
				transformer.setErrorListener(getExecutorErrorListener());
			}
			transformer.transform(xmlSrc, xmlOutput);
			result = writer.toString();
		}
		catch (TransformerException saxex) {
			Debug.XML.println(saxex);
			throw new KcXmlException(saxex);
		}
		finally {
			Util.close(writer);
		}
		return result;
	}
}
