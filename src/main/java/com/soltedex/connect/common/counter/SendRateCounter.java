/*
 * Counts mails sent and throttles the sender at the same time. Each increment or add updates the
 * inherited counter and also a running total for the current sync window. Once that total reaches
 * the quota for the window, the calling thread is held in Util.sleepMs for the rest of the window.
 * The hourly rate and the window length are read once, in the constructor. All window state is
 * changed inside synchronized blocks on this counter, and the pause happens inside the lock, so
 * other senders using the same counter wait behind a paused one.
 */
package com.soltedex.connect.common.counter;

import com.solritra.common.counter.Counter;
import com.solritra.common.counter.CounterDefinition;
import com.solritra.common.counter.CounterDump;
import com.solritra.common.counter.DurableCounterDump;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Util;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.composer.MailSendRate;
import com.soltedex.connect.common.sysparam.composer.SendRateSyncInterval;

import java.util.Date;

public class SendRateCounter extends Counter {
   /**
    * totalValue counts the mails in the current window only. lastSyncTime is the window start,
    * truncated to whole seconds.
    */
   private long totalValue = 0, lastSyncTime;
   private Date currentDate;
   private long syncInterval = 0;
   private int sendRate = 0, mailsPerSyncInterval = 0;

   public SendRateCounter(CounterDefinition counterDefinition) {
      super(counterDefinition);
      currentDate = CRMTime.getCurrentDate();
      lastSyncTime = CRMTime.truncToSeconds(currentDate).getTime();
      
      sendRate = MailSendRate.getInstance().getValueNoCache();
      MailSendRate.getInstance().registerImmutableCached();
      syncInterval = SendRateSyncInterval.getInstance().getValueNoCache() * 1000;  // Seconds to milliseconds.
      SendRateSyncInterval.getInstance().registerImmutableCached();

      // The formula scales an hourly rate down to one window. For example, a rate of 3600 with a
      // 60000 ms window gives 3600*60000/3600000 = 60 mails. Math.ceil rounds any fraction up, so
      // a rate of 100 with a 10000 ms window gives 0.28, which becomes 1. syncInterval is a long,
      // so the product is computed in long arithmetic.
      mailsPerSyncInterval = (int) Math.ceil((sendRate * syncInterval) / (60.0 * 60 * 1000));
   }

   public long getTotalValue() {
      return totalValue;
   }

   public String toString() {
      return "Total Value = " + totalValue + "for syncInterval "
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

   /**
    * The base counter is incremented outside the lock. Only the window bookkeeping below is
    * synchronized.
    */
   public void incrementValue() {
      super.incrementValue();
      synchronized (this) {
         // While less than syncInterval has passed since lastSyncTime, the count stays in the same
         // window. Otherwise a new window starts with this mail as its first, and it does not
         // check the quota.
         if (((CRMTime.getCurrentMillis() - lastSyncTime) < syncInterval)) {
            totalValue ++;
            if (totalValue >= mailsPerSyncInterval)
               adjustSendRate();
         } else {
            // clean slate
            totalValue = 1;
            currentDate = CRMTime.getCurrentDate();
            lastSyncTime = CRMTime.truncToSeconds(currentDate).getTime();
         }
      }
   }

   /**
    * Works like incrementValue but adds a batch. On the reset branch the window starts at the
    * whole value and the quota is not checked.
    */
   public void addValue(long value) {
      super.addValue(value);
      synchronized (this) {
         if (((CRMTime.getCurrentMillis() - lastSyncTime) < syncInterval)) {
            totalValue += value;
            if (totalValue >= mailsPerSyncInterval)
               adjustSendRate();
         } else {
            // clean slate
            totalValue = value;
            currentDate = CRMTime.getCurrentDate();
            lastSyncTime = CRMTime.truncToSeconds(currentDate).getTime();
         }
      }
   }

   /**
    * The pause is whatever remains of the window. With a 60000 ms window and 45000 ms elapsed, it
    * calls Util.sleepMs(15000). The repeated quota check keeps the method correct when called on
    * its own.
    */
   private void adjustSendRate() {
      long millisFromLastSync = CRMTime.getCurrentMillis() - lastSyncTime;
      long delay = 0;
      if (totalValue >= mailsPerSyncInterval) {
         delay = syncInterval - millisFromLastSync;
         Debug.MS.println("Delaying Mail sending by " + delay + " milli seconds. " + this.toString());
         Util.sleepMs(delay);
      }
   }

   /**
    * Setting the value directly is rejected by an assertion. The window total changes only through
    * incrementValue and addValue.
    */
   public void setValue(long value) {
      Debug.kcassert(false); // not supported for SendRateCounter 
   }
}
