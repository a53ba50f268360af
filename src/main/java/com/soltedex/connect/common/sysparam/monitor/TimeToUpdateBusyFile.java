/*
 * Declares a final seconds setting stored in Config under name. The constructor hands
 * SecondSysParam a default of 30, bounds 10 and 60 and false, then sets the network category and
 * the never-modified code. getInstance fetches the shared object for that key and casts it.
 */
package com.soltedex.connect.common.sysparam.monitor;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

public final class TimeToUpdateBusyFile
    extends SecondSysParam {

  private static String name = "MO.TimeToUpdateBusyFile";
  private static String help = "Time in seconds between updates to monitorBusy file";
  private static int defaultValue = 30;
  /**
   * The bounds of 10 and 60 keep updates between ten seconds and one minute apart.
   */
  private static int min = 10;
  private static int max = 60;

  public TimeToUpdateBusyFile () {
    super(name, help, defaultValue, min, max, false);
    setCategoryCode(CATEGORY_NETWORK) ;
    setUsageFrequencyCode(NEVER_MODIFIED) ;
  }

  public static String getName() {
    return name ;
  }

  public static TimeToUpdateBusyFile getInstance(){
    return (TimeToUpdateBusyFile)Config.getParam(getName()) ;
  }
}
