/*
 * Keeps a pair of durable counters that record how many objects were processed and how many
 * milliseconds that took. Each setter creates its counter on the first call only, so later
 * definitions are ignored. Both setters must be called before addObjectsTime. Each pair of adds is
 * made while holding the lock on Counter.class.
 */
package com.soltedex.connect.common.counter;

import com.solritra.common.counter.Counter;
import com.solritra.common.counter.CounterDefinition;
import com.solritra.common.counter.DurableCounter;
import com.solritra.common.lib.CRMObject;

public class ThroughputCounters extends CRMObject {
   private DurableCounter counter = null;
   private DurableCounter timeCounter = null;

   public ThroughputCounters() {
   }

   public void setObjectCounter(CounterDefinition cDef) {
      if (this.counter == null) {
         this.counter = new DurableCounter(cDef);
      }
   }

   public void setTimeCounter(CounterDefinition timeCDef) {
      if (this.timeCounter == null) {
         this.timeCounter = new DurableCounter(timeCDef);
      }
   }

   public void addObjectsTime(int numObjects, long msElapsed) {
      synchronized (Counter.class) {
         this.counter.addValue(numObjects);
         this.timeCounter.addValue(msElapsed);
      }
   }
}
