package com.soltedex.connect.common.net.xml;

import com.soltedex.connect.common.lib.Debug;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Non-validating DOM parser for Xml text.
 */
public class NonValidatingDOMParser
{

	/**
	 * Each instance owns its own DocumentBuilder. A DocumentBuilder is not thread-safe, so one
	 * instance should not be shared across threads.
	 */
	DocumentBuilder parser;
	KcXmlErrorHandler handler;
	
	/**
	 * Constructor.
	 */
	public NonValidatingDOMParser()
	{
		// Any configuration failure, including a feature the parser does not recognise, makes the
		// constructor throw an unchecked RuntimeException.
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setValidating(false);
			// do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			parser = dbf.newDocumentBuilder();
		}
		catch (Exception x) {
			throw new RuntimeException(x);
		}
		
		// error() and fatalError() both rethrow, so even recoverable errors abort the parse.
		// Warnings are only logged.
		handler = new KcXmlErrorHandler();
		parser.setErrorHandler(handler);
	}

	/**
	 * Builds a new parser on each call. Null content or any parse failure is logged and gives
	 * false.
	 */
	public static boolean isWellFormedXml(String content) 
	{
		NonValidatingDOMParser parser = new NonValidatingDOMParser();
		try {
			parser.parseContent(content);
			return true;
		}
		catch (KcXmlException ke) {
			Debug.XML.println(ke);
			return false;
		}
	}
	
	/**
	 * Entry method for parsing Xml passed as file name.
	 * @param uri The file uri that contains Xml text.
	 * @return A document representing the parsed text.
	 * @throws KcXmlException
	 */
	public Document parse(String uri) throws KcXmlException
	{
		// Every failure, including I/O on the uri, is wrapped in KcXmlException.
		try {
			return parser.parse(uri);
		}
		catch (Exception ex) {
			throw new KcXmlException(ex);
		}
	}
	
	/**
	 * Entry method for parsing Xml passed as content.
	 * @param content Xml text.
	 * @return A document representing the parsed text.
	 * @throws KcXmlException
	 */
	public Document parseContent(String content) throws KcXmlException
	{
		if (content == null) {
			throw new KcXmlException("Input content is null");
		}
		
		try {
			// Trimming drops leading whitespace, which would otherwise keep an XML declaration
			// from being first and fail the parse.
			content = content.trim();
			StringReader reader = new StringReader(content);
			InputSource source = new InputSource(reader);
			
			return parser.parse(source);
		}
        catch (SAXParseException se) {
            throw new KcXmlParseException(se);
        }
		catch (Exception ex) {
			throw new KcXmlException(ex);
		}
	}
	
	/**
	 * Logs each problem with its location. Errors and fatal errors are rethrown to stop parsing.
	 */
	class KcXmlErrorHandler implements ErrorHandler
	{
		/* (non-Javadoc)
		 * @see org.xml.sax.ErrorHandler#warning(org.xml.sax.SAXParseException)
		 */
		@Override
		public void warning(SAXParseException ex)
		{
            Debug.XML.println("[Warning] " + KcXmlParseException.getLocationString(ex) + ": " + ex.getMessage());
		}

		/* (non-Javadoc)
		 * @see org.xml.sax.ErrorHandler#error(org.xml.sax.SAXParseException)
		 */
		@Override
		public void error(SAXParseException ex) throws SAXException {
            Debug.XML.println("[Error] " + KcXmlParseException.getLocationString(ex) + ": " + ex.getMessage());
			throw ex;
		}

		/* (non-Javadoc)
		 * @see org.xml.sax.ErrorHandler#fatalError(org.xml.sax.SAXParseException)
		 */
		@Override
		public void fatalError(SAXParseException ex) throws SAXException {
            Debug.XML.println("[Fatal Error] " + KcXmlParseException.getLocationString(ex) + ": " + ex.getMessage());
			throw ex;
		}

	}
}
