package com.soltedex.connect.server.receiver;

import com.solritra.common.counter.DurableCounter;
import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.counter.CounterDefinitionConstants;
import com.soltedex.connect.common.counter.TimeCounters;

/**
 * This class has the counters used by the SMPP receiver 
 * 
 * We implement the singleton pattern to make instances of this 
 * class share the same counter objects.
 */
public class SmppReceiverCounters extends CRMObject {

	/**
	 * handle to this single instance of SmppReceiverCounters.
	 */
	private static SmppReceiverCounters	instance = null;

	/**
	 * get a handle of the single instance of this class.
	 */
	public synchronized static SmppReceiverCounters getInstance() {
		// Lazy creation; the method is synchronized so two threads cannot each build an instance
		// and register the counters twice.
		if (instance == null) {
			instance = new SmppReceiverCounters();
		}
		return instance;
	}

	/**
	 * constructor.
	 */
	private SmppReceiverCounters() {
		// Field initializers run before this body, so msgProcessCounter is already built here even
		// though it is declared further down.
		msgProcessCounter.addCounter(CounterDefinitionConstants.SR_MSG_RECEIVED_TOTALS);
		msgProcessCounter.addCounter(CounterDefinitionConstants.SR_MSG_PROCESS_TIME_MIN);
		msgProcessCounter.addCounter(CounterDefinitionConstants.SR_MSG_PROCESS_TIME_MAX);
		msgProcessCounter.addCounter(CounterDefinitionConstants.SR_MSG_PROCESS_TIME_TOTALS);
	}

	/**
	 * These counters are instance fields, so sharing them depends on every caller going through
	 * getInstance; the private constructor enforces that.
	 */
	private DurableCounter permBounceCounter = 
		new DurableCounter(CounterDefinitionConstants.MPSR_REPLIES_PERM_BOUNCE);
	private DurableCounter unsubscribeCounter = 
		new DurableCounter(CounterDefinitionConstants.MPSR_REPLIES_UNSUBSCRIBE);
	private DurableCounter redirectCounter = 
		new DurableCounter(CounterDefinitionConstants.MPSR_REPLIES_REDIRECTED_COUNT);

	private TimeCounters msgProcessCounter = new TimeCounters();

    DurableCounter getPermBounceCounter() {
        return permBounceCounter;
    }

    DurableCounter getUnsubcribeCounter() {
        return unsubscribeCounter;
    }

    DurableCounter getRedirectCounter() {
        return redirectCounter;
    }

    TimeCounters getMsgProcessCounter() {
        return msgProcessCounter;
    }
}
