/*
 * Throttles SMS sending to a rate given per counter, using a window of SYNC_INTERVAL milliseconds.
 * Counting works as in the mail counter. There are three differences: the window start is the
 * exact current time, the quota is also checked right after a window resets, and the pause uses
 * Thread.sleep with a small margin added. The wait happens while holding this counter's lock, so
 * concurrent senders sharing the counter are serialized through it.
 */
package com.soltedex.connect.common.counter;

import com.solritra.common.counter.Counter;
import com.solritra.common.counter.CounterDefinition;
import com.solritra.common.counter.CounterDump;
import com.solritra.common.counter.DurableCounterDump;
import com.solritra.common.lib.CRMTime;
import com.soltedex.connect.common.lib.Debug;

import java.util.Date;

public class SmppSendRateCounter extends Counter {
   private long totalValue = 0, lastSyncTime;
   private Date currentDate;
   private long syncInterval = 0;
   private int sendRate = 0, smsPerSyncInterval = 0;
   /**
    * SYNC_INTERVAL is public and not final, but it is read only in the constructor. A change
    * affects only counters created afterwards.
    */
   public static int SYNC_INTERVAL = 1000;
   private static int EXTRA_TIME_TO_SLEEP = 10; 

   public SmppSendRateCounter(CounterDefinition counterDefinition, int rate) {
      super(counterDefinition);
      currentDate = CRMTime.getCurrentDate();
      lastSyncTime = CRMTime.getCurrentMillis();

      sendRate = rate;
      syncInterval = SYNC_INTERVAL;
      // The division is integer, and with the default 1000 ms window the quota equals the rate: 25
      // gives 25*1000/1000 = 25 messages per window.
      smsPerSyncInterval = (int) Math.ceil((sendRate * syncInterval) / (1000));
   }

   public long getTotalValue() {
      return totalValue;
   }

   public String toString() {
      return "SMS Total Value = " + totalValue + " for syncInterval "
                          + syncInterval / 1000 + " seconds, from "
                          + CRMTime.getDateString(lastSyncTime);
   }

   public CounterDump getCounterDump() {
      DurableCounterDump rc = new DurableCounterDump(getSnapshot().getCounterDefinition());

      rc.setValue(getSnapshot().getValue());
      rc.setCountStartTime(getSnapshot().getStartTime());
      rc.setTimeElapsed(CRMTime.getCurrentMillis() - getSnapshot().getStartTime());
      rc.setTotalValue(totalValue);
      rc.setStartTimeForTotal(currentDate.getTime());
      return rc;
   }


   public void incrementValue() {
      super.incrementValue();
      synchronized (this) {
         // If the window is still open, the total grows and may trigger a pause. If not, the total
         // restarts at one.
         if (((CRMTime.getCurrentMillis() - lastSyncTime) < syncInterval)) {
            totalValue ++;
            if (totalValue >= smsPerSyncInterval)
               adjustSendRate();
         } else {
            // clean slate
            totalValue = 1;
            lastSyncTime = CRMTime.getCurrentMillis();
            // The quota is checked again after a reset, because a quota of one or less is already
            // met by the first message of a new window.
            if (totalValue >= smsPerSyncInterval)
               adjustSendRate();
         }
      }
   }

   /**
    * Same logic as incrementValue for a batch. A single add whose value meets the quota pauses
    * even in a fresh window.
    */
   public void addValue(long value) {
      super.addValue(value);
      synchronized (this) {
         if (((CRMTime.getCurrentMillis() - lastSyncTime) < syncInterval)) {
            totalValue += value;
            if (totalValue >= smsPerSyncInterval)
               adjustSendRate();
         } else {
            // clean slate
            totalValue = value;
            lastSyncTime = CRMTime.getCurrentMillis();
            if (totalValue >= smsPerSyncInterval)
               adjustSendRate();
         }
      }
   }

   /**
    * A pause is taken only when time is left in the window. For example, 700 ms into a 1000 ms
    * window gives delay 300, which sleeps 310 ms with the extra margin. An interrupt cuts the
    * sleep short; the time actually waited is logged and sending continues.
    */
   private void adjustSendRate() {
      long millisFromLastSync = CRMTime.getCurrentMillis() - lastSyncTime;
      long delay = 0;
      if (totalValue >= smsPerSyncInterval) {
         delay = syncInterval - millisFromLastSync;
         if (delay > 0) {
            try {
               // sleep a little extra to compensate for imprecise sleep timing
               delay += EXTRA_TIME_TO_SLEEP;
               Thread.sleep(delay);
            } catch (InterruptedException e) {
               Debug.SSV.println("Caught an InterruptedException, delayed only by "
                                   + ((CRMTime.getCurrentMillis() - lastSyncTime))
                                   + " millis");
            }
         }
         // The logged delay includes the extra margin, or is zero or negative when the window had
         // already passed.
         Debug.SSV.println("Delayed SMS sending by " + delay + " milli seconds. "
                             + this.toString()
                             + " millis from last synch = "
                             + ((CRMTime.getCurrentMillis() - lastSyncTime)));
      }
   }

   /**
    * Setting the value directly is rejected by an assertion. The window total changes only through
    * incrementValue and addValue.
    */
   public void setValue(long value) {
      Debug.kcassert(false); // not supported for SmppSendRateCounter 
   }
}
