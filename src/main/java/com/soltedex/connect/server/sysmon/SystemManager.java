/*
 * Component that starts the error consumer, the syslog consumer and the system monitor when it
 * starts up. The constructor records the single instance, which the static helpers use so
 * consumers can update its status and processed counts.
 */
package com.soltedex.connect.server.sysmon;

import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.error.ErrorConsumer;
import com.soltedex.connect.server.service.CRMComponent;
import com.soltedex.connect.server.syslog.SyslogConsumer;

/**
 * Runs system services and daemons which fetch errors and syslogs 
 * from their respective producers.
 *
 */

public class SystemManager extends CRMComponent
{
	/**
	 * Set by the constructor; the static helpers below need a SystemManager to be constructed
	 * first.
	 */
	private static SystemManager instance;

	public static void updateSystemManagerStatus(String status)
	{instance.updateStatus(status);
	}

	public static void addSystemManagerObjectProcessed(int cObjectsProcessed)
	{instance.addObjectsProcessed(cObjectsProcessed);
	}

	public SystemManager()
	{
		super(15L, "System Manager","Errors/Syslogs");

		// Only one manager may exist, since the static helpers route to a single instance.
		Debug.kcassert(instance==null);

		instance = this;
	}

	public void startupComponent()
	{Debug.HS.println("System Manager started...");
		// The consumers and the monitor are started in this order; the syslog consumer reports
		// processed counts back here through addSystemManagerObjectProcessed.
		ErrorConsumer.start();
		SyslogConsumer.start();
		SystemMonitor.start();
	}
}
