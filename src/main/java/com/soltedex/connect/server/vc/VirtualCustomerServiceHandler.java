package com.soltedex.connect.server.vc;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.service.ServiceHandler;
import com.soltedex.connect.server.service.ServiceRequest;

import java.net.Socket;

/**
 * Entry point for a Virtual Customer connection accepted by a port listener; the handler itself
 * keeps no state.
 */
public class VirtualCustomerServiceHandler extends CRMObject implements ServiceHandler {
	
	/**
	 * called by the TCP port listener to handle a VC server request.
	 *
	 * @param request - Never null
	 */
	
	@Override
	public void handle(ServiceRequest request) {
		
		// only SMTP port listener requests are expected here
		Debug.kcassert( request instanceof SMTPServerRequest);
		
		// The request must be an SMTP request; the cast relies on the assertion above, and the
		// socket is passed on to a VcReceiver, which handles the session.
		SMTPServerRequest smtpServer = (SMTPServerRequest) request;
		Socket s = smtpServer.socket;
		new VcReceiver(s).execute();
	}
		
}
