/*
 * Declares a final seconds setting kept in Config under name. The constructor gives SecondSysParam
 * a default of 5, bounds 1 and 60 and false, then applies the network category and the
 * never-modified code. getInstance looks up the shared object by that key and casts it.
 */
package com.soltedex.connect.common.sysparam.monitor;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

public final class TimeToLookForExitFile
    extends SecondSysParam {

   private static String name = "MO.TimeToLookForExitFile";
   private static String help = "Time in seconds between checks for presence of monitorExit file";
   private static int defaultValue = 5;
   private static int min = 1;
   /**
    * With 60 as the upper bound, the gap between checks can be at most one minute.
    */
   private static int max = 60;

  public TimeToLookForExitFile () {
    super(name, help, defaultValue, min, max, false);
    setCategoryCode(CATEGORY_NETWORK) ;
    setUsageFrequencyCode(NEVER_MODIFIED) ;
  }

  public static String getName() {
    return name ;
  }

  public static TimeToLookForExitFile getInstance() {
    return (TimeToLookForExitFile) Config.getParam(getName()) ;
  }

}
