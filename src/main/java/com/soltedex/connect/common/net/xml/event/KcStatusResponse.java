/*
 * An empty StatusResponse element that status processing fills with each sub-request's result.
 */
package com.soltedex.connect.common.net.xml.event;

import com.soltedex.connect.common.net.xml.KcXmlElement;
import com.soltedex.connect.common.net.xml.KcXmlResponse;

public class KcStatusResponse extends KcXmlElement implements KcXmlResponse{

	public KcStatusResponse() {
		super("StatusResponse");
	}

}
