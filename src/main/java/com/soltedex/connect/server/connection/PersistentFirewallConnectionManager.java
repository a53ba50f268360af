package com.soltedex.connect.server.connection;

import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.solritra.common.net.connection.ConnectionNotifiable;
import com.solritra.common.net.connection.ConnectionPool;
import com.solritra.common.net.connection.PersistentMultipleConnectionManager;
import com.solritra.common.net.connection.SocketConnection;

/**
 * Connection manager that passes connection availability changes on to a socket owner.
 */

public class PersistentFirewallConnectionManager extends PersistentMultipleConnectionManager {

	/**
	 * Gets every availability change passed on from this manager.
	 */
	ConnectionNotifiable socketOwner;

	public PersistentFirewallConnectionManager(ConnectionNotifiable owner) {
		socketOwner = owner;
	}

	/**
	 * Notifies a connection pool that a connection has become available.
	 */
	@Override
	public synchronized void connectionAvailable(ConnectionPool pool,
		SocketConnection conn) {
		// The connection is taken back out of the pool before it is handed on; a mismatch is
		// escalated but processing carries on with the notified connection.
		SocketConnection tc = pool.fetchConnection(false);
		if (tc != conn) {
			// The connection fetched from the pool should be the one that became available
			new CRMError(ErrorTypes.INTERNAL_INCONSISTENCY, "FWconnMangr; lost connection " + conn + " for " + pool + 
					((tc != null) ? "got connection " + tc : "")).escalateCritical();
		}
		// The owner is told first, then the base manager does its own handling.
		socketOwner.addConnection(conn, false);
		super.connectionAvailable(pool, conn);
	}

	/**
	 * Notifies a connection pool that a connection has become unavailable.
	 */
	@Override
	public synchronized void connectionUnavailable(ConnectionPool pool,
		SocketConnection conn) {
		// The owner releases the connection before the base manager sees the change.
		socketOwner.releaseConnection(conn);
		super.connectionUnavailable(pool, conn);
	}
}
