/*
 * Declares a final seconds setting held in Config under name. Its constructor passes
 * SecondSysParam a default of 5, bounds 1 and 20 and false as the last argument, then applies the
 * network category and the never-modified code. getInstance returns the shared object for that
 * key.
 */
package com.soltedex.connect.common.sysparam.monitor;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

public final class TimeForVMHeartbeat
    extends SecondSysParam {

  private static String name = "MO.TimeForVMHeartbeat";
  private static String help = "Time in seconds to send a hearbeat to VM to monitor";
  private static int defaultValue = 5;
  private static int min = 1;
  private static int max = 20;

  public TimeForVMHeartbeat () {
    super(name, help, defaultValue, min , max, false);
    setCategoryCode(CATEGORY_NETWORK) ;
    setUsageFrequencyCode(NEVER_MODIFIED) ;
  }

  public static String getName() {
    return name ;
  }

  /**
   * The cast fails with ClassCastException if another class is registered under this key.
   */
  public static TimeForVMHeartbeat getInstance(){
    return (TimeForVMHeartbeat)Config.getParam(getName()) ;
  }
}
