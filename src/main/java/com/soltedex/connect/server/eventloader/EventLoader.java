/*
 * Accepts event messages over two channels, SMTP sockets and JMS, and queues each as a request on
 * the "EventLoader" service. startupComponent begins providing that service, fixes the SMTP port
 * and JMS parameters as immutable cached values, then starts the socket listener, the JMS listener
 * and a CacheFlusher. Each socket connection becomes an EventLoaderServiceRequest and each JMS
 * message a JmsEventLoaderServiceRequest, both handled by service threads. The constructor stores
 * the single instance statically so incrementMessagesReceived can update its processed count.
 */
package com.soltedex.connect.server.eventloader;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.net.connection.ServerSocketProcessor;
import com.soltedex.connect.common.config.ServiceConfig;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.eventloader.ELSmtpPort;
import com.soltedex.connect.common.sysparam.eventloader.JMSAcknowledgeMessageAfterResponse;
import com.soltedex.connect.common.sysparam.eventloader.JMSClientAcknowledgeEnabled;
import com.soltedex.connect.common.sysparam.eventloader.MaxParsingThread;
import com.soltedex.connect.common.sysparam.eventloader.MaxSavingThread;
import com.soltedex.connect.server.jms.JmsListener;
import com.soltedex.connect.server.jms.JmsMessage;
import com.soltedex.connect.server.jms.JmsMessageProducer;
import com.soltedex.connect.server.jms.JmsProcessor;
import com.soltedex.connect.server.lib.ServerSocketListener;
import com.soltedex.connect.server.service.CRMComponent;
import com.soltedex.connect.server.service.CRMServices;
import com.soltedex.connect.server.service.LocalWorkServiceHandler;
import com.soltedex.connect.server.service.Service;

import java.net.Socket;

public class EventLoader extends CRMComponent implements ServerSocketProcessor, JmsProcessor
{
    /**
     * Assigned by the constructor; incrementMessagesReceived dereferences it, so an EventLoader
     * must be constructed before any message is counted.
     */
    private static EventLoader instance = null;
    public static final String SERVICE_NAME = "EventLoader";
    private Service svcReceiveMail = CRMServices.createService(SERVICE_NAME);

    public EventLoader()
    {
        super(12L, "Event Loader",
                "Emails Received");
        Debug.kcassert(instance == null);
        instance = this;
    }

    public void startupComponent()
    {
        // The service is made available before any listener starts, so the first connection or
        // message already has a handler to queue to.
        CRMServices.startProviding(svcReceiveMail, LocalWorkServiceHandler.getInstance());
        int port = 0;
        // Locking the parameter object keeps the port read and its registration as immutable
        // together, not interleaved with other code that locks the same object.
        synchronized (ELSmtpPort.getInstance())
        {
            port = ELSmtpPort.getInstance().getPort(); // this retrieve is immutable
            // we register as a handler for this immutable value.
            ELSmtpPort.getInstance().registerImmutableCached();
        }

        synchronized (JMSClientAcknowledgeEnabled.getInstance())
        {
            JMSClientAcknowledgeEnabled.getInstance().registerImmutableCached();
        }
        synchronized (JMSAcknowledgeMessageAfterResponse.getInstance())
        {
            JMSAcknowledgeMessageAfterResponse.getInstance().registerImmutableCached();
        }

        // Startup fails the assertion if no port was read.
        Debug.kcassert(port != 0, "receiver port is 0");
        ServerSocketListener listener = new ServerSocketListener(this, SERVICE_NAME, port);
        listener.start();

        JmsListener jmsListener = new JmsListener(this, SERVICE_NAME);
        jmsListener.start();
        
        CacheFlusher cacheFlusher = new CacheFlusher();
        cacheFlusher.start();
        
        // Diagnostics only: logs the service thread and queue limits next to the parsing and
        // saving limits that EventLoaderHandler uses.
        if( Debug.JMS.isEnabled() )
        {
            ServiceConfig sc = ServiceConfig.lookupService( SERVICE_NAME );
            String threads = String.valueOf(sc.getMaxThreads());
            String queueLen = String.valueOf(sc.getQueueLength());
            Debug.JMS.println( "max threads from service: " + threads + "; queue length: " + queueLen );
            Debug.JMS.println( "EL.MaxParsingThread value: " + MaxParsingThread.getInstance().getInt() );
            Debug.JMS.println( "EL.MaxSavingThread value: " + MaxSavingThread.getInstance().getInt() );
        }
    }

    public static void incrementMessagesReceived()
    {
        instance.incrementObjectsProcessed();
    }

    /**
     * Called by ServerSocketListener per accepted socket; the SMTP exchange runs later on a
     * service thread, not on the listener thread.
     */
    public void handleNewConnection(Socket socket)
    {
        svcReceiveMail.request(new EventLoaderServiceRequest(socket));
    }
    
    public void handleNewMessage(JmsMessage msg, JmsMessageProducer producer, boolean closeProducer)
    {
        svcReceiveMail.request(new JmsEventLoaderServiceRequest(msg, producer, closeProducer));
        
        if( Debug.JMSV.verbose )
        {
            long receiveTime = msg.getReceiveTime();
            long currentTime = CRMTime.getCurrentMillis();
            // Milliseconds between the message's receive time and its queueing; for example,
            // received at 1000 and queued at 1012 gives "12".
            String delta = String.valueOf(currentTime - receiveTime);
            if( null == delta )
            {
                //unlikely
                delta = "UNKNOWN";
            }
            // {0} and {1} are filled from the array with the JMS message id and the delay.
            Debug.JMSV.println( "JMS message ({0}) placed in ServiceQueue ({1} ms).",
                                new Object[] { msg.getJMSMessageID(), delta } );
        }
    }

}
