package com.soltedex.connect.common.net.xml;

public class KcXmlException extends Exception
{

	public KcXmlException(String msg) {
		super(msg);
	}

	/**
	 * Wraps the given exception instance.
	 * @param ex the exception to wrap
	 */
	public KcXmlException(Exception ex) {
		super(ex);
	}

	@Override
	public String toString()
	{
		// Shows the wrapped exception's text when there is a cause, and otherwise the message.
		return "KcXmlException (" + (getCause() == null ? getLocalizedMessage() : getCause().toString()) + ")";
	}
	
}
