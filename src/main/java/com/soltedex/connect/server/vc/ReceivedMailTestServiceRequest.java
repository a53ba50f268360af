package com.soltedex.connect.server.vc;

import com.solritra.smtp.protocol.SmtpMessage;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.service.ServiceRequest;

/**
 * Test service request that wraps a received SMTP message as a VCMessage.
 */
public class ReceivedMailTestServiceRequest extends ServiceRequest {
	
	VCMessage message = null;
	
	/**
	 * Wraps the SMTP message as a VCMessage at construction and logs its text form.
	 */
	public ReceivedMailTestServiceRequest( SmtpMessage smtpMessage )
	{
		// Registers this request under the service name "ReceivedMailTest".
		super( "ReceivedMailTest" );
		message = new VCMessage( smtpMessage );
		Debug.VCV.println ( message.toString() );
	}
	
	/**
	 * Returns the message built in the constructor.
	 */
	public VCMessage getMessage() {
		return message;
	}
}
