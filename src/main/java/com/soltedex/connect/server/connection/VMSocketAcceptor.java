package com.soltedex.connect.server.connection;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.solritra.common.net.connection.ConnectionNotifiable;
import com.solritra.common.net.connection.HostPort;
import com.solritra.common.net.connection.SocketBuilder;
import com.solritra.common.net.connection.SocketConnection;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.NodeVM;
import com.soltedex.connect.common.lib.TargetIdentifier;
import com.soltedex.connect.server.lib.CRMThread;
import com.soltedex.connect.server.lib.ServerConfig;
import com.soltedex.connect.server.service.ServiceInstance;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;

/**
 * VMSocketAcceptor for each VM listens 
 * for new socket connections on a specific port.  Each new
 * connection is handed to a service, which is found by matching
 * the client identification info from the incoming connection
 * with the owners that are registered at this node.
 */

public class VMSocketAcceptor extends CRMObject implements SocketBuilder, ConnectionNotifiable {
	
	private SocketAcceptor	acceptor	= null;
	private VArray	owners	    = new VArray();
	private HostPort		location	= null;
	
	/**
	 * Classes read from a VM connection: the project's own (target identifiers, service and dump
	 * requests and what they carry) and the JDK's values and collections; any other is refused.
	 */
	public static final ObjectInputFilter INPUT_FILTER = ObjectInputFilter.Config.createFilter(
			"com.soltedex.**;com.solritra.**;java.lang.*;java.util.*;java.math.*;java.sql.*;!*");

	private VMSocketAcceptor()	{}
	private static VMSocketAcceptor instance = null;
	
	/**
	 * get the singleton instance
	 */
	static synchronized public VMSocketAcceptor getInstance()
	{
		if (instance == null)
			instance = new VMSocketAcceptor();
		return instance;
	}
	
	/**
	 * start to accept connections
	 */
	public void start()
	{
		this.location	= new HostPort(NodeVM.getInstance().getNodeName(), NodeVM.getInstance().getLocalVMPort());
		Debug.CN.println("VMSocketAcceptor; start accepting for "+location);
		acceptor = new SocketAcceptor(location, this, ServerConfig.instance().isCipherRequired(), ServerConfig.instance().getCipherAlgorithm(), ServerConfig.instance().getSecretKey(), ServerConfig.instance().getParameterSpec());
		location.setSocketBuilder(acceptor);
		acceptor.start();
	}
	
	/**
	 * lookup the owner for the serviceName
	 */
	public ConnectionNotifiable lookupOwner(String serviceName)
	{
		synchronized (owners) {
			for (int i = 0; i < owners.size(); i++)
			{
				ConnectionNotifiable owner = (ConnectionNotifiable)owners.elementAt(i);
				ServiceInstance ownerInstance = (ServiceInstance)owner.getTarget();
				if(ownerInstance.getServiceName().equals(serviceName))
					return owner;
			}
			return null;
		}
	}
	
	/**
	 * set the notification target (adds an owner)
	 */
	 public void setNotificationTarget(ConnectionNotifiable owner)
	 {
	 	synchronized (owners) {
			this.owners.addElement(owner);
		}
	}
	
	/**
	 * clear the notification target
	 */
	public void clearNotificationTarget(ConnectionNotifiable owner)
	{
		synchronized (owners) {
			Debug.kcassert(owners.contains(owner), "vmSocketAcceptor: clearNotificationTarget: not found"+owner);
			owners.removeElement(owner);
		}
	}
	
	/**
	 * get the target
	 */
	 public HostPort getTarget()
	 {
	 	return location;
	}
	
	/**
	 * SocketBuilder interface--this routine will always serve
	 */
	public boolean createSocket(boolean loop)
	{
		return false;
	}
	
	/**
	 * shutdown the acceptor
	 */
	public void shutdown()
	{
		acceptor.shutdown();
	}
	
	/**
	 * get the port
	 */
	public int getPort()
	{
		return this.acceptor.getPort();
	}


	/*
	 *  Has a new SocketConnection been established?
	 */
	public boolean addConnection(SocketConnection sconn, boolean forced)
	{
		ServiceMatcherThread st = new ServiceMatcherThread(sconn);
		st.start();
		return true;
	}

	/**
	 * release a socket connection. No action needed.
	 */	
	public void releaseConnection(SocketConnection sconn)
	{
		return;
	}
	
	/**
	 * inner class to represent the handling of the object stream
	 */
	public class ServiceMatcherThread extends CRMThread {
		
		private SocketConnection socketConnection = null;
		
		public ServiceMatcherThread(SocketConnection sconn)
		{
			this.socketConnection = sconn;
		}
		
		public void execute()
		{
			try {
				
				ObjectInputStream in = this.socketConnection.getObjectInputStream("ServiceIdentifier ");
				in.setObjectInputFilter(INPUT_FILTER);
				while(true) {
					Object request = in.readObject();
					if (request == null) {
						Debug.CN.println("VMSocketAcceptor; Null object.");
						break;
					}
					if(!(request instanceof TargetIdentifier) ) {
						// discard
						Debug.CN.println("VMSocketAcceptor; Discarding bad Target Identifier");
						continue;
					}
					TargetIdentifier ti = (TargetIdentifier) request;
					
					// both ends must agree on whether the stream is ciphered
					if (ti.isCipheredStream() != (socketConnection.getSocket() instanceof CipherSocket))
						new CRMError(ErrorTypes.INTERNAL_INCONSISTENCY, "VMSocketAcceptor;", new StreamCorruptedException("Incompatible ciphered ends for socket:"+socketConnection)).escalateCritical();

					// make sure user name and other information is right
					if (!ti.getSignature().verify(NodeVM.getInstance().getSignature()) ) {
						Debug.CN.println("VMSocketAcceptor; "+ti+" -- unknown user for new connection. "+
															 " received="+ti.getSignature()+
															 " expecting="+NodeVM.getInstance().getSignature());
					break;
				}
					
					// get the owner associated (should be unique) for the target identifier
					ConnectionNotifiable owner = lookupOwner(ti.toString());
					if (owner == null) {
						Debug.CN.println("VMSocketAcceptor; "+ti+" -- owner unknown for new connection.");
					break;
					}
					
					// Once we have a target, we'll hand the socketConnection off to the server for further communications.
					Debug.CNV.println("VMSocketAcceptor; "+ti+" -- notifying "+owner+" of new connection.");
					socketConnection.getObjectInputStream(ti.toString());
					owner.addConnection(socketConnection, false);	 
					return;
				}
			} catch (ClassNotFoundException ex) {
				new CRMError(ErrorTypes.INTERNAL_INCONSISTENCY,"VMSocketAcceptor;", ex).escalateCritical();
			} catch (StreamCorruptedException ex) {
				Debug.CN.println("VMSocketAcceptor; "+socketConnection+" ex: "+ex);
			} catch (IOException ex) {
				Debug.CN.println("VMSocketAcceptor; "+socketConnection+" ex: "+ex);
			}
			socketConnection.releaseConnection(null);
		}
	}
}
