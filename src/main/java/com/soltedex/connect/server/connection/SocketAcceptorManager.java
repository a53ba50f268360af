package com.soltedex.connect.server.connection;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.solritra.common.net.connection.ConnectionNotifiable;
import com.solritra.common.net.connection.HostPort;
import com.soltedex.connect.common.lib.Debug;

/**
 * SocketAcceptorManager class manages SocketAcceptors.
 *
 */

public class SocketAcceptorManager extends CRMObject
{
	/**
	 * Only the static members are used.
	 */
	private SocketAcceptorManager()
	{
	}


	/**
	 * registered acceptors
	 */
	private   static VArray		acceptors		= new VArray();

	/**
	 * number of acceptors in use
	 */
	 private  static int		useCount			= 0;

	/**
	 * This routine will return a SocketAcceptor for a the specified HostPort.
	 * If there's already an existing SocketAcceptor for the port and it is free,
	 * we'll reuse it.
	 */
	 public static SocketAcceptor getAcceptor(HostPort hp, ConnectionNotifiable n)
	 {
		// Port 0 never matches a registered acceptor, so getDefaultAcceptor always builds a new
		// one for it.
		if (hp.getPort() != 0) {
			synchronized(acceptors)
			{
				for(int i = 0; i<acceptors.size(); i++) {
					SocketAcceptor sa = (SocketAcceptor) acceptors.elementAt(i);
					if (sa.getPort() == hp.getPort()) {
						// An acceptor is reused only while it has no notification target.
						Debug.kcassert(sa.getNotificationTarget() == null);
						sa.setNotificationTarget(n);
						// useCount goes up once for every hand-out, including reuse of an existing
						// acceptor.
						useCount++;
						// start creates a new accepting thread on every call.
						sa.start();   // Make sure the acceptor is started
						return sa;
					}
				}
			}
		}
		return null;
	}

	public static SocketAcceptor getDefaultAcceptor(HostPort hp, ConnectionNotifiable n)
	{
		// Reuse a registered acceptor for this port if there is one; otherwise create, register
		// and start one.
		SocketAcceptor sa = getAcceptor(hp, n);
		if (sa == null){
			sa = new SocketAcceptor(hp, n);
			addAcceptor(sa);
			sa.start();
		}
		return sa;
	}


	/**
	 * add an acceptor to the list
	 */	
	public static void addAcceptor(SocketAcceptor sa)
	{
		synchronized(acceptors) {
			acceptors.addElement(sa);
			useCount++;
		}	
	}

	/**
	 * remove the acceptors for the port from the list and close their server sockets
	 */
	static public void removeAcceptor(HostPort hp)
	{
		synchronized(acceptors) {
			for(int i = 0; i<acceptors.size(); i++) {
				SocketAcceptor sa = (SocketAcceptor) acceptors.elementAt(i);
				if (sa.getPort() == hp.getPort()) {
					// The notification target must already be null before the acceptor is removed
					// and its socket closed.
					Debug.kcassert(sa.getNotificationTarget() == null);
					sa.closeServerSocket();
					acceptors.removeElementAt(i);
					useCount--;
				}
			}
		}
	}

	/**
	 * Release an acceptor. The server socket is left open.
	 */
	static public void releaseAcceptor(SocketAcceptor sa)
	{
		synchronized(acceptors) {
			// The target must already be null; the acceptor stays in the list and its server
			// socket stays open.
			Debug.kcassert(sa.getNotificationTarget() == null);
			useCount--;
		}
	}
}
