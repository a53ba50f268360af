package com.solritra.common.net.connection;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * A host name and port to connect to or listen at, with the most connections that may be kept
 * open to it and the SocketBuilder that makes those connections.
 */
public class HostPort implements Cloneable, Serializable
{
	/**
	 * The socket builder is transient, so a deserialized copy has none until one is set.
	 */
	static final long serialVersionUID = 3185706311525404817L;

	private String host;
	private int port;

	/**
	 * Most connections a pool keeps open to this host.
	 */
	protected int maxConnections;

	/**
	 * Makes the connections to this host; it stays in the VM that set it.
	 */
	private transient SocketBuilder socketBuilder = null;

	/**
	 * Creates a host/port entry that allows one connection.
	 */
	public HostPort(String host, int port)
	{
		// One connection is the default most a pool keeps open.
		this(host, port, 1);
	}

	public HostPort(String host, int port, int maxConnections)
	{
		this.host = host;
		this.port = port;
		this.maxConnections = maxConnections;
	}

	public String getHost()
	{
		return host;
	}

	protected void setHost(String host)
	{
		this.host = host;
	}

	public int getPort()
	{
		return port;
	}

	protected void setPort(int port)
	{
		this.port = port;
	}

	public int getMaxConnections()
	{
		return maxConnections;
	}

	public void setMaxConnections(int maxConnections)
	{
		this.maxConnections = maxConnections;
	}

	/**
	 * @return the address of the host, resolved on each call
	 */
	public InetAddress getInetAddress() throws UnknownHostException
	{
		// Resolving on each call follows a host whose address changes; an unknown host throws
		// UnknownHostException.
		return InetAddress.getByName(host);
	}

	/**
	 * Whether a firewall stands between this VM and the host. A plain host/port is never across
	 * one; subclasses that know the deployment say otherwise.
	 */
	public boolean isAcrossFirewall()
	{
		return false;
	}

	public SocketBuilder getSocketBuilder()
	{
		return socketBuilder;
	}

	public void setSocketBuilder(SocketBuilder socketBuilder)
	{
		this.socketBuilder = socketBuilder;
	}

	/**
	 * Opens a socket to this host. The address is asked for before the port, so that subclasses
	 * which move through a list of hosts return the port of the host just chosen.
	 *
	 * @throws UnknownHostException when no address is known for the host
	 */
	public Socket connect() throws IOException
	{
		InetAddress address = getInetAddress();
		// A subclass overriding getInetAddress may return null; that is reported as an unknown
		// host rather than left to the Socket constructor.
		if (address == null)
		{
			throw new UnknownHostException("no address for " + host);
		}
		return new Socket(address, getPort());
	}

	/**
	 * @return host:port-maxConnections, the form the server lists are written in
	 */
	public String toString()
	{
		// For example, "hostA:25-3" for port 25 with at most three connections.
		return host + ":" + port + "-" + maxConnections;
	}
}
