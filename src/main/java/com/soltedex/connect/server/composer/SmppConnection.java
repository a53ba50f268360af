/*
 * Keeps one bound SMPP session to an SMSC and runs all traffic on it through a single shared queue
 * of pending requests. Callers such as sendMessageAsynchronously, checkLink and close put requests
 * on that queue, and a sender thread started by the constructor takes unsent entries and writes
 * them to the session. Responses come back through packetReceived, either from the session
 * observer in async mode or straight from the send call in sync mode. packetReceived then matches
 * each response to its queue entry, acknowledges it and removes it. The unackedList monitor guards
 * the queue and wakes every waiter. The exiting flag, set by close, stops the sender thread and
 * the enquire thread and rejects new requests; connect must run before any request can be sent.
 */
package com.soltedex.connect.server.composer;

import com.solritra.common.counter.Counter;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.List;
import com.solritra.common.lib.Util;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.solritra.common.net.connection.SocketConnection;
import com.soltedex.connect.common.counter.CounterDefinitionConstants;
import com.soltedex.connect.common.counter.SmppSendRateCounter;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.composer.SmppEnableSendSync;
import com.soltedex.connect.common.sysparam.composer.SmppMaxUnackedRequestQueue;
import com.soltedex.connect.common.sysparam.composer.SmppResponseTimeOutSeconds;
import com.soltedex.connect.gui.admin2.SmppAdvancedPage;
import com.soltedex.connect.server.connection.SmppHostPort;
import com.soltedex.connect.server.lib.CRMThread;
import ie.omk.smpp.BadCommandIDException;
import ie.omk.smpp.Connection;
import ie.omk.smpp.NotBoundException;
import ie.omk.smpp.SMPPRuntimeException;
import ie.omk.smpp.event.ConnectionObserver;
import ie.omk.smpp.event.ReceiverExitEvent;
import ie.omk.smpp.event.SMPPEvent;
import ie.omk.smpp.message.BindResp;
import ie.omk.smpp.message.DataSM;
import ie.omk.smpp.message.EnquireLink;
import ie.omk.smpp.message.SMPPPacket;
import ie.omk.smpp.message.SMPPRequest;
import ie.omk.smpp.message.SMPPResponse;
import ie.omk.smpp.message.SubmitSM;
import ie.omk.smpp.message.Unbind;
import ie.omk.smpp.message.UnbindResp;
import ie.omk.smpp.message.tlv.BadValueTypeException;
import ie.omk.smpp.message.tlv.InvalidSizeForValueException;
import ie.omk.smpp.message.tlv.Tag;
import ie.omk.smpp.version.SMPPVersion;

import java.io.IOException;
import java.net.Socket;
import java.util.Date;

/**
 * Acts as a pooled socket connection and as the observer that the SMPP session calls for incoming
 * packets and events.
 */
public final class SmppConnection extends SocketConnection implements ConnectionObserver
{
    /**
     * Used as the fallback for both the bind TON and the bind NPI when the configured value is -1.
     */
    private static int TON_UNKNOWN = 0;
    
    // Variable required for connection pool management
    private long lastAccessTime;
    /**
     * Set only on a successful bind; isAlive compares it with the pool's property update time to
     * decide when the connection is stale.
     */
    private Date boundTime = null;
    private SmppConnectionManager connectionMgr;
    
    /**
     * Time in milliseconds. It is never below 60000, because the constructor only raises it.
     */
    private int sendEnquireInterval = 60000;
    /**
     * Holds SmppQueuedPacket entries, both those not yet sent and those sent and awaiting a
     * response. Its monitor is the lock and the wait/notify point for every thread in this class.
     */
    private List unackedList = new List();
    /**
     * Null until connect creates it and again after close, so the sender thread must not reach a
     * send before connect has run.
     */
    private SmppSession sConnection = null;

    private String lastError;
    private String debugPrefix;
    private int connectionId;
    private static int nextConnectionId = 0;
    
    /**
     * Reads the configuration and starts the sender thread, which idles on the queue until
     * requests arrive; binding happens later in connect.
     */
    SmppConnection(SocketConnection sconn, SmppConnectionManager mgr)
    {
        super(sconn);
        connectionMgr = mgr;
        // The configured interval is in seconds, so a value of 90 becomes 90000 ms and replaces
        // the 60000 default, while a value of 30 (30000 ms) leaves 60000 in place.
        if( mgr.getSmppProperties().getDataRow().getEnqInterval() * 1000 > sendEnquireInterval )
        {
            sendEnquireInterval = mgr.getSmppProperties().getDataRow().getEnqInterval() * 1000;
        }
        controlSendRate = mgr.getSmppProperties().getDataRow().getNumMsgsPerSec() > 0;
        
        // Overrides the field's default of 10 and limits how many entries insertRequestInQueue
        // lets into the queue.
        maxUnackedCount = SmppMaxUnackedRequestQueue.getInstance().getInt();
        
        synchronized( SmppResponseTimeOutSeconds.getInstance() )
        {
            responseTimeout = SmppResponseTimeOutSeconds.getInstance().getMillis();
            
            // Any changes to the response timeout will not take effect for this connection
            // until it reconnects to the SMSC.
            SmppResponseTimeOutSeconds.getInstance().registerImmutableCached();
        }
        
        // Only this thread writes requests to the session, so requests go out one at a time.
        new CRMThread()
        {
        	@Override
			public void execute()
			{
			    senderThreadRunning = true;
				
				while (!exiting )
				{
					SMPPRequest requestClone = null;
					SmppQueuedPacket request = null;
					synchronized (unackedList)
					{
						while( !exiting )
						{
							// Only the head entry is looked at on each pass; entries that have
							// been sent are moved to the tail, so the head changes as sends
							// happen.
							request = (SmppQueuedPacket) unackedList.getListHead();
							if( request == null || request.isSent() )
							{
							    if( request != null )
							    {
							        long currTime = CRMTime.getCurrentMillis();
							        // A sent entry that passes its discard time without a response
							        // is acknowledged with null, so anyone waiting on it wakes
							        // with no response.
							        if( request.isSent() && currTime > request.getDiscardTime() )
							        {
						                if( Debug.SMPP.isEnabled() )
						                {
						                    Debug.SMPP.println( debugPrefix + " Did not receive a response from the"
						                            + " SMPP server for request: " + request + ", discarding request" );
						                }
						                request.ack(null);
						                unackedList.remove( request );
						                // Removing an entry frees a slot, so this wakes callers
						                // blocked in insertRequestInQueue or
						                // waitToFinishPendingWork.
						                unackedList.notifyAll();
							        }
							    }
							    
								// If there is nothing to send, wait until a request is inserted in queue
								try
								{
									// The timed wait wakes the thread every 30 s even with no new
									// requests, so discard times are still checked.
									unackedList.wait( waitPeriod );
								}
								catch(InterruptedException ex)
								{
								}
							}
							else
							{
								// The queue entry keeps the send state; the packet goes out as
								// it is.
                                requestClone = (SMPPRequest) request.getPacket();
								// The send happens outside the lock below, so that packetReceived
								// and new inserts are not blocked while the network call runs.
								unackedList.moveToTail(request);
								break;
							}
						}
					}

					if( exiting )
					{
						break;
					}
					
					try
					{
						// There is one request pending, try to send it
						if( requestClone instanceof Unbind )
						{
						    // In synchronous mode the unbind response comes back here, and is
						    // matched like the responses of the other requests.
						    SMPPResponse unbindResp = sConnection.unbind( (Unbind) requestClone );
						    if( unbindResp != null )
						    {
						        packetReceived( null, unbindResp );
						    }
						}
						else
						{
						    // In async mode the response comes later through the session observer,
						    // which calls packetReceived; in sync mode sendRequest returns it
						    // directly.
						    if (isSmppAsyncMode()) {
						        sConnection.sendRequest(requestClone);
						    } else {
					            packetReceived( null,
					                    sConnection.sendRequest( requestClone ) );
						    }
						}
						
			            if( Debug.SSVV.isEnabled() )
			            {
			                Debug.SSVV.println( debugPrefix + "Sent request "
			                        + requestClone + " at " + CRMTime.getCurrentDate() );
			            }
			            
			            // The queue entry is marked sent and given its discard time, because the
			            // entry is what stays in the queue and is matched by packetReceived.
			            request.markAsSent();
			            // For example, with a responseTimeout of 30000 an entry sent at time T is
			            // discarded by the loop above once the clock passes T + 30000.
			            request.setDiscardTime( CRMTime.getCurrentMillis() + responseTimeout );
					}
					catch( IOException x )
					{
						lastError = "IOException in SMPP receiver thread " + x.getMessage();
						// The unbind is forced here because a queued Unbind could only be sent by
						// this same thread, which is about to exit.
						close(true);
						break;
					}
					catch( NotBoundException e)
					{
						lastError = "NotBoundException in SMPP receiver thread " + e.getMessage();
						close(true);
						break;
					}
					catch( RuntimeException e )
					{
						lastError = "RuntimeException in SMPP sender thread " + e.getMessage();
						close(true);
						break;
					}
					
					// Each send pushes back the enquire thread's idle timer, so enquire_link is
					// sent only after a quiet period.
					updateLastAccessTime();
					
					if( controlSendRate )
					{
						pcSmsSendRate.incrementValue();
					}
				}
				
				if( Debug.SMPP.isEnabled() )
				{
					Debug.SMPP.println( debugPrefix + " SMPP Sender thread exited" );
				}
				
			}
        }.start();
    }
    
    /**
     * Returns SUCCESS (0) when the bind status is 0 and SMPP_TEMPORARY_CONNECTION_ERROR otherwise.
     * On any failure the finally block releases the connection, which also closes it and stops the
     * sender thread.
     */
    int connect()
    {
        messagesSentOk   = 0;
        messagesFailed   = 0;
        int result = -1;
        try
        {
            Socket sock = getSocket();
            connectionId = getNextConnectionId();
    		debugPrefix = sock.getInetAddress().getHostAddress()
    							+ "-" + connectionId + ": ";

    		// The socket read timeout is the larger of 300000 ms and the response timeout, so
    		// reads never time out before a response is due.
    		long socketTimeout = defaultSocketTimeout;
    		if( responseTimeout > socketTimeout )
    		{
    			socketTimeout = responseTimeout;
    		}
    		
    		sock.setSoTimeout( (int) socketTimeout );
    		
    		// Create the SMPP connection object
    		sConnection = new SmppSession( sock, isSmppAsyncMode() );

    		sConnection.autoAckLink(true);
   
    		SmppHostPort target = connectionMgr.getSmppProperties();
    		
            int bindTON = target.getBindTON();
            // -1 is the unset value for both TON and NPI; either one falls back to 0.
            if (bindTON == -1)
            {
                bindTON = TON_UNKNOWN;
            }

            int bindNPI = target.getBindNPI();
            if (bindNPI == -1)
            {
                bindNPI = TON_UNKNOWN;
            }
    		
            Debug.SMPP.println( "Binding to the SMSC.." );
            sConnection.setInterfaceVersion( SMPPVersion.getVersion(target.getDataRow().getSmppVersion()) );
    		BindResp resp = sConnection.bind( 1,
    				target.getLoginName(),
    				target.getPassword(),
    				target.getDataRow().getSystemType(),
    				bindTON, bindNPI,
    				"" );

    		// Holds the raw bind status for a moment; any nonzero status is replaced by
    		// SMPP_TEMPORARY_CONNECTION_ERROR below.
    		result = resp.getCommandStatus();
			if (resp.getCommandStatus() == 0)
			{
				if( Debug.SMPP.isEnabled() )
				{
					Debug.SMPP.println( "Bound to SMSC : " + debugPrefix );
				}
				
				boundTime = new Date( CRMTime.getCurrentMillis() );
				updateLastAccessTime();
				
				// The observer is registered only after a good bind, so packetReceived and update
				// start arriving from this point.
				sConnection.addObserver( this );
				
				// The counter is created here and not in the constructor, so pcSmsSendRate is set
				// only once a bind succeeds with a positive rate.
				if( target.getDataRow().getNumMsgsPerSec() > 0 )
				{
					controlSendRate = true;
					pcSmsSendRate = new SmppSendRateCounter(
							CounterDefinitionConstants.SMPP_MESSAGES_SEND_RATE,
							target.getDataRow().getNumMsgsPerSec() );
				}
				
				// The enquire thread starts only after a successful bind; close interrupts it.
				enquireThread = new EnquireThread();
				enquireThread.start();
			}
			else
			{
				result = SMPP_TEMPORARY_CONNECTION_ERROR;
				lastError = "Bind Failed, error code = " + resp.getCommandStatus();
			}
    	}
    	catch( SMPPRuntimeException ex )
    	{
    		result = SMPP_TEMPORARY_CONNECTION_ERROR;
			lastError = "SMPP bind failed " + ex.getMessage() ;
			return result;
    	}
    	catch( IOException ex )
    	{
    		result = SMPP_TEMPORARY_CONNECTION_ERROR;
			lastError =  "SMPP Bind failed " + ex.getMessage();
			return result;
    	}
    	catch( Exception ex )
    	{
    		result = SMPP_TEMPORARY_CONNECTION_ERROR;
			lastError = "SMPP Bind failed " + ex.getMessage();
			return result;
    	}
        finally
        {
        	// This also runs for the exception paths, whose return values are already set, so
        	// every failed bind releases the connection.
        	if( result != SUCCESS )
        	{
        		String error = debugPrefix + lastError;
        		Debug.SMPP.println( error );
        		releaseConnection( new Exception( "Bind Failed - " + error ) );
        	}
        }

        return result;
    }
    
    
    /**
     * Async is the default: only a present sysparam that reads true selects synchronous sending.
     */
    private boolean isSmppAsyncMode() {
        SmppEnableSendSync smppEnableSendSync = SmppEnableSendSync.getInstance();
        // synchronous sending enabled means not async
        if ((smppEnableSendSync != null) && (smppEnableSendSync.getBoolean())) {
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Serves both as the observer callback and as the sync-mode path from the sender thread, where
     * the connection argument is null.
     */
    public void packetReceived(ie.omk.smpp.Connection myConnection, SMPPPacket request )
    {
        if( Debug.SMPPV.isEnabled() )
        {
            Debug.SMPPV.println("Packet received: " + request.toString());
        }

        if( request instanceof SMPPResponse )
        {
            synchronized(unackedList)
            {
                SmppQueuedPacket orig = null;
            
                // The queue finds the pending entry that matches this response; a response with no
                // matching entry, such as one for an entry already discarded after a timeout, is
                // only logged.
                orig = (SmppQueuedPacket) unackedList.getQualified(request);
                if( orig != null )
                {
                    orig.ack( (SMPPResponse) request );
                    unackedList.remove(orig);
                    unackedList.notifyAll();
                }
                else
                {
                    if( Debug.SS.isEnabled() )
                    {
                        Debug.SS.println( toString() + " ignoring acknowledgement " + request );
                    }
                }
            }
        }
        else if( request instanceof Unbind )
        {
        	if( Debug.SS.isEnabled() )
        	{
        		Debug.SS.println( debugPrefix + " Received an unbind request from SMSC" );
        	}
            
            // The unbind response is sent back before release, and the connection is released even
            // if that reply fails.
            try
            {
            	sConnection.unbind( new UnbindResp( (Unbind) request ) );
            }
            catch( Exception e )
            {
            	Debug.SS.printException( e, "Error in UNBIND" );
            }
            finally
            {
				releaseConnection( new Throwable( "SMSC has requested an UNBIND" ) );
            }
        }
        else
        {
            // Any other non-response packet is dropped here.
            if( Debug.SS.isEnabled() )
            {
                Debug.SS.println( toString() + " ignoring SMPP Packet " + request );
            }
        }
    }

    public void update(ie.omk.smpp.Connection c, SMPPEvent ev)
    {
        switch (ev.getType())
        {
        	// Event type 3 is treated as a receiver exit; every other event type is ignored.
        	case 3: // receiver exit
        		receiverExit(c, (ReceiverExitEvent) ev);
        		break;
        	default:
	            // no impl yet
	            break;
        }
    }
    
    /**
     * Builds one PDU for one chunk of a message and queues it, returning the queue entry that the
     * caller waits on for the response. Parameter errors become InvalidMsgParameterException, and
     * other failures become MessageTemporaryException or close the connection.
     */
    public SmppQueuedPacket sendMessageAsynchronously(SmppMessage message, byte msg_id, byte partIDX, byte len, byte[] messageChunkBytes, int split_type) throws InvalidMsgParameterException, MessageTemporaryException
    {
    	SMPPResponse response = null;
    	boolean closeConnection = false;
    	boolean isInvalidParam = false;
    	Exception ex = null;
    	CRMTime.getCurrentMillis();
    	
    	try
    	{
    	    SMPPRequest sm = null;
    	    
    	    // Message mode 2 builds a DataSM, and any other mode builds a SubmitSM.
    	    if( message.getSmppMsgMode() == 2 )
            {
                sm = (DataSM) sConnection.newInstance( 259 );
            }
            else
            {
                sm = (SubmitSM) sConnection.newInstance( 4 );
            }
            
            // setup the UDH information
            byte[] final_bytes = messageChunkBytes;
            
            int esm_class_mask = 0;
            
            // Segment data is added only when there is more than one part; with the SIMPLE split
            // type the chunk is sent unchanged.
            if( len > 1 ) {
                if( split_type == SmppAdvancedPage.SMPP_SPLIT_TYPE_UDH.intValue()) {
                    // Puts a 6-byte concatenation header in front of the chunk: length 5, element
                    // 0, element length 3, then the reference, the total and the 1-based part
                    // number. For example, part index 0 of 3 with a 140-byte chunk gives 146 bytes
                    // ending the header with len 3 and part 1.
                    final_bytes = new byte[ 6 + messageChunkBytes.length ];
                    System.arraycopy( messageChunkBytes, 0, final_bytes, 6, messageChunkBytes.length );
                    final_bytes[0] = 5;
                    final_bytes[1] = 0;
                    final_bytes[2] = 3;
                    final_bytes[3] = msg_id;
                    final_bytes[4] = len;
                    final_bytes[5] = (byte) ( partIDX + 1 );
                    // esm_class bit 0x40 (64) tells the SMSC that the short message starts with a
                    // user data header.
                    esm_class_mask = 64;
                }
                else if( split_type == SmppAdvancedPage.SMPP_SPLIT_TYPE_TLV.intValue()) {
                    // The TLV split carries the same reference, total and 1-based sequence number
                    // as optional parameters, and the payload stays unchanged.
                    sm.setOptionalParameter( Tag.SAR_TOTAL_SEGMENTS, new Integer( len ) );
                    sm.setOptionalParameter( Tag.SAR_SEGMENT_SEQNUM, new Integer( 1 + partIDX ) );
                    sm.setOptionalParameter( Tag.SAR_MSG_REF_NUM, new Integer( msg_id ) );
                }
                else if( split_type == SmppAdvancedPage.SMPP_SPLIT_TYPE_SIMPLE.intValue()) {
                    
                }
            }
		    
            message.fillOutSubmitPDU(sm, connectionMgr, final_bytes, esm_class_mask);
            // This can block while the queue is full, and it throws ConnectionClosingException
            // once the connection is exiting.
            return insertRequestInQueue(sm, false);
    	}
        catch( BadCommandIDException e )
        {
        	closeConnection = true;
    	    ex = e;
        }
    	catch( IOException e )
    	{
            closeConnection = true;
    		ex = e;
    	}
    	catch( SMPPRuntimeException e )
    	{
    	    isInvalidParam = true;
    	    ex = e;
    	}
        catch( BadValueTypeException e )
        {
            isInvalidParam = true;
            ex = e;
        }
        catch( InvalidSizeForValueException e )
        {
            isInvalidParam = true;
            ex = e;
        }
        catch( Exception e )
        {
        	// A ConnectionClosingException from the queue insert ends up here, so the caller sees
        	// it as a MessageTemporaryException.
        	ex = e;
        }
        finally
        {
    		if( ex != null )
    		{
    		    lastError = ex.toString() + " - submit";
    			
    			if( Debug.SMPP.isEnabled() )
    	        {
    	            Debug.SMPP.println( debugPrefix + lastError );
    	        }
    			if( Debug.SMPPV.isEnabled() )
    			{
    				Debug.SMPPV.println( debugPrefix + Util.getStackTrace(ex) );
    			}
    			
    			// Session-level failures close the connection; the method then returns null and
    			// throws nothing.
    			if( closeConnection )
    			{
    				if (! (ex instanceof ConnectionClosingException)  )
    					close();
    			}
    			else if( isInvalidParam )
    			{
    				String errorMsg = message.toString() + ": error = " + ex.getMessage();
    			    throw new InvalidMsgParameterException( errorMsg );
    			}
    			else
    			{
    				String errorMsg = message.toString() + ": error = " + ex.getMessage();
                    throw new MessageTemporaryException( errorMsg );
    			}
    		}
        }
        
        // Reached only after the close path in the finally block.
        return null;
    }
    
    /**
     * Sends enquire_link through the same queue as messages and blocks for its response. It
     * returns the response's command status, or -1 when no response comes or the connection is
     * already closing.
     */
    public int checkLink() 
    {
        boolean closeConnection = false;
        SMPPResponse response = null;
        
        try
        {
        	EnquireLink sm = (EnquireLink) sConnection.newInstance( 21 );
            SmppQueuedPacket queued = insertRequestInQueue(sm, false);
        	
            // The wait ends with null if the sender thread discards the entry after the response
            // timeout or if close empties the queue.
            response = queued.waitForResponse();
            
            if( response != null )
            {
            	return response.getCommandStatus();
            }
            else
            {
            	lastError = "Did not receive response for enquire_link command";
            	
            	// When the connection is already exiting, a null response is expected, so no
            	// second close or warning follows.
            	if (!exiting)
            		closeConnection = true;
            }
            
        }
        catch( BadCommandIDException e )
        {
            lastError = e.toString() + " - " + "enquire_link";
            closeConnection = true;
        }
        catch (ConnectionClosingException cce)
        {
        	// The connection is already closing, so the enquire_link
        	// could not be queued.
        	lastError = cce.getMessage();
            Debug.SMPP.println( debugPrefix + lastError );
            
            // The connection is already shutting down, so it is neither closed again nor reported.
            return -1;
        }
        finally
        {
        	if( closeConnection )
        	{
        	    String errorMsg = debugPrefix + "Closing connection - " + lastError;
        		Debug.SMPP.println( errorMsg );
        		new CRMError( ErrorTypes.SMPP_CONNECTION_FAILURE, errorMsg ).escalateWarning();
        	
        		close();
        	}
        }
        
        // Reached only when no response was obtained, so in practice this yields -1.
        return (response != null) ? response.getCommandStatus() : -1;
    }
    
    public String getLastError()
    {
        return lastError;
    }
    
    public String getErrorRecipient()
    {
        return "";
    }

    public void finalize()
    {
    	close();
    }

    public void close()
    {
    	close(false);
    }
    
    /**
     * Synchronized on this connection. A normal close queues an Unbind and waits for it, and a
     * forced one skips straight to force_unbind; either way the finally block stops the threads,
     * empties the queue and drops the session.
     */
    private synchronized void close(boolean forceUnbind)
    {
    	try
    	{
	        if( sConnection != null )
	        {
	        	try
	        	{
		            // Unbinding is attempted only when the session reports state 2; in any other
		            // state the code goes straight to cleanup.
		            if( sConnection.getState() == 2 )
		            {
		                SMPPResponse response = null;
		                
		                if( forceUnbind == false )
		                {
    		                if( Debug.SMPP.isEnabled() )
    		                {
    		                    Debug.SMPP.println( debugPrefix + " - Unbinding from the SMSC" );
    		                }
    		                
    		    			Unbind u = (Unbind) sConnection.newInstance( 6 );
    		    			// Passing true skips the queue-full limit, so the Unbind can be queued
    		    			// even while the queue is at maxUnackedCount.
    		    			SmppQueuedPacket queued = insertRequestInQueue(u, true);
                            
    		    			/*
    		    			 * Wait for the response timeout plus 60 secs and proceed;
    		    			 * we cannot wait on the response forever.
    		    			 */
    		                long waitTimeout = responseTimeout + 60000;
    		    			// For example, a 30000 ms response timeout gives a wait of 90000 ms
    		    			// before the unbind is forced.
    		    			response =  queued.waitForResponse( waitTimeout );
		                }
                            
		    			/*
		    			 * If we receive no response, we can force the unbind.
		    			 */
		    			if( response == null )
		    			{
		                    if( Debug.SMPP.isEnabled() )
		                    {
		                        Debug.SMPP.println( debugPrefix + "calling for a forced unbind" );
		                    }
		                    
		    				sConnection.force_unbind();
		    			}
		            }
	        	}
	        	catch( Exception e )
	        	{
	        	    lastError = e.getMessage();
	            	Debug.SMPP.println( debugPrefix + lastError );
	        	}
	        }
        }
        finally
        {
        	// set exiting to ensure the threads exit. The sender/receiver threads
    		// could have exited due to error even before the application call
    		// close.
        	exiting = true;
        
        	// Wakes the enquire thread from its sleep so it sees exiting and ends.
        	if( enquireThread != null )
        	{
        		enquireThread.interrupt();
        	}
        	
        	// Acknowledges every entry still queued with null, so callers blocked in
        	// waitForResponse or insertRequestInQueue return.
        	cleanupQueue();
        	
	        if( sConnection != null )
	        {
	        	try
	        	{
		            sConnection.closeLink();
	        	}
	        	catch( Exception e )
	        	{
	        		// Ignore failures while closing the link.
	        	}
	        	finally
	        	{
	        		sConnection = null;
	        	}
	        }
        }
    }
    
    /**
     * Returns false when there is no socket, or when the pool's properties changed after this
     * connection bound. In the second case it first blocks until the queue is empty, so pending
     * requests finish on the old settings.
     */
    public boolean isAlive()
    {
        if( getSocket() == null )
        {
            return false;
        }
        
        SmppConnectionPool pool = (SmppConnectionPool) getConnectionPool();
        
        if( boundTime.before(  pool.getPropertyUpdateTime() ) )
        {
        	waitToFinishPendingWork();
        	
            if( Debug.SMPP.isEnabled() )
            {
                Debug.SMPP.println( debugPrefix + " - Connection property has been updated, so releasing connection." );
            }
            
            return false;
        }
        
        return true;
    }
    
    /**
     * Waits with no time limit, relying on the notifyAll calls from responses, discards and
     * cleanupQueue to see the queue shrink to zero.
     */
    private void waitToFinishPendingWork()
    {
    	synchronized(unackedList)
    	{
			while( unackedList.itemCount() > 0 )
			{
		        if( Debug.SMPP.isEnabled() )
		        {
		            Debug.SMPP.println( debugPrefix + "SMPP sending queue is not empty "
		                                    + unackedList.itemCount() + " waiting to release the connection" );
		        }
		        
				try
				{
					unackedList.wait();
				}
				catch( InterruptedException ex )
				{
					
				}
			}
    	}
    }
    
    private void updateLastAccessTime()
    {
    	lastAccessTime = CRMTime.getCurrentMillis();
    }
    
    public long getLastAccessTime()
    {
    	return lastAccessTime;
    }
    
    public void yieldConnection()
    {
    	synchronized(this)
		{
            super.yieldConnection();
		}
    }

    /**
     * During pool shutdown it first drains the queue, then closes, then hands the connection back
     * to the base class under this object's lock.
     */
    public void releaseConnection(Throwable e)
    {
    	if( getConnectionPool() != null && getConnectionPool().isShutdownInProgress() )
    	{
			waitToFinishPendingWork();
    	}
    	
		// Close before taking the lock on this connection
		close();
    	synchronized(this)
    	{
            super.releaseConnection(e);
    	}
    }
    
    /**
     * Reason 2 is the one treated as an exception, and reason 1 adds a bind-timeout note. Every
     * reason ends in releasing the connection, because the session can no longer receive.
     */
    private void receiverExit(ie.omk.smpp.Connection myConnection, ReceiverExitEvent ev)
    {
        if( ev.getReason() != 2 )
        {
            if( ev.getReason() == 1 && Debug.SMPP.isEnabled() )
            {
                Debug.SMPP.println( debugPrefix + " - Bind timed out waiting for response." );
            }
            Debug.SMPP.println( debugPrefix + " - Receiver thread has exited normally." );
        }
        else
        {
            Throwable t = ev.getException();
            if( Debug.SMPP.isEnabled() )
            {
                Debug.SMPP.println( debugPrefix + " - Receiver thread died due to exception:" );
                Debug.SMPP.println( debugPrefix + " - Exception: " + t.getMessage() );
            }
        }
        
        releaseConnection( ev.getException() );
    }
    
    public SmppConnectionManager getConnectionMgr()
    {
        return connectionMgr;
    }
    
    
    /**
     * The message is built when the exception is created, so it carries the debug prefix current
     * at that moment followed by the given text.
     */
    class ConnectionClosingException extends Exception
    {
        String msg = debugPrefix + "Connection is closing.";
    	public ConnectionClosingException(String errorMsg)
        {
    	    msg += " " + errorMsg;
        }
    	
    	public String getMessage()
        {
			return msg;
        }
    }

    public class InvalidMsgParameterException extends Exception
    {
        String msg = debugPrefix + "Invalid parameters. ";
        public InvalidMsgParameterException(String errorMsg)
        {
            msg += " " + errorMsg;
        }

        public String getMessage()
        {
            return msg;
        }
    }
    
    public class MessageTemporaryException extends Exception
    {
        String msg = debugPrefix + " Caught a temporary exception: ";
        public MessageTemporaryException(String errorMsg)
        {
            msg += " " + errorMsg;
        }

        public String getMessage()
        {
            return msg;
        }
    }
    
    /**
     * Adds a request to the shared queue and wakes the sender thread. Normal callers block while
     * the queue holds maxUnackedCount or more entries; with a limit of 10, an 11th caller waits
     * until a response or a discard removes an entry.
     */
    private SmppQueuedPacket insertRequestInQueue( SMPPRequest request, boolean ignoreUnackedCount )
    	    throws ConnectionClosingException
    {
    	synchronized(unackedList)
    	{
    	    if( !ignoreUnackedCount )
    	    {
    	        long wait_start = System.currentTimeMillis();
    	        // The loop also ends on exiting, so blocked callers leave once close runs and then
    	        // get the exception below.
    	        while( (!exiting) && (unackedList.itemCount() >= maxUnackedCount) )
    	        {
                    if( Debug.SMPP.isEnabled() )
                    {
                        Debug.SMPP.println( debugPrefix + "SMPP unacked queue is full "
                                                + unackedList.itemCount() );
                    }
    	            
    	            try
    	            {
    	                unackedList.wait();
    	            }
    	            catch( InterruptedException ex )
    	            {
    	                
    	            }
    	        }
    	        long wait_end = System.currentTimeMillis();
    	        long wait_elapsed = wait_end - wait_start;
    	        // A wait longer than one second is logged as a hint that the queue limit is too
    	        // small.
    	        if( wait_elapsed > 1000 && Debug.SMPPV.isEnabled() )
    	        {
                    Debug.SMPPV.println( "Waited " + Long.toString(wait_elapsed) +
                        " for queue slot. Increase unacked request queue size?" );
    	        }
    	    }
    	    
    	    if( exiting )
    	    {
    	        throw new ConnectionClosingException( "Cannot insert request " + 
    	                request.toString() + " into queue" );
    	    }
    	    else
    	    {
                SmppQueuedPacket queued = new SmppQueuedPacket( request );
                unackedList.insert( queued );
                // Wakes the sender thread out of its timed wait so the new entry goes out at once.
                unackedList.notifyAll();
                return queued;
    	    }
    	}

    }
    
    /**
     * Removing entries from the head and acknowledging each with null leaves the queue empty. The
     * final notifyAll releases inserters, which then see exiting, and drain waiters, which then
     * see zero entries.
     */
    private void cleanupQueue()
    {
    	synchronized(unackedList)
    	{
    		while( unackedList.itemCount() > 0 )
    		{
    			SmppQueuedPacket request = (SmppQueuedPacket) unackedList.removeHead();

    			// Acknowledge with null so any caller waiting
    			// for this request receives no response.
    			request.ack(null);
    		}
    		unackedList.notifyAll();
    	}
    }

    /**
     * Shared across all connections; the first id handed out is 1.
     */
    private static synchronized int getNextConnectionId()
    {
    	return ++nextConnectionId;
    }
    
    EnquireThread enquireThread = null;
    /**
     * Keeps the link alive by sending enquire_link only after the connection has been idle for the
     * interval.
     */
    class EnquireThread extends CRMThread
    {
    	public void execute()
    	{
    		/*
    		 * Send enquire_link slightly before the configured interval elapses.
    		 */
    		long temp_interval = sendEnquireInterval - 2000;
    		while(!exiting)
    		{
    		    // lastAccessTime is updated by every send in the sender thread, so ordinary
    		    // traffic postpones the check.
    		    long millisFromLastSent = CRMTime.getCurrentMillis() - getLastAccessTime();
    			if( millisFromLastSent >= temp_interval )
    			{
    				checkLink();
    			}
    			else
    			{   
    				// Sleep until the next enquire_link is due
    				long delay = temp_interval - millisFromLastSent;
    				// Sleeps only for the rest of the interval, and an interrupt from close cuts
    				// the sleep short so the loop can see exiting.
    				if( delay > 0 )
    				{
	    				try { Thread.sleep(delay); } catch(InterruptedException ex) {}
    				}
    			}
    		}
    		Debug.SMPP.println( debugPrefix + "Exiting the thread responsible for sending enquire_link" );
    	}
    }

    private boolean senderThreadRunning = false;
    // The property is to set the default timeout on the socket read.
    private int defaultSocketTimeout = 300000;
    
    private int messagesSentOk;
    private int messagesFailed;
    /**
     * The default is replaced in the constructor by the configured queue limit.
     */
    private int maxUnackedCount = 10;
    /**
     * Once set by close it is never cleared, so a closed instance cannot queue or send again.
     */
    private boolean exiting = false;
    
    public static final int SUCCESS = 0;
    
    public static final int SMPP_PERMANENT_CONNECTION_ERROR = 1;
    public static final int SMPP_TEMPORARY_CONNECTION_ERROR = 2;
    public static final int SMPP_PERMANENT_MESSAGE_ERROR = 3;
    public static final int SMPP_TEMPORARY_MESSAGE_ERROR = 4;
    public static final int SMPP_SEMIPERMANENT_MESSAGE_ERROR = 5;
    
    /**
     * Milliseconds. It is fixed when the connection is built and used both for discard times and
     * for the socket timeout.
     */
    private long responseTimeout = 0;
    
    private Counter pcSmsSendRate = null;
    private boolean controlSendRate = false;
    /**
     * The longest the sender thread sleeps between checks of the queue head, in milliseconds.
     */
    static private int waitPeriod = 30000;
}
