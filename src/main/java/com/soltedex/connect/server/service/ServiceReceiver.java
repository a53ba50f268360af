package com.soltedex.connect.server.service;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.Util;
import com.solritra.common.logging.Errors;
import com.solritra.common.net.connection.ConnectionNotifiable;
import com.solritra.common.net.connection.HostPort;
import com.solritra.common.net.connection.SocketConnection;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.NodeVM;
import com.soltedex.connect.common.lib.TargetIdentifier;
import com.soltedex.connect.server.connection.VMSocketAcceptor;
import com.soltedex.connect.server.lib.CRMThread;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * ServiceReceiver
 * 
 * Used when this VM provides a service: accepts incoming connections and
 * passes the requests read from them to the service.
 */
public class ServiceReceiver extends CRMObject implements ConnectionNotifiable
{
    private Service           service        = null;
    private ServiceInstance   location       = null;

    public ServiceReceiver(Service service)
    {
        this.service = service;
        this.location = new ServiceInstance(NodeVM.getInstance().getNodeName(), NodeVM.getInstance().getNodeId(), NodeVM.getInstance().getVmId(), NodeVM.getInstance().getLocalVMPort(), service.toString(), 1);
        VMSocketAcceptor.getInstance().setNotificationTarget(this);
    }
    
    public HostPort getTarget()
    {
        return location;
    }

    public boolean addConnection(SocketConnection sconn, boolean encrypted)
    {
    	Debug.kcassert(sconn != null, "Null SocketConnection");
    	Debug.kcassert(sconn.getSocket() != null, "Bad SocketConnection " + sconn);
        // the peer's node, found by the name of the address it connects from, tells whether
        // a firewall stands between the two
        sconn.setReadTimeout(new ServiceInstance(sconn.getSocket().getInetAddress().getHostName(), 0, 0,
            sconn.getSocket().getPort(), service.toString(), 1).isAcrossFirewall());
        Debug.CN.println("ServiceReceiver; " + service + " --  new socket " + sconn);
        ServiceReceiverThread sr = new ServiceReceiverThread(sconn);
        sr.start();
        return true;
    }
    
    public void releaseConnection(SocketConnection sconn) {
    	
    }

    /**
     * ServiceReceiverThread
     * 
     * This is separate thread responsible for reading requests from the
     * specified socketConnection and sending them to the service.
     */
    class ServiceReceiverThread extends CRMThread
    {
        private SocketConnection socketConnection;
        private ObjectInputStream in = null;

        public ServiceReceiverThread(SocketConnection sconn)
        {
            this.socketConnection = sconn;
            service.incrementConnectionCount();
        }

        boolean connectionMatches(SocketConnection sconn) 
        { 
            return (sconn == this.socketConnection); 
        }
        
        public void execute()
        {
        	Object obj;
            try {
                in = socketConnection.getObjectInputStream(service.toString());
                // the acceptor has filtered the connections it hands on; a connection of the pool gets it here
                if (in.getObjectInputFilter() != VMSocketAcceptor.INPUT_FILTER)
                    in.setObjectInputFilter(VMSocketAcceptor.INPUT_FILTER);
                while (true) {
                	obj = in.readObject();
                		
               		if (Debug.CNV.isEnabled()) {
               			Debug.CNV.println("ServiceReceiverThread; " + service + " read object: " + obj);
               		}

                    if (obj == null) {
                        Debug.CN.println("ServiceReceiver; " + service + " -- Null object");
                        break;
                    }
                    // Target identifiers are skipped.
                    if (obj instanceof TargetIdentifier) {
               			continue;
                   	}

                    ServiceRequest request = (ServiceRequest) obj;
                    Debug.kcassert(!request.amInList(), "request=" + request);
                    
                    // Retry once a second until the service accepts the request
                    while (!service.enqueueRequest(request)) 
                    {
                        Errors.printStackTrace("ServiceReceiver; " + service + " --  cannot enqueue request!");
                        Util.sleepMs(1000);
                    }
                }
            }
            catch (ClassNotFoundException ex) {
                Errors.escalateCritical(ex, "ServiceReceiver; " + service);
            }
            catch (IOException ex) {
            	Debug.CN.println("ServiceReceiver; " + service + " -- " + ex);
            } finally {
                Debug.CNV.println("ServiceReceiver; " + service + " --  closing socket " + socketConnection);
        		service.decrementConnectionCount();
        		socketConnection.releaseConnection(null);
            }
        }
    }
}
