package com.soltedex.connect.server.lib;

import com.solritra.common.lib.Util;
import com.solritra.common.logging.CRMError;
import com.solritra.common.net.connection.ServerSocketProcessor;
import com.soltedex.connect.common.lib.Debug;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens on a server port and hands every accepted socket to a ServerSocketProcessor, on this
 * thread. When accepting fails, the server socket is closed and opened again.
 */
public class ServerSocketListener extends CRMThread
{
	/**
	 * Error escalated when the port cannot be bound, as for the VM's socket acceptor.
	 */
	static final int ERROR_BIND = 3018;

	/**
	 * Attempts to bind the port, a second apart, before the error is escalated.
	 */
	static final int BIND_ATTEMPTS = 5;

	private ServerSocketProcessor processor;
	private String name;
	private int port;

	/**
	 * @param processor takes the accepted sockets
	 * @param name names the listener in traces
	 * @param port the port to listen on
	 */
	public ServerSocketListener(ServerSocketProcessor processor, String name, int port)
	{
		super(name + " listener");
		this.processor = processor;
		this.name = name;
		this.port = port;
	}

	public void execute()
	{
		while (true)
		{
			ServerSocket serverSocket = openServerSocket();
			try
			{
				while (true)
				{
					// Blocks until a connection comes. An IOException leaves both loops and binds
					// the port again.
					Socket socket = serverSocket.accept();
					Debug.CNV.println(name + "; accepted connection from " + socket.getInetAddress() + ":" + socket.getPort());
					// Runs on this thread, so the next connection is accepted only after the
					// processor returns.
					processor.handleNewConnection(socket);
				}
			}
			catch (IOException ex)
			{
				Debug.CN.println(name + "; accepting on port " + port + " failed: " + ex);
			}
			finally
			{
				// Closed before rebinding, so the port is free for the next attempt. The outer
				// loop never ends.
				Util.close(serverSocket);
			}
		}
	}

	/**
	 * Binds the port, trying again each second; after BIND_ATTEMPTS failed attempts the error is
	 * escalated once and the attempts go on.
	 */
	private ServerSocket openServerSocket()
	{
		for (int attempt = 1; ; attempt++)
		{
			try
			{
				ServerSocket serverSocket = new ServerSocket(port);
				Debug.CN.println(name + "; listening on port " + port);
				return serverSocket;
			}
			catch (IOException ex)
			{
				Debug.CN.println(name + "; cannot listen on port " + port + ": " + ex);
				// Escalated once, at the fifth failure, in each call. The attempts and the
				// one-second sleeps go on after it.
				if (attempt == BIND_ATTEMPTS)
				{
					new CRMError(ERROR_BIND, "port=" + port, ex).escalateCritical();
				}
				Util.sleepMs(1000);
			}
		}
	}
}
