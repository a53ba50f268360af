/*
 * Compiles and runs XSLT through the Saxon s9api and returns the serialized output as a string.
 * setUpXSLT compiles a Source with a new Processor and stores the loaded XsltTransformer, which
 * later calls without a stylesheet reuse. The string overload can also compile the stylesheet that
 * the XML itself references when none is compiled yet. When no XML is given, the run starts at the
 * template named main. Inputs are wrapped by xmlSource with external entities and external DTDs
 * disabled.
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
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import net.sf.saxon.TransformerFactoryImpl;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.Serializer;
import net.sf.saxon.s9api.XsltCompiler;
import net.sf.saxon.s9api.XsltExecutable;
import net.sf.saxon.s9api.XsltTransformer;

/**
 * XSL transformer based on the Saxon s9api.
 *
 */

class SaxonXSLTransformer extends TransformerBase
{
	/**
	 * Replaced on each successful compile; otherwise it keeps the transformer from the previous
	 * call.
	 */
	private XsltTransformer transformer;

	@Override
	public void setUpXSLT(Source xslSrc) throws KcXmlException
	{
		// The false argument asks for a processor without licensed features.
		Processor proc = new Processor(false);
		// Compile-time errors reach the listener through the processor's configuration.
		if (getCompilerErrorListener() != null && proc.getUnderlyingConfiguration() != null) {
			proc.getUnderlyingConfiguration().setErrorListener(getCompilerErrorListener());
		}
		XsltCompiler comp = proc.newXsltCompiler();
		XsltExecutable templates = null;
		try {
			templates = comp.compile(xslSrc);
		}
		catch (SaxonApiException e) {
			Debug.XML.println(e);
			throw new KcXmlException(e);
		}
		
        // Reached only after compilation succeeded; load() creates a transformer bound to this
        // compiled stylesheet.
        this.transformer = templates.load();
	}

	@Override
	public String transform(String xml, String xsl) throws KcXmlException
	{
		String result = null;
		StringReader xmlReader = null;
		StringReader xslReader = null;
		Source xmlSrc = null;
		
		try {
			if (xml != null) {
				xmlReader = new StringReader(xml);
				xmlSrc = xmlSource(new InputSource(xmlReader));
			}
			
			if (xsl != null && xsl.length() > 0) {
				xslReader = new StringReader(xsl);
				Source xslSrc = xmlSource(new InputSource(xslReader));
				this.setUpXSLT(xslSrc);
			}
			
			// The XML is wrapped again from a new StringReader, because the reader behind xmlSrc
			// is consumed when that source is parsed.
			if (this.transformer == null && XSLTransformer.hasAssociatedStylesheet(xml)) {
				this.setAssociatedStylesheet(xmlSource(new InputSource(new StringReader(xml))));
			}
			
			result = this.transform(xmlSrc);
		}
		finally {
			Util.close(xmlReader);
			Util.close(xslReader);
		}
		
		return result;
	}

	@Override
	public String transform(byte[] xmlBytes, byte[] xslBytes) throws KcXmlException
	{
		// Unlike the string overload, this one throws when there is no stylesheet and never looks
		// for one referenced inside the XML.
		if (this.transformer == null && (xslBytes == null || xslBytes.length == 0)) {
			throw new IllegalArgumentException("Null XSL content");
		}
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
		TransformerFactoryImpl transformerFactory = new TransformerFactoryImpl();
		Source source;
		try {
			// Null media, title and charset mean the stylesheet instruction is not filtered by any
			// of these.
			source = transformerFactory.getAssociatedStylesheet(xmlContent, null, null, null);
		} catch (TransformerConfigurationException e) {
			throw new KcXmlException(e);
		}
        this.setUpXSLT(source);
	}

	private static Source xmlSource(InputSource input) throws KcXmlException
	{
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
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
	 * Binds either the source or the initial template main, sends output through a new Serializer
	 * into a StringWriter, and returns the written text.
	 */
	private String transform(Source xmlSrc) throws KcXmlException
	{
		StringWriter writer = new StringWriter();
		String result = null;

		try {
			if (xmlSrc != null) {
				this.transformer.setSource(xmlSrc);
			} else {
				// Set the entry point of the stylesheet to be "main()" and run the stylesheet.
				this.transformer.setInitialTemplate(new QName("main"));
			}
			
			if (getExecutorErrorListener() != null) {
				// Run-time errors go to the listener through the underlying controller, not the
				// s9api transformer.
				this.transformer.getUnderlyingController().setErrorListener(getExecutorErrorListener());
			}
			Serializer out = new Serializer(); 
			out.setOutputWriter(writer);
			
			this.transformer.setDestination(out);
			this.transformer.transform();
	        result = writer.toString();
		} catch (SaxonApiException ex) {
			throw new KcXmlException(ex);
		}
		finally {
			Util.close(writer);
		}
		return result;
	}


}
