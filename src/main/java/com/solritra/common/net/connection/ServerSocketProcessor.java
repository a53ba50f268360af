package com.solritra.common.net.connection;

import java.net.Socket;

/**
 * Takes the sockets that a listener accepts on a server port.
 */
public interface ServerSocketProcessor
{
	/**
	 * Called on the listener's thread for every accepted socket; the processor owns the socket
	 * from then on.
	 */
	public void handleNewConnection(Socket socket);
}
