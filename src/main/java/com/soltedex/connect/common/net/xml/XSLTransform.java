package com.soltedex.connect.common.net.xml;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;

/**
 * Interface exposing the XSL transform functionality for use
 * within KcXML.
 */

public interface XSLTransform
{
	/**
	 * Initializes the transformer with the given XSL content
	 * @param xslContent the XSL content
	 * @throws KcXmlException if the stylesheet compilation failed
	 */
	public void setUpXSLT(Source xslContent) throws KcXmlException;

	/**
	 * Non-empty XSL is compiled and kept for later calls. Null or empty XSL falls back to a
	 * stylesheet already set up.
	 */
	public String transform(String xml, String xsl) throws KcXmlException;

	/**
	 * Same contract for byte input. The encoding is taken from the bytes.
	 */
	public String transform(byte[] xml, byte[] xsl) throws KcXmlException;
	
	/**
	 * Sets up the stylesheet named by the document's xml-stylesheet instruction. An implementation
	 * may throw KcXmlException when it does not support this.
	 */
	public void setAssociatedStylesheet(Source xml) throws KcXmlException;
	
	/**
	 * Sets the given base URI to the transformer (if any)
	 * @param uri the base URI
	 */
	public void setBaseUri(String uri);
	
	/**
	 * Returns the currently configured <code>ErrorListener</code> that will
	 * receive compile time error events (if any).
	 *
	 * @return the <code>ErrorListener</code> (or null)
	 */
	public ErrorListener getCompilerErrorListener();

	/**
	 * Sets a new <code>ErrorListener</code> for listening to
	 * compile time error events.
	 * @param compilerErrorListener new <code>ErrorListener</code>
	 */
	public void setCompilerErrorListener(ErrorListener compilerErrorListener);

	/**
	 * Returns the currently configured <code>ErrorListener</code> that will
	 * receive run-time error events (if any).
	 *
	 * @return the <code>ErrorListener</code> (or null)
	 */
	public ErrorListener getExecutorErrorListener();

	/**
	 * Sets a new <code>ErrorListener</code> for listening to
	 * run-time error events.
	 * @param executorErrorListener new <code>ErrorListener</code>
	 */
	public void setExecutorErrorListener(ErrorListener executorErrorListener);
}
