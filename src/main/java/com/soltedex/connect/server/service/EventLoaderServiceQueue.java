/*
 * A bounded service queue for event loader requests that blocks callers of enqueueSQE while it is
 * full.
 */
package com.soltedex.connect.server.service;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.eventloader.ELEnqueueTimeout;
import com.soltedex.connect.server.eventloader.EventLoaderServiceRequest;
import com.soltedex.connect.server.eventloader.JmsEventLoaderServiceRequest;
import com.soltedex.connect.server.lib.CRMThread;

import java.text.MessageFormat;

/***************************************************************************
 *
 * Service queue for event loader requests. Enqueuing blocks while the
 * queue is full; with a configured timeout, an error is escalated when
 * the queue is still full after waiting.
 *
 ***************************************************************************/
public class EventLoaderServiceQueue extends ServiceQueue {

    /**
     * Read once, when the queue is built. A value of zero or less makes enqueuers wait without
     * limit.
     */
    private long enqueueELTimeOut = ELEnqueueTimeout.getInstance().getSeconds();

    public EventLoaderServiceQueue(int csqeMaxIn) {
        super(csqeMaxIn);
        assertValid();
    }

    public synchronized void enqueueSQE(ServiceQueueElement sqeIn) {
        // A request of any other type only raises a warning; it is still appended below.
        if (!(sqeIn instanceof EventLoaderServiceRequest) &&
                !(sqeIn instanceof JmsEventLoaderServiceRequest)) {
            String errMsg = MessageFormat.format("The ServiceRequest {0} " +
                    "cannot be placed in the EventLoaderServiceQueue.", sqeIn.getClass().getName());
            new CRMError(ErrorTypes.EVENT_REQUEST_REJECTED, errMsg).escalateWarning();
        }

        assertValid();

        // Records the element on the calling thread and, while the thread is blocked, its wait
        // status.
        CRMThread crmthr = CRMThread.current();
        crmthr.updateTargetObject(sqeIn);

        // handle thread blocking on full queue
        long msStart = CRMTime.getCurrentMillis();
        // Checked again after every wake-up, because another enqueuer may take the freed slot
        // first. The loop ends only when there is room.
        while (isQueueFull()) {
            crmthr.updateStatus("Enqueue wait");
            if (enqueueELTimeOut > 0) {
                waitOnThis(enqueueELTimeOut);
                if (isQueueFull()) {
                    // Escalated after each timed wait that ends with the queue still full; if
                    // escalate returns, the loop waits again.
                    new CRMError(ErrorTypes.EVENT_QUEUE_FULL, "Event Listener Queue Full.").escalate();
                }
            } else {
                waitOnThis();
            }
        }
        long msTotal = CRMTime.getCurrentMillis() - msStart;
        // 300000 ms is five minutes; a slower enqueue is logged but still goes through.
        if (msTotal > 300000) {
            Debug.SV.println("Warning: Time elapsed in enqueuing request: " + sqeIn + ": " + msTotal + " msecs");
        }

        listSQE.append(sqeIn);

        assertValid();
    }
}
