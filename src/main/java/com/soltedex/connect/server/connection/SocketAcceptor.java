package com.soltedex.connect.server.connection;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.Util;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.solritra.common.net.connection.ConnectionNotifiable;
import com.solritra.common.net.connection.HostPort;
import com.solritra.common.net.connection.SocketBuilder;
import com.solritra.common.net.connection.SocketConnection;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.lib.CRMThread;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Acceptor class is an implementation of the SocketBuilder interface.  
 *
 * Once a server socket has been opened to listen for new connections, these
 * connections are accepted by the thread associated with this object.  The new
 * connections are delivered via a SocketConnection object to the ConnectionNotifiable
 * object that has been registered with this object.
 *
 */

public class SocketAcceptor extends CRMObject implements SocketBuilder {
	
	//	The closure to notify about new connections.
	ConnectionNotifiable connectionOwner;

	//	Where to listen for connections.
	HostPort location;

	//	Server socket this object owns
	private int port	= 0;
	/**
	 * Null until the acceptor thread first opens it; it is replaced each time the thread reopens
	 * the socket.
	 */
	private ServerSocket	serverSocket	= null;
	
	//	Thread that owns the server socket.
	/**
	 * AcceptorThread opens the server socket and accepts on it,
	 * reopening it whenever accepting stops.
	 */
	private AcceptorThread acceptorThread	= null;

	// variable is true if wrappering new connections with CipherSocket Objects
	private boolean cipherRequired	= false;
	// cipherAlgorithm is used if wrappering new connections with CipherSocket Objects
	private String cipherAlgorithm = null;
	// key is used if wrappering new connections with CipherSocket Objects
	private SecretKey secretKey = null;
	// parameterSpec is used if wrappering new connections with CipherSocket Objects
	private IvParameterSpec parameterSpec = null;
	
	/**
	 * Creates SocketAcceptor to listen for incoming connections on the specified port 
	 *
	 * @param location HostPort specifying the port to accept socket connections 
	 */
	public SocketAcceptor(HostPort location)
	{
		// No notification target yet; one must be set before the first connection is accepted,
		// because every accepted connection is handed to it.
		this(location, null);
	}

	/**
	 * Creates SocketAcceptor to listen for incoming connections sending the 
	 * connections to a different thread to process. Sockets aren't ciphered.
	 *
	 * @param location HostPort specifying the port to accept socket connections
	 * @param connectionOwner the destination for any new server-side connections 
	 */
	public SocketAcceptor(HostPort location, ConnectionNotifiable connectionOwner)
	{
		// Cipher settings are left null; they are read only when cipherRequired is true.
		this(location, connectionOwner, false, null, null, null);
	}

	/**
	 * Creates SocketAcceptor to listen for incoming connections sending the 
	 * connections to a different thread to process. Sockets are ciphered.
	 *
	 * @param location the port to listen for Sockets on.
	 * @param connectionOwner the destination for any new server-side connections 
	 * @param cipherRequired if set, then ciphered CipherSocket are used as socket
	 * @param cipherAlgorithm specifies the algorithm used if cipherRequired is true
	 * @param secretKey specifies the key to used if cipherRequired is true
	 * @param parameterSpec specifies the initialization vector to be used if cipherRequired is true
	 */
	public SocketAcceptor(HostPort location, ConnectionNotifiable connectionOwner, boolean cipherRequired, String cipherAlgorithm, SecretKey secretKey, IvParameterSpec parameterSpec)
	{
		this.connectionOwner	= connectionOwner;
		this.location		= location;
		this.cipherRequired	= cipherRequired;
		this.cipherAlgorithm = cipherAlgorithm;
		this.secretKey = secretKey;
		this.parameterSpec = parameterSpec;
	}

	/**
	 * sets the acceptor's connectionOwner
	 */
	public void setNotificationTarget(ConnectionNotifiable connectionOwner)
	{
		this.connectionOwner	= connectionOwner;
	}

	/**
	* clears the acceptor's notification target
	*/
	public void clearNotificationTarget(ConnectionNotifiable connectionOwner)
	{
		// Clearing is always refused: the assertion fails on every call and connectionOwner is
		// left as it was.
		Debug.kcassert(false, "cannot clear notification target for socket acceptor");
	}


	/**
	 * returns the notification target
	 */
	public ConnectionNotifiable getNotificationTarget()
	{
		return connectionOwner;
	}

	/**
	 * display string
	 */
	 public String toString()
	 {
		return "Acceptor on "+location.toString();
	 }

	/**
	 * SocketBuilder interface -- this class will always serve.
	 * This routine has no meaning for the SocketAcceptor class.
	 */
	public boolean createSocket(boolean loop)
	{
		return false;
	}

	/** 
	 * returns the port of this acceptor.
	 */
	 public int getPort()
	 {
		// Stays 0 until the first successful bind, then holds the bound port, which is
		// system-chosen when 0 was requested.
		return port;
	}

	/**
	 * Tries up to five times to bind the server socket to the designated port
	 * and tells the operator if it can't.
	 */
	private void openServerSocket(int port)
	{

		// Up to max binds with a one-second pause after each failure, so a port still in use gets
		// about five seconds to come free.
		int i = 0;
		Exception ex = null;
		int max = 5;
		do {
			try {
				serverSocket = new ServerSocket(port);
				// Record the bound port; when port is 0 the system picks one, and getPort reports
				// that.
				this.port = serverSocket.getLocalPort();
				Debug.CN.println("SocketAcceptor; opened server socket at port="+this.port);
				return;
			} catch (Exception e) {
				ex = e;
				Debug.CN.println("SocketAcceptor; failed server socket open at port="+port);
				Util.sleepMs(1000);
			}
		} while (++i < max);

		// Reached only when every attempt failed, because a successful bind returns from inside
		// the loop.
		if (i>=max) {
			// Here, we couldn't bind to the server socket.  We're hosed.
			// Tell the operator and stumble ahead as best as we can.
			reportBindError(ex, port);
		}
	}

	/**
	 * close the server socket
	 */
	public void closeServerSocket()
	{
		Util.close(serverSocket);
	}

	/**
	 * accept on the server socket
	 * a) if a socket exists, then accept on it forever
	 * b) if exceptions are thrown, stop accepting and return
	 */
	private void acceptOnServerSocket()
	{
		SocketConnection sconn;
		// Precondition: openServerSocket has already bound the socket.
		Debug.kcassert(serverSocket != null, "cannot accept: serverSocket is null");

		while (true) {
			try {
				Socket rs = serverSocket.accept();
				sconn = null;
				if(cipherRequired)
					sconn = new SocketConnection(new CipherSocket(rs, cipherAlgorithm, secretKey, parameterSpec));
				else
					sconn = new SocketConnection(rs);

				// Expiration depends on whether the listening location is across a firewall.
				sconn.setConnectionExpiration(location.isAcrossFirewall());

				Debug.CNV.println("SocketAcceptor; new socket accepted from IP="+rs.getInetAddress()+" Port="+rs.getPort());
				// The accept loop waits for addConnection to return, so a slow owner delays the
				// next accept.
				connectionOwner.addConnection(sconn, false);
			}
			catch (InterruptedIOException ex) {
				// Interrupted: stop accepting; the caller closes the server socket.
				Debug.CN.println("SocketAcceptor; "+ex);
				// InterruptedIOException is a subclass of IOException, so it must be caught first
				// to reach this handler.
				return;
			}
			catch (IOException ex) {
				// We've seen an error!  Stop accepting; the caller closes
				// the server socket and opens it again.
				Debug.CN.println("SocketAcceptor; "+ex);
				return;
			}
		}
	}

	/**
	 * This method is called by the server thread if it ever fails to 
	 * successfully bind the server socket to the specified port.
	 * We can't really make any forward progess without a server socket.
	 * Pass this information on to the decision maker.
	 */
	public void reportBindError(Exception ex, int port)
	{
		CRMError e = new CRMError(ErrorTypes.SOCKET_ACCEPT_FAILURE, "port="+port, ex);
		e.escalateCritical();
	}

	/**
	 * start accepting connections on the server socket at the specified port 
	 */
	public void start()
	{
		// Each call creates and starts a new thread.
		acceptorThread = new AcceptorThread();
		acceptorThread.start();

	}
	
	// not implemented.

	public void shutdown()
	{
	}


	/**
	 * Finalization code executed when the object is garbage collected.
	 */
	public void finalize()
	{
		Debug.CN.println("SocketAcceptor; Finalize closing server socket at "+location);
		Util.close(serverSocket);
	}

	/**
	 * Class to hold the thread responsible for accepting sockets.
	 * It opens, accepts on and closes the server socket in an endless loop.
	 */
	class AcceptorThread extends CRMThread {

		boolean shutdownInProgress = false;

		public void shutdown()
		{
			shutdownInProgress = true;
		}

		public void execute()
		{
			// Never exits: once accepting stops on an error, the socket is closed and rebound on
			// the configured port, so a configured port of 0 gets a new system-chosen port each
			// time.
			while (true) {
				// put back in service.
				openServerSocket(location.getPort());
				acceptOnServerSocket();
				// Closing first releases the port for the next bind.
				closeServerSocket();
			} // while non-terminated loop
		}
	} // AcceptorThread
}
