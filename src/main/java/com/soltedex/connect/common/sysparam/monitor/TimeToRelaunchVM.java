/*
 * Declares a final seconds setting stored in Config under name. The constructor hands
 * SecondSysParam a default of 30, bounds 10 and 60 and false, then sets the network category and
 * the never-modified code. getInstance fetches and casts the shared object for that key.
 */
package com.soltedex.connect.common.sysparam.monitor;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

public final class TimeToRelaunchVM
    extends SecondSysParam {

   private static String name = "MO.TimeToRelaunchVM";
   private static String help = "Time in seconds to wait before relaunching a dead VM";
   private static int defaultValue = 30;
   /**
    * The permitted wait runs from 10 seconds to one minute, and the default of 30 lies inside it.
    */
   private static int min = 10;
   private static int max = 60;

  public TimeToRelaunchVM () {
    super(name, help, defaultValue, min, max, false);
    setCategoryCode(CATEGORY_NETWORK) ;
    setUsageFrequencyCode(NEVER_MODIFIED) ;
  }

  public static String getName() {
    return name ;
  }

  public static TimeToRelaunchVM getInstance() {
    return (TimeToRelaunchVM) Config.getParam(getName()) ;
  }

}
