/*
 * An XSLT ErrorListener that passes each warning, error and fatal error to Saxon's
 * StandardErrorListener and also records it in a LimitedTraceCollector. The standard listener's
 * formatted output goes to an in-memory buffer that getErrorMessages returns as text. A flag
 * records whether any error or fatal error was reported, and close releases the buffer's stream.
 */
package com.soltedex.connect.common.net.xml.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

import net.sf.saxon.lib.StandardErrorListener;

public class LoggingErrorListener implements ErrorListener {

	private LimitedTraceCollector logger;
	private StandardErrorListener standardErrorListener;
	/**
	 * Set only by error and fatalError; warnings leave it false.
	 */
	private boolean hasErrors = false;

	public LimitedTraceCollector getLogger() {
		return logger;
	}

	public LoggingErrorListener(LimitedTraceCollector logger) {
		this.logger = logger;
		// The standard listener's error output is collected in memory.
		standardErrorListener = new StandardErrorListener();
		// The field os is assigned here, inside the constructor.
		standardErrorListener.setErrorOutput(new PrintStream(os = new ByteArrayOutputStream()));
	}

	private ByteArrayOutputStream os;

	public String getErrorMessages() {
		// Decodes the buffered bytes with the platform's default charset.
		return new String(os.toByteArray());
	}

	@Override
	public void warning(TransformerException exception) throws TransformerException {
		standardErrorListener.warning(exception);
		logger.warning(exception.getMessage(), exception);
	}

	@Override
	public void error(TransformerException exception) throws TransformerException {
		hasErrors = true;
		standardErrorListener.error(exception);
		logger.error(exception.getMessage(), exception);
	}

	@Override
	public void fatalError(TransformerException exception) throws TransformerException {
		hasErrors = true;
		standardErrorListener.fatalError(exception);
		logger.fatal(exception.getMessage(), exception);
	}

	/**
	 * Sets os to null, so getErrorMessages must be read before close is called.
	 */
	public void close() {
		try {
			if (standardErrorListener.getErrorOutput() != null) {
				PrintStream ps = standardErrorListener.getErrorOutput();
				standardErrorListener.setErrorOutput(null);
				ps.close();
				os.close(); os = null;
			}
		} catch (IOException ioe) {/* ignore */}
	}

	public boolean hasErrors() {
		return hasErrors;
	}
}
