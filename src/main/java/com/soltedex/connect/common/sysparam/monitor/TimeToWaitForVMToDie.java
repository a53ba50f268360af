/*
 * Declares a final seconds setting stored in Config under name. The constructor hands
 * SecondSysParam a default of 5, bounds 1 and 30 and false, then sets the network category and the
 * never-modified code. getInstance returns the shared object registered under that key.
 */
package com.soltedex.connect.common.sysparam.monitor;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

public final class TimeToWaitForVMToDie
    extends SecondSysParam {

   private static String name = "MO.TimeToWaitForVMToDie";
   private static String help = "Time in seconds to wait for a VM process to die";
   private static int defaultValue = 5;
   /**
    * The wait may range from 1 to 30 seconds, and the default of 5 sits near the low end.
    */
   private static int min = 1;
   private static int max = 30;

  public TimeToWaitForVMToDie () {
    super(name, help, defaultValue, min, max, false);
    setCategoryCode(CATEGORY_NETWORK) ;
    setUsageFrequencyCode(NEVER_MODIFIED) ;
  }

  public static String getName() {
    return name ;
  }

  public static TimeToWaitForVMToDie getInstance() {
    return (TimeToWaitForVMToDie) Config.getParam(getName()) ;
  }
}
