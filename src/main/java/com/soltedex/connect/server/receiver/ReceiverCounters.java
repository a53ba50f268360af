/*
 * Holds one process-wide set of reply counters: six durable counters for bounce, unsubscribe and
 * redirect replies, and a time counter group for message processing. The single instance is
 * created lazily by the synchronized getInstance. Package-private getters hand it out, so every
 * caller shares the same counter objects.
 */
package com.soltedex.connect.server.receiver;

import com.solritra.common.counter.DurableCounter;
import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.counter.CounterDefinitionConstants;
import com.soltedex.connect.common.counter.TimeCounters;

public
class ReceiverCounters extends CRMObject
{ 

    private static ReceiverCounters instance = null;

    /**
     * Synchronized so concurrent first calls cannot create two instances and split the counts
     * between them.
     */
    public static synchronized ReceiverCounters getInstance()
    {
        //
        // Create an instance if not existing.
        //
        if ( instance == null)
        {
            instance = new ReceiverCounters();
        }
        return instance;
    }

    /**
     * Field initializers run before this body, so msgProcessCounter already exists when the four
     * counter definitions are added to it, even though it is declared further down.
     */
    private ReceiverCounters( ) 

    {
        //
        // Add 4 counters required to msgProcessCounter
        // MR_MSG_RECEIVED_TOTALS,
        // MR_MSG_PROCESS_TIME_MIN,
        // MR_MSG_PROCESS_TIME_MAX,
        // MR_MSG_PROCESS_TIME_TOTALS
        //
        msgProcessCounter.addCounter(
            CounterDefinitionConstants.MR_MSG_RECEIVED_TOTALS);
        msgProcessCounter.addCounter(
            CounterDefinitionConstants.MR_MSG_PROCESS_TIME_MIN);
        msgProcessCounter.addCounter(
            CounterDefinitionConstants.MR_MSG_PROCESS_TIME_MAX);
        msgProcessCounter.addCounter(
            CounterDefinitionConstants.MR_MSG_PROCESS_TIME_TOTALS);


    }

    private DurableCounter 	dsnAllBounceCounter = new DurableCounter(
	CounterDefinitionConstants.MPMR_REPLIES_DSN_ALL_BOUNCES);
    private DurableCounter 	dsnFailedBounceCounter = new DurableCounter(
	CounterDefinitionConstants.MPMR_REPLIES_DSN_FAILED_BOUNCE);
    private DurableCounter 	tempBounceCounter   = new DurableCounter(
	CounterDefinitionConstants.MPMR_REPLIES_TEMP_BOUNCE);
    private DurableCounter 	permBounceCounter   = new DurableCounter(
	CounterDefinitionConstants.MPMR_REPLIES_PERM_BOUNCE);
    private DurableCounter 	unsubscribeCounter  = new DurableCounter(
	CounterDefinitionConstants.MPMR_REPLIES_UNSUBSCRIBE);
    private DurableCounter 	redirectCounter     = new DurableCounter(
	CounterDefinitionConstants.MPMR_REPLIES_REDIRECTED_COUNT);
    /**
     * Collects the received total and the minimum, maximum and total processing times registered
     * in the constructor.
     */
    private TimeCounters        msgProcessCounter   = new TimeCounters();

    DurableCounter
    getDSNAllBounceCounter()
    {
	return dsnAllBounceCounter;
    }

    DurableCounter
    getDSNFailedBounceCounter()
    {
	return dsnFailedBounceCounter;
    }

    DurableCounter
    getTempBounceCounter()
    {
	return tempBounceCounter;
    }

    DurableCounter
    getPermBounceCounter()
    {
	return permBounceCounter;
    }

    DurableCounter
    getUnsubcribeCounter()
    {
	return unsubscribeCounter;
    }

    DurableCounter
    getRedirectCounter()
    {
	return redirectCounter;
    }


    TimeCounters
    getMsgProcessCounter()
    {
        return msgProcessCounter;
    }
}
