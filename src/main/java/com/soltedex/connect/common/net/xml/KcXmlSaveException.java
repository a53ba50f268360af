/*
 * toString wraps the parent's text, for example KcXmlSaveException (KcXmlException (msg) ).
 */
package com.soltedex.connect.common.net.xml;

public class KcXmlSaveException extends KcXmlException
{

	public KcXmlSaveException(String msg) {
		super(msg);
	}

	public KcXmlSaveException(Exception ex) {
		super(ex);
	}

	@Override
	public String toString() {
		return "KcXmlSaveException (" + super.toString() + " )"; 
	}

}
