/*
 * Declares a final seconds setting kept in Config under name. The constructor passes
 * SecondSysParam a default of 120, bounds 60 and 180 and false, then sets the network category and
 * the never-modified code. getInstance returns the shared object registered under that key.
 */
package com.soltedex.connect.common.sysparam.monitor;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

public final class TimeToMarkVMDead
    extends SecondSysParam {

   private static String name = "MO.TimeToMarkVMDead";
   private static String help = "If a VM did not send a heartbeat within this duration,it is marked dead by the monitor";
   private static int defaultValue = 120;
   /**
    * The bounds hold the value between one and three minutes, and the default of 120 is two.
    */
   private static int min = 60;
   private static int max = 180;

  public TimeToMarkVMDead () {
    super(name, help, defaultValue, min, max, false);
    setCategoryCode(CATEGORY_NETWORK) ;
    setUsageFrequencyCode(NEVER_MODIFIED) ;
  }

  public static String getName() {
    return name ;
  }

  public static TimeToMarkVMDead getInstance() {
    return (TimeToMarkVMDead) Config.getParam(getName()) ;
  }
}
