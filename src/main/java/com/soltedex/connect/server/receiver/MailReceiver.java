/*
 * Accepts incoming mail connections as a singleton component. startupComponent() registers the
 * ReceiveMail service with the local work handler, starts receiver logging, and starts the
 * producer storage manager with synchronous create. It then reads the configured port and starts a
 * ServerSocketListener on it. Each accepted socket arrives in handleNewConnection and is submitted
 * to the service as a ReceiveMailServiceRequest.
 */
package com.soltedex.connect.server.receiver;

import com.solritra.common.net.connection.ServerSocketProcessor;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.receiver.MRSmtpPort;
import com.soltedex.connect.server.lib.ServerSocketListener;
import com.soltedex.connect.server.logger.Logger;
import com.soltedex.connect.server.service.CRMComponent;
import com.soltedex.connect.server.service.CRMServices;
import com.soltedex.connect.server.service.LocalWorkServiceHandler;
import com.soltedex.connect.server.service.Service;
import com.soltedex.connect.server.storage.ProducerStorageManager;

import java.net.Socket;

public class MailReceiver extends CRMComponent implements ServerSocketProcessor
{
    private static MailReceiver instance = null;
    
    public final static String SERVICE_NAME = "MailReceiver";
    
    private Service svcReceiveMail = CRMServices.createService("ReceiveMail");

    /**
     * Keyed by SERVICE_NAME. Other code reaches it through getStorageManager() on the singleton.
     */
    private ProducerStorageManager producerManager = new ProducerStorageManager(MailReceiver.SERVICE_NAME);

    public ProducerStorageManager getStorageManager()
    {
        return producerManager;
    }
    
    public static MailReceiver getInstance()
    {
        return instance;
    }

    public MailReceiver()
    {
        super(12L, "Mail Receiver", "Emails Received");
        
        // Asserts that there is only one construction, since getInstance() and
        // incrementMessagesReceived() use the static instance.
        Debug.kcassert(instance == null);
        instance = this;
    }

    public void startupComponent()
    {
        // The service is provided before the listener starts, so handleNewConnection always has a
        // running service to submit requests to.
        CRMServices.startProviding(svcReceiveMail, 
                LocalWorkServiceHandler.getInstance());

        Logger.startReceiverLogging();

        producerManager.setSynchronousCreate(true);
        producerManager.start();

        int mrSmtpPort = 0;
        boolean z;
        // The port is read, registered and tested under the parameter's lock, and the result is
        // kept in z so the assertion can run outside the lock.
        synchronized (MRSmtpPort.getInstance()) {
            mrSmtpPort = MRSmtpPort.getInstance().getPort();
            MRSmtpPort.getInstance().registerImmutableCached();
            z = (mrSmtpPort != 0);
        }
        // A port of 0 fails this assertion with the message shown.
        Debug.kcassert(z, "receiver port is 0");
        ServerSocketListener listener = new ServerSocketListener(this, SERVICE_NAME, mrSmtpPort);
        listener.start();
    }

    public static void incrementMessagesReceived()
    {
        instance.incrementObjectsProcessed();
    }
    
    public void handleNewConnection(Socket s)
    {
        // Wraps the socket in a request and submits it to the ReceiveMail service, instead of
        // reading from the socket here.
        svcReceiveMail.request(new ReceiveMailServiceRequest(s));
    }
}
