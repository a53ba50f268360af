/*
 * Registers one archiver component that counts archived emails and reports status through static
 * helpers; startup offers the log entry service and starts the log consumer.
 */
package com.soltedex.connect.server.archiver;

import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.service.CRMComponent;
import com.soltedex.connect.server.service.CRMServices;
import com.soltedex.connect.server.service.LocalWorkServiceHandler;

public class MessageArchiver extends CRMComponent {
	private static MessageArchiver instance;
	
	public MessageArchiver() {
		super(7L,
		      "Message Archiver",
		      "Emails Archived");
		
		// Only one instance may exist, and the static helpers use it, so they fail if called
		// before this constructor runs.
		Debug.kcassert(instance == null);
		instance = this;	
	}
	
	static void addEmailsArchived(int n)
	{
		instance.addObjectsProcessed(n);
	}
	
	static void updateMessageArchiverStatus(String status)
	{
        synchronized(instance)
		{
			instance.updateStatus(status);
		}
	}

	public void startupComponent()
	{
		CRMServices.startProviding(
			CRMServices.createService("MessageArchiverLogEntry"),
			LocalWorkServiceHandler.getInstance());
		MessageArchiverLogConsumer.start();
	}

}
