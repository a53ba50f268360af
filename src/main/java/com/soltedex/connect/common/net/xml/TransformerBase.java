package com.soltedex.connect.common.net.xml;

import javax.xml.transform.ErrorListener;

/**
 * Holds the listeners and base URI. Both shown transformers read the listeners at each compile or
 * run, so a change applies from the next call on.
 */
public abstract class TransformerBase implements XSLTransform
{
	String baseUri;
	/**
	 * Null means no listener. Both transformers then keep their own default error handling.
	 */
	ErrorListener compilerErrorListener;
	/**
	 * Set on the transformer before each run rather than at compile time.
	 */
	ErrorListener executorErrorListener;

	/**
	 * Returns the base URI (if any)
	 * @return the base URI (or null)
	 */
	public String getBaseUri() {
		return baseUri;
	}

	/**
	 * Sets a new base URI.
	 * @param baseUri the new base URI to set
	 */
	public void setBaseUri(String baseUri) {
		this.baseUri = baseUri;
	}

	/**
	 * Returns the <code>ErrorListener</code> that will
	 * receive compile time error events (if any).
	 *
	 * @return the currently configured ErrorListener (or null)
	 */
	public ErrorListener getCompilerErrorListener() {
		return compilerErrorListener;
	}

	/**
	 * Sets a new <code>ErrorListener</code> for listening to
	 * compile time error events.
	 * @param compilerErrorListener new ErrorListener
	 */
	public void setCompilerErrorListener(ErrorListener compilerErrorListener) {
		this.compilerErrorListener = compilerErrorListener;
	}

	/**
	 * Returns the <code>ErrorListener</code> that will
	 * receive run-time error events (if any).
	 *
	 * @return the currently configured ErrorListener (or null)
	 */
	public ErrorListener getExecutorErrorListener() {
		return executorErrorListener;
	}

	/**
	 * Sets a new <code>ErrorListener</code> for listening to
	 * run-time error events.
	 * @param executorErrorListener new ErrorListener
	 */
	public void setExecutorErrorListener(ErrorListener executorErrorListener) {
		this.executorErrorListener = executorErrorListener;
	}
}
