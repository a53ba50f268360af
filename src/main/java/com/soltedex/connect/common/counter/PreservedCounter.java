package com.soltedex.connect.common.counter;

import com.solritra.common.counter.Counter;
import com.solritra.common.counter.CounterDefinition;
import com.solritra.common.counter.CounterDump;
import com.solritra.common.counter.CounterSnapshot;
import com.soltedex.connect.common.lib.Debug;

/**
 * Counter whose value is preserved as is instead of being aggregated with
 * previous dumps.
 */

public class PreservedCounter extends Counter {

   /**
    * Constructs an Counter with a CounterDefinition.
    *
    * @param counterDefinition
    *           CounterDefinition
    */
   public PreservedCounter(CounterDefinition counterDefinition) {
      super(counterDefinition);
   }

   /**
    * Our preserved counter will always return a cloned snapshot
    */
   public CounterSnapshot retrieveSnapshot(long endTime) {
      return super.cloneSnapshot();
   }

   /**
    * The dump carries only the current snapshot value, so the logged value is exactly what will be
    * reported.
    */
   public CounterDump getCounterDump() {
      PerservedCounterDump rc = new PerservedCounterDump(
      getSnapshot().getCounterDefinition());

      rc.setValue(getSnapshot().getValue());
      Debug.RT.println(getSnapshot().getCounterDefinition().toString()
                          + "(preserved) value = " + rc.getValue());
      return rc;
   }

   /**
    * A dump type whose aggregation step does nothing, so each dump keeps its own value rather than
    * being summed with the previous one.
    */
   private static class PerservedCounterDump extends CounterDump {
      PerservedCounterDump(CounterDefinition counterDefinition) {
         super(counterDefinition);
      }

      /**
       * Left empty on purpose: ignoring previousDump is what preserves the value as is.
       */
      public void aggCounterDump(CounterDump previousDump) {
      }
   }
}
