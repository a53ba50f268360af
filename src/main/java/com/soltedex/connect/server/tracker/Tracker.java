/*
 * Runs the tracker as a server component under the service name "Tracker". The constructor records
 * the one instance in a static field. startupComponent first caches the HTTP port and
 * invite-friend text system parameters, then starts the servlet container, the outside link
 * aliaser, and tracker and conversion logging in that order. The static incrementLinksRedirected
 * reaches that recorded instance to count processed objects, so a Tracker must be constructed
 * before it is called.
 */
package com.soltedex.connect.server.tracker;

import com.solritra.common.net.connection.ServerSocketProcessor;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.tracker.InviteFriendDefaultText;
import com.soltedex.connect.common.sysparam.tracker.TRHttpPort;
import com.soltedex.connect.server.aliaser.LinkAliaser;
import com.soltedex.connect.server.logger.Logger;
import com.soltedex.connect.server.service.CRMComponent;
import com.soltedex.connect.server.service.CRMServices;
import com.soltedex.connect.server.service.Service;
import com.soltedex.connect.server.tracker.servlet.ServletContainer;

import java.net.Socket;

/**
 * Tracker is responsible for all Tracker requests.
 */
public class Tracker extends CRMComponent implements ServerSocketProcessor
{
  private static final long serialVersionUID = 1L;

  public static final String trackerServiceName = "Tracker";

    private static Tracker _instance;

    static Tracker getInstance()
      {
      return _instance;
      }

    private Service service = CRMServices.createService(trackerServiceName);

	public Tracker() {
		super(8L, trackerServiceName, "URL Redirections");
		// Asserts no earlier Tracker exists before this one becomes the shared instance.
		Debug.kcassert(_instance == null);
		_instance = this;
	}

	public void startupComponent() {
		initSysParams();
		ServletContainer.start();
        LinkAliaser.startOutside();
        Logger.startTrackerLogging();
        Logger.startConversionLogging();
	}

	private void initSysParams() {
		// Each parameter is registered while holding the lock on its own instance.
		synchronized (TRHttpPort.getInstance()) {
			TRHttpPort.getInstance().registerImmutableCached();
		}
		synchronized (InviteFriendDefaultText.getInstance()) {
			InviteFriendDefaultText.getInstance().registerImmutableCached();
		}
	}

  public static void incrementLinksRedirected()
  {
    // With no Tracker constructed yet, _instance is null and this throws NullPointerException.
    _instance.incrementObjectsProcessed();
  }

  public void handleNewConnection(Socket s) {
    // not used; ServletContainer handles the new connections
  }
}
