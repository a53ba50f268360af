package com.soltedex.connect.server.composer;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.List;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.solritra.common.net.connection.SocketConnection;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.composer.SmppResponseTimeOutSeconds;
import com.soltedex.connect.server.connection.SmppHostPort;
import com.soltedex.connect.server.lib.CRMThread;
import ie.omk.smpp.Connection;
import ie.omk.smpp.NotBoundException;
import ie.omk.smpp.SMPPRuntimeException;
import ie.omk.smpp.event.ConnectionObserver;
import ie.omk.smpp.event.ReceiverExitEvent;
import ie.omk.smpp.event.SMPPEvent;
import ie.omk.smpp.message.BindResp;
import ie.omk.smpp.message.DataSM;
import ie.omk.smpp.message.DeliverSM;
import ie.omk.smpp.message.EnquireLink;
import ie.omk.smpp.message.SMPPPacket;
import ie.omk.smpp.message.SMPPRequest;
import ie.omk.smpp.message.SMPPResponse;
import ie.omk.smpp.message.Unbind;
import ie.omk.smpp.message.UnbindResp;
import ie.omk.smpp.version.SMPPVersion;

import java.io.IOException;
import java.net.Socket;
import java.util.Date;

/**
 * This class represents an open, bound SMPP connection configured for
 * receive-only. This class handles all of the SMPPThreads required to
 * maintain this particular connection.
 */
public final class SmppReceiverConnection extends SocketConnection implements
        ConnectionObserver {
    /**
     * TON to be used for bind calls.
     */
    private static int TON_UNKNOWN = 0;

    /**
     * The date/time stamp of when this connection was initially bound to the
     * SMSC as a receiver.
     */
    private Date boundTime = null;

    /**
     * Time (in milliseconds) at which the last packet was sent.
     */
    private long lastAccessTime;

    /**
     * ConnectionManager for this connection.
     */
    private SmppConnectionManager connectionMgr;

    /**
     * interval at which to send enquire messages.
     */
    private int sendEnquireInterval = 60000;

    /**
     * List of requests received from the SMSC that have not been
     * answered yet. When a response is sent, the matching request is
     * removed from this list.
     */
    private List unackedRequestList = new List();

    /**
     * List of smpp requests and responses to be sent to the SMSC. Requests
     * stay in this list until a response arrives or they time out.
     */
    private List smppSendList = new List();

    /**
     * Represents the connection to the SMSC being managed.
     */
    private SmppSession sConnection = null;

    /**
     * Flag used to denote that the receiver is in the process of
     * exiting.
     */
    private boolean exiting = false;

    /**
     * Last error that occurred that can be used for debugging/logging
     * purposes.
     */
    private String lastError;

    /**
     * Prefix for debug messages.
     */
    private String debugPrefix;

    /**
     * Used to identify a particular connection per host.
     */
    private int connectionId;

    /**
     * The last connection Id generated.
     */
    private static int nextConnectionId = 0;

    /**
     * thread that sends enquire_link packets
     */
    EnquireThread enquireThread = null;

    /**
     * How long to sleep before checking for events.
     */
    private static int waitPeriod = 30000;

    /**
     * Response timeout taken from the SmppResponseTimeOutSeconds parameter.
     */
    private long responseTimeout = 0;

    /**
     * Minimum socket timeout; the response timeout is used if it is larger.
     */
    private int defaultSocketTimeout = 300000;

    /**
     * Maximum time to wait for the unacked request list to clear before the
     * connection is released anyway.
     */
    private final long WAIT_FOR_SHUTDOWN = 600000;

    /**
     * SMS message was successfully delivered to the recipient. No errors.
     */
    public static final int SUCCESS = 0;

    /**
     * A failure that prevents future communication with the SMSC. The most
     * likely cause for this problem is with the socket connection.
     */
    public static final int SMPP_PERMANENT_CONNECTION_ERROR = 1;

    /**
     * A failure caused by a temporary problem with the SMPP connection. This
     * type of issue is likely to be resolved in the future when the SMPP
     * connection goes down or is otherwise reset.
     */
    public static final int SMPP_TEMPORARY_CONNECTION_ERROR = 2;

    /**
     * A failure caused by an invalid configuration of the message. This message
     * should not be re-attempted as the message delivery will fail the same way
     * on every attempt.
     */
    public static final int SMPP_PERMANENT_MESSAGE_ERROR = 3;

    /**
     * A failure caused by an unknown issue with the message. This message
     * delivery should be re-attempted in hope of better luck next time.
     */
    public static final int SMPP_TEMPORARY_MESSAGE_ERROR = 4;

    /**
     * A failure caused by an issue with the message that is likely to affect
     * more than just the message in question. This error code is usually
     * encountered when messages are faster than the SMPP connection can handle.
     * The SMPP reference guide calls failures as transmit failed (0x00000008)
     * or throttling error (0x00000058). The SMPP reference guide specifies that
     * a throttling error occurs if the SMSC has accepted a message but is
     * unable to send it to the destination address for some transient or
     * temporary error. This is most likely caused by how fast the SMPP
     * connection/SMSC can handle the traffic.
     */
    public static final int SMPP_SEMIPERMANENT_MESSAGE_ERROR = 5;

    /**
     * Constructor.
     *
     * @param mgr
     *            which manages receiver connections.
     */
    SmppReceiverConnection(SocketConnection sconn,
            SmppConnectionManager mgr) {
        // Wraps an existing SocketConnection. The worker thread started below runs from
        // construction, before connect() has set debugPrefix or sConnection.
        super(sconn);
        connectionMgr = mgr;
        // The enquire interval is configured in seconds.
        if (mgr.getSmppProperties().getDataRow().getEnqInterval() * 1000 > sendEnquireInterval) {
            sendEnquireInterval = mgr.getSmppProperties().getDataRow()
                    .getEnqInterval() * 1000;
        }

        // The timeout is read and registered while holding the parameter's monitor, so the value
        // this connection keeps is the one that was registered.
        synchronized (SmppResponseTimeOutSeconds.getInstance()) {
            responseTimeout = SmppResponseTimeOutSeconds.getInstance()
                    .getMillis();
            SmppResponseTimeOutSeconds.getInstance().registerImmutableCached();
        }

        // create a worker thread.
        new CRMThread() {
            // Single writer for the socket. Every outgoing packet (responses, enquire_links,
            // unbind) passes through smppSendList and is sent from here, one at a time, in list
            // order.
            public void execute() {
                while (!exiting) {
                    SMPPPacket packetClone = null;
                    SmppQueuedPacket packet = null;

                    synchronized (smppSendList) {
                        // The inner loop only breaks once there is an unsent packet to send.
                        // Spurious or empty wake-ups go back to waiting.
                        while (!exiting) { // This loop handles being woken up but
                            // nothing to do.
                            packet = (SmppQueuedPacket) smppSendList
                                    .getListHead();

                            // A sent request at the head means the list is blocked waiting for the
                            // SMSC. A new packet is only taken once that request is acked or
                            // discarded.
                            if (packet == null
                                    || packet.isRequest()
                                            && packet.isSent()) {

                                // A sent request whose discard time has passed is acked with null,
                                // which unblocks its waiter, then dropped so the queue can
                                // advance.
                                if (packet != null
                                        && packet.isRequest()
                                        && packet.isSent()
                                        && CRMTime.getCurrentMillis() > packet
                                                .getDiscardTime()) {
                                    Debug.SMPP
                                            .println(debugPrefix
                                                    + " Did not receive a response from the SMPP server for request: "
                                                    + packet
                                                    + ", discarding request");
                                    packet.ack(null);
                                    smppSendList.remove(packet);
                                    // Wakes waiters on the list, including this loop after the
                                    // head has changed.
                                    smppSendList.notifyAll();
                                }

                                // We have nothing or have a request waiting for
                                // a
                                // response from the SMSC.
                                try {
                                    // Bounded wait, so discard times are rechecked at least every
                                    // waitPeriod (30 s) even without a notify.
                                    smppSendList.wait(waitPeriod);
                                } catch (InterruptedException ex) {
                                }
                            } else {
                                // The queue entry keeps the send state, which
                                // another thread changes when the response
                                // comes; the packet itself goes out as it is.
                                packetClone = packet.getPacket();

                                // Requests stay in the list until a response
                                // arrives; responses are removed right away.
                                if (packet.isRequest()) {
                                    // Move to tail instead of just calling
                                    // markAsSent to get tail order.
                                    smppSendList.moveToTail(packet);
                                } else {
                                    // Responses expect no reply, so they leave the list as soon as
                                    // they are taken for sending.
                                    smppSendList.remove(packet);
                                }
                                // Leaves the lock before doing socket I/O, so packetReceived can
                                // ack requests while a send is in progress.
                                break;
                            }
                        }
                    }

                    // close() may set exiting while this thread is waiting. The check stops it
                    // from sending on a connection that is being torn down.
                    if (exiting) {
                        break;
                    }

                    try {
                        // Sends use the clone. Bookkeeping below (markAsSent, discard time) goes
                        // on the original, because that is the object other threads wait on and
                        // match against.
                        if (packetClone instanceof SMPPRequest) {
                            // Send a request to the SMSC.
                            if (packetClone instanceof Unbind) {
                                // Unbind goes through the connection's unbind call rather than the
                                // generic sendRequest.
                                sConnection
                                        .unbind((Unbind) packetClone);

                            } else {
                                sConnection
                                        .sendRequest((SMPPRequest) packetClone);
                            }
                            // The discard time is set only after a successful send, so it is
                            // measured from the actual send. For example, a send at t=1000 with
                            // responseTimeout 30000 expires after t=31000.
                            Debug.SRVV.println(debugPrefix
                                    + "Sent request " + packetClone + " at "
                                    + CRMTime.getCurrentDate());
                            packet.markAsSent();
                            packet
                                    .setDiscardTime(CRMTime
                                            .getCurrentMillis()
                                            + responseTimeout);
                        } else {
                            // Send a response to the SMSC.
                            sConnection
                                    .sendResponse((SMPPResponse) packetClone);
                            Debug.SRVV.println(debugPrefix
                                    + "Sent response " + packetClone + " at "
                                    + CRMTime.getCurrentDate());

                            // Remove the matching request from the
                            // unackedRequest list.
                            synchronized (unackedRequestList) {
                                // Looks up the request this response answers. Removing it lets
                                // releaseConnection stop waiting once every received request has
                                // been answered.
                                SmppQueuedPacket req = (SmppQueuedPacket) unackedRequestList
                                        .getQualified(packetClone);
                                unackedRequestList.remove(req);
                                unackedRequestList.notifyAll();
                            }
                        }

                        // Any send counts as activity and pushes back the next enquire_link.
                        updateLastAccessTime();
                    } catch (IOException x) {
                        lastError = "IOException in SMPPReceiverConnection thread "
                                + x.getMessage();
                        // A send failure is treated as fatal. The connection is released with a
                        // forced unbind, and this thread exits.
                        releaseConnection(x, true);
                        break;
                    } catch (NotBoundException e) {
                        lastError = "NotBoundException in SMPPReceiverConnection thread "
                                + e.getMessage();
                        releaseConnection(e, true);
                        break;
                    } catch (RuntimeException e) {
                        lastError = "RuntimeException in SMPPReceiverConnection thread "
                                + e.getMessage();
                        releaseConnection(e, true);
                        break;
                    }
                }
                Debug.SMPP.println(debugPrefix + " SMPPReceiverConnection thread exited");
            }
        }.start();
    }

    /**
     * Makes the connection to the SMSC and Binds.
     *
     * @return the result code of the connection.
     */
    int connect() {
        // Starts at -1, so any path that never reaches a status is treated as a failure by the
        // finally block.
        int result = -1;

        try {

            Socket sock = getSocket();

            // Get the Host IP address and
            // append the Connection ID to the prefix to help us
            // identify this Connection in mixed output.
            // Format for debugPrefix is: xxx.xx.x.x-xx:

            connectionId = getNextConnectionId();
            debugPrefix = sock.getInetAddress().getHostAddress() + "-"
                    + connectionId + ": ";

            // Socket read timeout is the larger of 300000 ms and the response timeout. A 400 s
            // response timeout gives 400000 ms.
            long socketTimeout = defaultSocketTimeout;
            if (responseTimeout > socketTimeout) {
                socketTimeout = responseTimeout;
            }
            sock.setSoTimeout((int) socketTimeout);
            sConnection = new SmppSession(sock, true);
            // The Connection answers the SMSC's enquire_link requests itself. This class only
            // issues its own enquire_links.
            sConnection.autoAckLink(true);
            // Observed from before the bind, so that a message the SMSC delivers right after its
            // bind response reaches this connection.
            sConnection.addObserver(this);

            // Create the SMPP connection and bind to the SMSC as a
            // receiver.
            SmppHostPort hp = connectionMgr
                    .getSmppProperties();

            // Set the values that will be used during the bind from the
            // properties.
            // If the TON or NPI is -1, we assume it's not set and use
            // TON_UNKNOWN (0). For details on
            // using TON and NPI, read the SMPP reference guide.
            int bindTON = hp.getBindTON();
            // -1 in the properties means unset. The bind then uses 0.
            if (bindTON == -1) {
                bindTON = TON_UNKNOWN;
            }

            int bindNPI = hp.getBindNPI();
            if (bindNPI == -1) {
                bindNPI = TON_UNKNOWN;
            }

            Debug.SMPP.println("Binding to the SMSC..");
            sConnection.setInterfaceVersion(SMPPVersion.getVersion(hp
                    .getDataRow().getSmppVersion()));
            // The first argument, 2, binds as a receiver, per the comment above.
            BindResp resp = sConnection.bind(2,
                    hp.getLoginName(), hp.getPassword(), hp.getDataRow()
                            .getSystemType(), bindTON, bindNPI, hp
                            .getDataRow().getAddressRange());

            // On success the result is the SMSC's command status of 0, which equals SUCCESS.
            result = resp.getCommandStatus();
            if (resp.getCommandStatus() == 0) {
                Debug.SMPP.println("Bound to SMSC as a receiver: " + debugPrefix);
                boundTime = new Date(CRMTime.getCurrentMillis());
                updateLastAccessTime();

                // Start the thread to send enquire_links.
                enquireThread = new EnquireThread();
                // Keep-alive begins only once bound. The thread runs until exiting is set.
                enquireThread.start();

            } else {
                // Got an error on the bind; report it as a temporary
                // connection error.
                result = SmppReceiverConnection.SMPP_TEMPORARY_CONNECTION_ERROR;
                lastError = "Bind Failed, error code = "
                        + resp.getCommandStatus();
            }

        } catch (SMPPRuntimeException ex) {
            result = SmppReceiverConnection.SMPP_TEMPORARY_CONNECTION_ERROR;
            lastError = "SMPP bind failed " + ex.getMessage();
        } catch (IOException ex) {
            result = SmppReceiverConnection.SMPP_TEMPORARY_CONNECTION_ERROR;
            lastError = "SMPP Bind failed " + ex.getMessage();
        } catch (Exception ex) {
            result = SmppReceiverConnection.SMPP_TEMPORARY_CONNECTION_ERROR;
            lastError = "SMPP Bind failed " + ex.getMessage();
        } finally {
            // If we weren't successful we want to make sure we
            // force the connection to release itself.
            if (result != SmppReceiverConnection.SUCCESS) {
                String error = debugPrefix + lastError;

                Debug.SMPP.println(error);
                // A non-null cause means releaseConnection does not wait on unacked requests
                // unless the pool is shutting down.
                releaseConnection(new Exception("Bind Failed - " + error));
            }
        }

        return result;
    }

    /**
     * Called by the Connection for every packet read from the SMSC.
     */
    public void packetReceived(Connection myConnection, SMPPPacket smppPacket) {
        Debug.SMPP.println("Packet received: Id = "
                + Integer.toHexString(smppPacket.getCommandId()));
        if (smppPacket instanceof SMPPRequest) {
            // Incoming messages are recorded as unacked before the manager handles them. The
            // record is removed when the worker thread sends the matching response.
            if (smppPacket instanceof DeliverSM
                    || smppPacket instanceof DataSM) {
                // The request is handed to the manager while the lock is held, so a response
                // cannot be matched before the insert is visible.
                synchronized (unackedRequestList) {
                    unackedRequestList.insert(new SmppQueuedPacket(smppPacket));
                    connectionMgr.handleNewRequest(this,
                            (SMPPRequest) smppPacket);
                }
            } else if (smppPacket instanceof Unbind) {
                // The SMSC asked to unbind; answer it and release the
                // connection.
                Debug.SR.println(debugPrefix + " SMSC requested unbind");
                // The connection is released even if answering the unbind throws, because the
                // finally block still runs.
                try {
                    sConnection
                            .unbind(new UnbindResp(
                                    (Unbind) smppPacket));
                } catch (Exception e) {
                    return;
                } finally {
                    releaseConnection(new Throwable(
                            "SMSC has requested an UNBIND"));
                }
            }

        } else {
            // Anything that is not a request is treated as a response to one of this side's
            // requests. It is matched against smppSendList and acks the waiting sender.
            synchronized (smppSendList) {
                SmppQueuedPacket orig = (SmppQueuedPacket) smppSendList
                        .getQualified(smppPacket);
                if (orig != null) {
                    orig.ack((SMPPResponse) smppPacket);
                    smppSendList.remove(orig);
                    smppSendList.notifyAll();
                } else {
                    // Responses with no matching pending request, for example ones that arrive
                    // after the request was discarded, are only logged.
                    Debug.SR.println(toString() + " ignoring acknowledgement "
                            + smppPacket);
                }
            }
        }
    }

    public void update(Connection t, SMPPEvent ev) {
        switch (ev.getType()) {
        // Type 3 events are cast to ReceiverExitEvent. Every other event type is ignored.
        case 3:
            receiverExit(t, (ReceiverExitEvent) ev);
            break;
        }
    }

    /*
     * Method used to send a response to the SMSC.
     */
    public void sendResponse(SMPPResponse response) {
        // Queues the response for the worker thread and wakes it. The caller does not block on the
        // send.
        synchronized (smppSendList) {
            smppSendList.insert(new SmppQueuedPacket(response));
            smppSendList.notifyAll();
        }
    }

    public String getLastError() {
        return this.lastError;
    }

    public String getErrorRecipient() {
        return "";
    }

    public void finalize() {
        // Closing without a forced unbind, which tries a graceful unbind first.
        this.close();
    }

    public void close() {
        close(false);
    }

    /**
     * Closes the SmppReceiverConnection pointed to by this interface by
     * performing the following operations:
     * <ul>
     * <li>sending a unbind message to the SMSC</li>
     * <li>stops the enquire and sending threads</li>
     * <li>acknowledges any pending requests with no response</li>
     * </ul>
     */
    private synchronized void close(boolean forceUnbind) {
        try {
            if (sConnection != null) {
                try {
                    // Unbind only if the connection is bound.
                    if (sConnection.getState() == 2) {
                        SMPPResponse response = null;
                        if (!forceUnbind) {

                            // Unbind from the SMSC
                            Debug.SMPP.println(debugPrefix
                                    + " - Unbinding from the SMSC");
                            // The unbind request goes through the send queue like any other
                            // request, so it is sent after everything queued before it.
                            Unbind u = (Unbind) sConnection
                                    .newInstance(6);
                            SmppQueuedPacket queued = new SmppQueuedPacket(u);

                            synchronized (smppSendList) {
                                smppSendList.insert(queued);
                                smppSendList.notifyAll();
                            }

                            // Waits one minute longer than the response timeout. For example, a
                            // 30000 ms timeout gives 90000 ms. This leaves room for the worker's
                            // own discard, which acks with null.
                            long waitTimeout = responseTimeout + 60000;
                            response = queued.waitForResponse(waitTimeout);
                        }

                        // A null response, whether from a forced close, a timeout or a discard,
                        // leads to a forced unbind.
                        if (response == null) {
                            // If we can't gracefully unbind we force it.
                            Debug.SMPP.println(debugPrefix
                                    + "calling for a forced unbind");
                            sConnection
                                    .force_unbind();
                        }
                    }
                } catch (Exception e) {
                    lastError = e.getMessage();
                    Debug.SMPP.println(debugPrefix + lastError);
                }
            }
        } finally {
            // Stop the enquire and sending threads.
            exiting = true;
            if (enquireThread != null) {
                enquireThread.interrupt();
            }

            // Acks every still-queued request with null, so threads blocked in waitForResponse are
            // released rather than left waiting.
            cleanupQueue();

            if (sConnection != null) {
                try {
                    sConnection.closeLink();
                } catch (Exception e) {
                } finally {
                    // Cleared even if closeLink throws. Later calls then skip the unbind and close
                    // steps entirely.
                    sConnection = null;
                }
            }
        }
    }

    /**
     * The base class SocketConnection holds the actual socket; the
     * connection is considered alive as long as the socket exists. Liveness
     * towards the SMSC is checked with enquire_link requests.
     *
     * @return true if the socket is still alive; otherwise a null socket is
     *         assumed to be dead and returns false.
     */
    public boolean isAlive() {
        // Only checks that a socket object is present. It does not probe the link itself.
        if (getSocket() == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * This method keeps track of the last access time, which the enquire
     * thread uses to decide when to send an enquire_link.
     */
    private void updateLastAccessTime() {
        lastAccessTime = CRMTime.getCurrentMillis();
    }

    /**
     * @return the time (in milliseconds) at which the last packet was sent.
     */
    public long getLastAccessTime() {
        return lastAccessTime;
    }

    /**
     * Asks the connection pool to release the connection without forcing
     * an unbind.
     *
     * @param e
     *            cause for this connection closure.
     */
    public void releaseConnection(Throwable e) {
        // Public entry point. It never forces an unbind.
        releaseConnection(e, false);
    }

    /**
     * Releases this connection. However this method blocks while it waits
     * for the unackedRequestList to be cleared out before closing the
     * connection and calling releaseConnection on superclass.
     *
     * @param e exception
     * @param forceUnbind boolean flag as to whether we should
     *                     forcibly unbind the connection.
     */
    private synchronized void releaseConnection(Throwable e,
            boolean forceUnbind) {

    	// A null cause or a pool shutdown means a graceful release. It first lets received
    	// requests be answered, up to WAIT_FOR_SHUTDOWN. Error-driven releases skip the wait.
    	if (e == null || (getConnectionPool() != null && getConnectionPool().isShutdownInProgress())) {
        	// if we are shutting down the connection then we
            // need to wait for this list to clear out before we
            // close the connection.
            synchronized (unackedRequestList) {
                long startTime = CRMTime.getCurrentMillis();
                while (unackedRequestList.itemCount() > 0) {
                    Debug.SMPP.println(debugPrefix
                            + "Unacked request list is greater that 0,"
                            + " waiting to release the connection");
                    try {
                        // Woken by the worker thread each time a response removes an entry, or
                        // after 30 s.
                        unackedRequestList.wait(waitPeriod);
                    } catch (InterruptedException ex) {
                    }

                    // Gives up after more than 600000 ms (10 minutes), raising a warning rather
                    // than blocking forever.
                    if (CRMTime.getCurrentMillis() - startTime > WAIT_FOR_SHUTDOWN) {
                        String errorMsg = debugPrefix
                                + "releasing connection even though the unacked request"
                                + " queue is not empty ";
                        new CRMError(ErrorTypes.SMPP_UNACKED_REQUESTS, errorMsg).escalateWarning();
                        break;
                    }
                }
            }
        }

        // close the connection
        close(forceUnbind);
        // The superclass release is called only when the connection belongs to a pool.
        if (getConnectionPool() != null) {
            super.releaseConnection(e);
        }
    }

    /**
     * To get the Debug Prefix header for this connection
     *
     * @return debug header prefix
     */
    public String getDebugPrefix() {
        return debugPrefix;
    }

    public long getSmppServerId() {
        return connectionMgr.getSmppProperties().getID();
    }

    /*
     ** Receiver Exit event handler.
     */
    private void receiverExit(Connection myConnection, ReceiverExitEvent ev) {
        // Reason 2 is the exception case. Any other reason is logged as a normal exit, and reason
        // 1 also logs a bind timeout.
        if (ev.getReason() != 2) {
            if (ev.getReason() == 1)
                Debug.SMPP.println(debugPrefix
                        + " - Bind timed out waiting for response.");
            Debug.SMPP.println(debugPrefix
                    + " - Receiver thread has exited normally.");
        } else {
            Throwable t = ev.getException();
            Debug.SMPP.println(debugPrefix
                    + " - Receiver thread died due to exception:");
            Debug.SMPP.println(debugPrefix + " - Exception: " + t.getMessage());
        }

        // The exception is null in the non-exception cases, which makes this a graceful release.
        this.releaseConnection(ev.getException());
    }

    private void cleanupQueue() {
        synchronized (smppSendList) {
            // Drains every packet. Responses are dropped, and requests are acked with null so
            // their waiters wake.
            while (smppSendList.itemCount() > 0) {
                SmppQueuedPacket packet = (SmppQueuedPacket) smppSendList
                        .removeHead();
                if (packet.isRequest()) {
                    packet.ack(null);
                }
            }
            smppSendList.notifyAll();
        }
    }

    private static synchronized int getNextConnectionId() {
        // Ids start at 1 and are unique for each class loader.
        return ++nextConnectionId;
    }

    /**
     * This thread sends enquire link messages through the SMPP connection.
     */
    class EnquireThread extends CRMThread {
        /**
         * This is the main business method of the thread.
         */
        @Override
        public void execute() {
            long temp_interval;
            boolean closeConnection = false;

            // Fires 2 s early so the enquire_link goes out before the configured idle interval.
            // With 60000 ms this gives 58000.
            temp_interval = sendEnquireInterval - 2000;

            while (!exiting) {

                try {
                    // Send Enquire
                    long millisFromLastSent = CRMTime.getCurrentMillis()
                            - getLastAccessTime();
                    // Idleness is measured from the last packet sent, not received, so any
                    // outgoing traffic suppresses enquire_links.
                    if (millisFromLastSent >= temp_interval) {
                        // Send enquire packet.
                        EnquireLink sm = (EnquireLink) sConnection
                                .newInstance(21);
                        SmppQueuedPacket queued = new SmppQueuedPacket(sm);
                        synchronized (smppSendList) {
                            // Rechecked under the list lock, so no enquire_link is queued after
                            // close() has drained the queue.
                            if (exiting) {
                                break;
                            }
                            smppSendList.insert(queued);
                            smppSendList.notifyAll();
                        }

                        // Blocks until the worker acks the request, or until it is discarded or
                        // cleaned up, which acks with null.
                        SMPPResponse response = queued.waitForResponse();

                        if (response == null) {
                            // Did not receive a response for enquire_link.
                            // If the thread is not exiting then close
                            // the connection. Setting the closeConnection
                            // flag is sufficient.
                            lastError = "Did not receive response for enquire_link command";
                            // A missing reply during shutdown is expected and does not trigger a
                            // second close.
                            if (!exiting) {
                                closeConnection = true;
                            }
                        }
                        Debug.SMPP
                                .println(debugPrefix
                                        + " - Received the enquire_link response from the SMSC "
                                        + response);
                    } else {
                        // Wait a few seconds before checking to see if it's
                        // time to send another enquire msg.
                        long delay = temp_interval - millisFromLastSent;
                        if (delay > 0) {
                            try {
                                // Sleeps only until the next enquire is due. Interrupts from
                                // close() end the sleep early, and the loop then sees exiting.
                                Thread.sleep(delay);
                            } catch (InterruptedException e) {
                            }
                        }
                    }

                } catch (Exception e) {
                    lastError = e.getMessage();
                    Debug.SMPP.println(debugPrefix + lastError);
                }finally {
                    // throw the alert
                	if (closeConnection) {
                		String errorMsg = debugPrefix + "Closing connection - "
                			+ lastError;
                		Debug.SMPP.println(errorMsg);
                		new CRMError(ErrorTypes.SMPP_CONNECTION_FAILURE, errorMsg).escalateWarning();
                		// close() sets exiting, which ends this loop on its next check.
                		SmppReceiverConnection.this.close();
                	}
                }
            }
            Debug.SMPP.println(debugPrefix
                    + "Exiting the thread responsible for sending enquire_link");
        }
    }
}
