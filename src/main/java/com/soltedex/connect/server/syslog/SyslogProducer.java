package com.soltedex.connect.server.syslog;

import com.solritra.common.counter.Counter;
import com.solritra.common.counter.CounterSnapshot;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.sys.TimeSliceForHistoricalView;
import com.soltedex.connect.server.lib.CRMThread;
import com.soltedex.connect.server.storage.ProducerStorageManager;
import com.soltedex.connect.server.storage.Storage;

import java.io.IOException;

/**
 * The SyslogProducer obtains instrumentation (counters) and publishes
 * them to storage for consumption by processes that present the data
 * in a manageable form.
 * 
 * - Transfers instrumentation periodically based on the system-level time.
 * 
 * If instrumentation cannot be transferred, this server will log a message
 * and not transfer the instrumentation.
 */

public class SyslogProducer extends CRMThread {
    private static SyslogProducer instance = null;
	private ProducerStorageManager producer = null;

	public SyslogProducer () {
        producer = new ProducerStorageManager("Syslog");
        producer.start();
    }

	/**
	 * Start the producer thread at maximum thread priority.
	 */
	public synchronized static void startSelf() {
	    Debug.kcassert(instance == null);
        instance = new SyslogProducer();
	    // Maximum priority keeps the wakeup close to the slice boundary when other threads are
	    // busy.
	    instance.setPriority(Thread.MAX_PRIORITY);
	    instance.start();
	}

	/**
	 * Continuously check if the current time is a multiple of the cycle time
	 * for historical stats (if it is, then we need to do a transfer of
	 * instrumentation) - most often this will not be true; so we sleep for a
	 * bit
	 * 
	 * HARD ASSUMPTION: time slice is in milliseconds
	 */
	public void execute() {
		// Counters are reset once at startup so the first transfer covers only activity since this
		// thread began.
		Counter.reset();

        // upper bound for a single sleep
		long ms_max_sleep = 30000;

        // loop forever
		while (true) {
            // get time of next wakeup
            long ms_between = TimeSliceForHistoricalView.getInstance().getMillis();

            long ms_current = CRMTime.getCurrentMillis();
            // Sleep aligns to the next multiple of the slice; with a 60000 ms slice at 125000 ms
            // the remainder is 5000 and the sleep 55000, waking at 180000.
            long ms_remainder = ms_current % ms_between;
            long ms_sleep = ms_between - ms_remainder;
            long ms_wakeup_target = ms_current + ms_sleep;

			if (ms_sleep > 0) {
				// Sleeps are capped at 30 seconds so a changed slice length is picked up on the
				// next pass.
				Util.sleepMs (Math.min (ms_sleep, ms_max_sleep));
            }

            // the sleep was cut short by the maximum and the target time
            // has not been reached yet; keep waiting
            if (ms_sleep > ms_max_sleep && CRMTime.getCurrentMillis() < ms_wakeup_target)
                continue;

			Storage storage = null;

			try {
				storage = producer.createStorage();
			} catch (IOException ex) {}

			if (storage == null) {
                Errors.println ("Syslog cannot create storage; won't transfer instrumentation.");
                // Without storage this cycle's snapshots are not sent; the loop waits for the next
                // slice boundary.
                continue;
			}

            // get all counter data (snapshot) since the last counter reset
			VArray persistentCounterSnapshots = Counter.getPreviousCounterSnapshots();

            // add each snapshot to the file
            // counters with values of zero are not added to the file
			for (int i = 0; i < persistentCounterSnapshots.size(); i++) {
				CounterSnapshot snapshot =
					(CounterSnapshot) persistentCounterSnapshots.elementAt(i);

				if (snapshot.getValue() != 0) {
                    if (! storage.addObject(snapshot))
                        break;
                    Debug.HS.println ("Produce Syslog " + snapshot.toString());
				}
			}

            // commit the file
			producer.transfer(storage);
		}
	}
}
