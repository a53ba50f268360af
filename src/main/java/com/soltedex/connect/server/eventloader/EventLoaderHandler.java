/*
 * Parses XML message content into requests and either answers a status request or saves all event
 * requests in one database transaction. Two static semaphores, sized on the first construction
 * from MaxParsingThread and MaxSavingThread, cap how many threads parse and how many save at once.
 * handle serves the SMTP path; handleRequest processes every request through process(tm) and
 * returns the last response. Both make at most 5 commit attempts, roll back and rethrow on save or
 * subscription errors, and throw KcXmlSaveException when no attempt commits.
 */
package com.soltedex.connect.server.eventloader;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.Semaphore;
import com.soltedex.connect.common.net.xml.KcXmlException;
import com.soltedex.connect.common.net.xml.KcXmlRequest;
import com.soltedex.connect.common.net.xml.KcXmlResponse;
import com.soltedex.connect.common.net.xml.KcXmlSaveException;
import com.soltedex.connect.common.net.xml.event.KcEventRequest;
import com.soltedex.connect.common.net.xml.event.KcStatusRequest;
import com.soltedex.connect.common.net.xml.event.KcXmlEventParser;
import com.soltedex.connect.common.net.xml.event.KcXmlSimpleResponse;
import com.soltedex.connect.common.subscriptions.SubscriptionMgrException;
import com.soltedex.connect.common.sysparam.eventloader.MaxParsingThread;
import com.soltedex.connect.common.sysparam.eventloader.MaxSavingThread;

/**
* This class receives XML message content, parses it into event or status
* requests and deals with them.
* <p>In this class, Event Message and Status Message can be saved in database.
* A KcXmlResponse may be generated, which can be returned as part of the
* SMTP response.
*/
final class EventLoaderHandler extends CRMObject
{
    /**
     * Volatile so the double-checked creation in the constructor is published; saveSema is
     * assigned before parseSema, so a thread that sees parseSema non-null also sees saveSema.
     */
    private static volatile Semaphore parseSema;
    private static Semaphore saveSema;

    EventLoaderHandler()
    {
        if (parseSema == null)
        {
            synchronized (EventLoaderHandler.class)
            {
                if (parseSema == null)
                {
                    // Registering before reading fixes both sizes at their values on first
                    // construction; later changes do not resize the semaphores.
                    MaxParsingThread.getInstance().registerImmutableCached();
                    int parseSize = MaxParsingThread.getInstance().getInt();

                    MaxSavingThread.getInstance().registerImmutableCached();
                    int saveSize = MaxSavingThread.getInstance()
                                                  .getInt();

                    saveSema = new Semaphore(saveSize);
                    parseSema = new Semaphore(parseSize);
                }
            }
        }
    }

    /**
     * Extract XML formatted request object(s) from content and process them. If
     * a StatusRequest is present, it effectively becomes the only request
     * processed. Otherwise, the EventRequest(s) will be saved in database.
     *
     * @param content XML formatted string
     * @throws KcXmlException
     * @throws SubscriptionMgrException
     * @return a response if any StatusRequest is found or the interaction is
     *         paused, otherwise null.
     */
    public KcXmlResponse handle(String content)
        throws KcXmlException, SubscriptionMgrException
    {
        // wait for the parsing thread
        long time1 = CRMTime.getCurrentMillis();
        // Blocks while MaxParsingThread parses are already running.
        parseSema.acquire();
        Debug.ELVV.println("EL_Timer: EventLoaderHandler acquired parseSema in (millis) " +
                    (CRMTime.getCurrentMillis() - time1) +
                    " .current thread is " + Thread.currentThread().getName());

        KcXmlEventParser parser = null;
        try
        {
            parser = new KcXmlEventParser(); // heavy weight class
            parser.parseContent(content);
        }
        finally
        {
            // Released in finally, so a parse exception frees the permit and propagates before the
            // parser is used.
            parseSema.release();
        }

        VArray requests = parser.getRequests();
        // Dropping the heavy parser lets it be collected while this thread waits on saveSema.
        parser = null;

        time1 = CRMTime.getCurrentMillis();

        // The first KcStatusRequest found is processed and its response returned; any other
        // requests are not saved and saveSema is never taken.
        for (int i = 0; i < requests.size(); i++)
        {
            KcXmlRequest request = (KcXmlRequest) requests.elementAt(i);
            if (request instanceof KcStatusRequest)
            {
                return request.process();
            }
        }

        // wait for the saving thread
        saveSema.acquire();

        Debug.ELVV.println("EL_Timer: EventLoaderHandler acquired saveSema in (millis) " +
                    (CRMTime.getCurrentMillis() - time1) +
                    ". current thread is " + Thread.currentThread().getName());

        boolean isPaused = false;
        try
        {
            TransactionManager tm = null;
            boolean saved = false;
            int retry = 5;
            
            // retry-- > 0 tests 5, 4, 3, 2, 1, giving at most 5 attempts, each with a fresh
            // transaction manager.
            while( !saved && retry-- > 0 )
            {
                try
                {
                    tm = Database.getDB().getTransactionManager();
                
                    for (int i = 0; i < requests.size(); i++)
                    {
                        // Every request is assumed to be a KcEventRequest here, since any status
                        // request returned earlier.
                        KcEventRequest request = (KcEventRequest) requests.elementAt(i);
                        time1 = CRMTime.getCurrentMillis();
                        request.save(tm);
                
                        Debug.ELVV.println("EL_Timer: EventLoaderHandler saved (not commited) KcEventRequest in database in (millis) " +
                                    (CRMTime.getCurrentMillis() - time1));
                
                        // isPaused makes the method return a warning response instead of null.
                        if (request.isInteractionPaused)
                            isPaused = true;
                    }
                    
                    time1 = CRMTime.getCurrentMillis();
                    
                    // A false commit leaves saved unset, so the loop saves every request again in
                    // a new transaction.
                    if( tm.commit() )
                    {
                        // commit is complete, we are done!
                        saved = true;
                        Debug.ELVV.println("EL_Timer: EventLoaderHandler commits KcEventRequest in database in (millis) " +
                                    (CRMTime.getCurrentMillis() - time1));
                    }
                }
                catch (KcXmlSaveException kcxse)
                {
                    // Save and subscription failures roll back and propagate immediately; only a
                    // false commit leads to another attempt.
                    tm.rollback();
                    throw kcxse;
                }
                catch (SubscriptionMgrException smex)
                {
                    tm.rollback();
                    throw smex;
                }
                finally
                {
                    if( null != tm )
                    {
                        // Runs after every attempt, whether it committed, failed to commit or
                        // threw.
                        tm.close();
                    }
                }
            }
            
            // Reached after 5 failed commits; the caller turns the exception into a rejected
            // message.
            if( !saved )
            {
                // we retried, but we were unsuccessful
                throw new KcXmlSaveException("Temporary saving failure, please try later");
            }
        }
        finally
        {
            // Released even when saving throws, so a failing message cannot hold a save permit.
            saveSema.release();
        }

        if(isPaused)
        {
            return new KcXmlSimpleResponse("Message Accepted. Warning! Interaction is paused.");
        }

        // Null tells EventLoaderServiceRequest to send its default accepted response.
        return null;
    }

    /**
     * Unlike handle, status requests get no special path and no timing is logged; every request
     * runs through process(tm) inside the transaction.
     */
    public KcXmlResponse handleRequest(String content)
        throws KcXmlException, SubscriptionMgrException
    {
        parseSema.acquire();
        KcXmlResponse response = null;
        KcXmlEventParser parser = null;
        try
        {
            parser = new KcXmlEventParser(); // heavy weight class
            parser.parseContent(content);
        }
        finally
        {
            parseSema.release();
        }
        VArray requests = parser.getRequests();
        parser = null;

        saveSema.acquire();
        try
        {
            TransactionManager tm = null;
            boolean saved = false;
            int retry = 5;
            
            while( !saved && retry-- > 0 )
            {
                try
                {
                    tm = Database.getDB().getTransactionManager();
                
                    for (int i = 0; i < requests.size(); i++)
                    {
                        KcXmlRequest request = (KcXmlRequest) requests.elementAt(i);
                        // Each call overwrites response, so only the last request's response is
                        // returned; a retry recomputes them all.
                        response = request.process(tm);
                    }
                    
                    if( tm.commit() )
                    {
                        // commit is complete, we are done!
                        saved = true;
                    }
                }
                catch (KcXmlSaveException kcxse)
                {
                    tm.rollback();
                    throw kcxse;
                }
                catch (SubscriptionMgrException smex)
                {
                    tm.rollback();
                    throw smex;
                }
                finally
                {
                    if( null != tm )
                    {
                        tm.close();
                    }
                }
            }
            
            if( !saved )
            {
                // we retried, but we were unsuccessful
                throw new KcXmlSaveException("Temporary saving failure, please try later");
            }
        }
        finally
        {
            saveSema.release();
        }
        return response;
    }
}
