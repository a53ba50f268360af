/*
 * A KcXmlException subtype that callers can catch separately; it adds only the two constructors.
 */
package com.soltedex.connect.common.net.xml;

public class KcXmlInvalidCampaignException extends KcXmlException {
	private static final long serialVersionUID = 1621838584379874672L;

	public KcXmlInvalidCampaignException(Exception ex) {
		super(ex);
	}

	public KcXmlInvalidCampaignException(String msg) {
		super(msg);
	}
}
