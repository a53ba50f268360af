package com.soltedex.connect.common.counter;

import com.solritra.common.counter.Counter;
import com.solritra.common.counter.CounterDefinition;
import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.lib.Debug;

/**
 * A class to capture the invocation time, and turn that into various forms of
 * aggregated data.
 *
 */
public class TimeCounters extends CRMObject {
   /**
    * Each counter is optional; addTime updates only the counters registered through addCounter.
    */
   private Counter pcCount = null; // total calls
   private Counter pcMin = null; // min time
   private Counter pcMax = null; // max time
   private Counter pcTotals = null; // total elapsed time

   private double minValue = Double.MAX_VALUE;
   private double maxValue = 0;     // min for max
   private double totalElapsed = 0; // used to calc avg

   public TimeCounters() {
   }

   /*
    * Registers a counter by its subtype; each subtype is set only once.
    */
   public void addCounter(CounterDefinition cDef) {
      // A definition whose subtype slot is already filled, or whose subtype matches none of the
      // four, falls through to the assertion.
      if (pcCount == null && cDef.isCountType()) {
         pcCount = new Counter(cDef);
      } else if (pcMin == null && cDef.isMinType()) {
         pcMin = new Counter(cDef);
      } else if (pcMax == null && cDef.isMaxType()) {
         pcMax = new Counter(cDef);
      } else if (pcTotals == null && cDef.isTotalsType()) {
         pcTotals = new Counter(cDef);
      } else {
         Debug.assertSkip(false, "Bad CounterDefinition subtype" + cDef);
      }
   }

   /*
    * Given a beginning time in millisecs, do the numbers
    */
   public void addTime(long beginTime) {
      long endTime = CRMTime.getCurrentMillis();
      // A clock that goes backwards yields a negative elapsed time; it is logged but still
      // recorded.
      if (endTime < beginTime) {
         logOutOfSyncReminder(endTime);
      }
      double elapsed = (endTime - beginTime) / 1000.0;    // 37 millisec = .037 secs
      synchronized (this) {
         if (pcCount != null) {
            pcCount.incrementValue();
         }
         if (pcMax != null) {
            // A zero counter value means the counter has been reset elsewhere, so the cached
            // running value is restarted to match it.
            if (pcMax.getValue() == 0) // Must check against zero, not null
            {
               maxValue = 0;
            }
            if (maxValue < elapsed) {
               maxValue = elapsed;
               pcMax.setValue(maxValue);
            }
         }
         if (pcMin != null) {
            if (pcMin.getValue() == 0) // Must check against zero, not null
            {
               // This resets the cached minimum so that the first sample after a reset always
               // becomes the new minimum.
               minValue = Long.MAX_VALUE;
            }
            if (minValue > elapsed) {
               minValue = elapsed;
               pcMin.setValue(minValue);
            }
         }
         if (pcTotals != null) {
            if (pcTotals.getValue() == 0) // Must check against zero, not null
            {
               totalElapsed = 0;
            }
            // The running sum is kept in a double here and written as a whole, because the counter
            // itself is only set, never added to.
            totalElapsed += elapsed;
            pcTotals.setValue(totalElapsed);
         }
      }
   }


   /**
    * Field for logOutOfSyncReminder
    */
   private long lastPrintTime = 0;

   /**
    * We need to keep a running track of time, even if the system clock is
    * massively out of sync (by forcing it ahead).  However, we don't want
    * to blow out the logs when it happens, so make sure we only logOutOfSyncReminder
    * messages every so often.
    */
   private void logOutOfSyncReminder(long time) {
      long millisInMinute = 60000; // 60 seconds
      // Logs at most once per 30 minutes (1,800,000 ms) measured on the same clock time.
      if (time - this.lastPrintTime > 30 * millisInMinute) {
         this.lastPrintTime = time;
         Errors.println("System clocks are out of sync.");
      }
   }
}
