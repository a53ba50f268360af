/*
 * Registers the component's services and accepts SMTP connections for them. The constructor stores
 * the single instance in a static field, which incrementMessagesReceived later reads, so it must
 * run before any message is counted. startupComponent starts the VirtualCustomer handler and three
 * test handlers. It then starts a socket listener on the configured SMTP port and creates a
 * VcDnsdServer. Each accepted socket arrives in handleNewConnection and is wrapped as an
 * SMTPServerRequest on the VirtualCustomer service.
 */
package com.soltedex.connect.server.vc;

import com.solritra.common.net.connection.ServerSocketProcessor;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.vc.VCSmtpPort;
import com.soltedex.connect.server.lib.ServerSocketListener;
import com.soltedex.connect.server.service.CRMComponent;
import com.soltedex.connect.server.service.CRMServices;
import com.soltedex.connect.server.service.Service;

import java.net.Socket;

/**
 * Singleton component for the VC library.
 */
public class VC extends CRMComponent implements ServerSocketProcessor {
    /* Provides the VirtualCustomer service and its test services, and
     * listens for incoming SMTP connections.
     */

    private Service svcVirtualCustomer =
        CRMServices.createService("VirtualCustomer");

    
    public VC() {
        super(9, "Virtual Customer", "Messages received");

        // A second construction fails this assertion, so the static instance is never silently
        // replaced by a later component.
        Debug.kcassert(instance == null);
	
        instance = this;
    }
    
    public void startupComponent() {
        CRMServices.startProviding(svcVirtualCustomer, 
                                   new VirtualCustomerServiceHandler());
                                                        
        /* Start TestFixture services
         */
        CRMServices.startProviding(CRMServices.createService("ConversionTester"), 
                                   new ConversionTesterServiceHandler());
                                   
        CRMServices.startProviding(CRMServices.createService("TrackerTester"), 
                                   new TrackerTesterServiceHandler());
        CRMServices.startProviding(CRMServices.createService("ReceiverTester"), 
                                   new ReceiverTesterServiceHandler());

        // The port is read from the VCSmtpPort system parameter once, at startup, and handed to
        // the listener as a plain int.
        int port = VCSmtpPort.getInstance().getPort();

        // The listener calls back handleNewConnection on this object for each accepted socket.
        new ServerSocketListener(this,
                                 "VirtualCustomer",
                                 port).start();
        new VcDnsdServer();
    }
    
    // Counts received messages as objects processed by this component
    static void incrementMessagesReceived() {
        instance.incrementObjectsProcessed();
    }
    
    public void handleNewConnection(Socket connection) {
        Debug.VC.println("Connection: " + connection.getInetAddress().toString());
        
        // The socket goes into the request unchanged; this method neither reads from it nor closes
        // it.
        svcVirtualCustomer.request(new SMTPServerRequest(connection));
    }
    
    private static VC instance = null;

}
