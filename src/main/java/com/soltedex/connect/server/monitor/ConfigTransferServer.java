/*
 * Receives pushed configurations, saves each newer one to disk, and answers every request with a
 * response sent back through the ConfigTransferResponse service. The currentId field is shared
 * across calls and records the highest id already written. As the instance matcher, the same class
 * routes each response to the service instance on the node named as its destination.
 */
package com.soltedex.connect.server.monitor;

import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.server.service.CRMServices;
import com.soltedex.connect.server.service.Service;
import com.soltedex.connect.server.service.ServiceHandler;
import com.soltedex.connect.server.service.ServiceInstance;
import com.soltedex.connect.server.service.ServiceInstanceMatcher;
import com.soltedex.connect.server.service.ServiceRequest;
import com.soltedex.connect.server.service.ServiceRequestor;

import java.io.IOException;

public final class ConfigTransferServer implements ServiceHandler, 
	ServiceInstanceMatcher
{
	private long currentId = -1;

	public void handle(ServiceRequest req)
	{
		ConfigTransferRequest ctreq = (ConfigTransferRequest)req;
		Debug.MO.println("received " + ctreq);
		// The check outside the lock skips locking for ids already written. The repeated check
		// inside the lock stops two threads from writing the same id twice.
		if(currentId < ctreq.id)
		{
			synchronized(this)
			{
				if(currentId < ctreq.id)
				{
					try
					{
						Config.writeToFile((Config)ctreq.config, ctreq.id);
						Debug.MO.println("wrote " + ctreq.config 
							+ " to file");
					}
					catch(IOException exIO)
					{
						Errors.println("unalbe to write new config file:" + exIO);
						// Returning here sends no response and leaves currentId unchanged, so a
						// later request with the same id tries the write again.
						return;
					}
					currentId = ctreq.id;
				}
			}
		}
		
		// Stale or duplicate ids reach this point too and are still answered.
		ConfigTransferResponse ctres = new ConfigTransferResponse(ctreq.id,
			ctreq.destinationNodeId, ctreq.sourceNodeId);
		Service ctrsvc = CRMServices.lookupService("ConfigTransferResponse");
		if (ctrsvc.requestNoWait(ctres))
		{
			Debug.MO.println("sent " + ctres);
		}
		else
		{
			Debug.MO.println("failed to send " + ctres);
		}
	}
	
	public boolean matches(ServiceRequestor srvreq, ServiceRequest req,
			ServiceInstance si)
	{
		ConfigTransferResponse ctres = (ConfigTransferResponse)req;
		// A response matches only an instance whose node id equals its destinationNodeId.
		return(ctres.destinationNodeId == si.getNodeId());
	}

}
