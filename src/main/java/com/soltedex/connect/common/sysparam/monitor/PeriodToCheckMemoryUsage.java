/*
 * Declares a seconds setting held in Config under name. Its constructor hands SecondSysParam a
 * default of 60, a lower bound of 30, an upper bound of 3600 and false as the last argument, then
 * tags it with the network category and the never-modified code. getInstance fetches the shared
 * object by that key.
 */
package com.soltedex.connect.common.sysparam.monitor;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

/**
 * Time period (in seconds) to check memory usage.
 * <p>
 */
public class PeriodToCheckMemoryUsage
    extends SecondSysParam {

  private static String name = "MO.PeriodToCheckMemoryUsage";
  private static String help = "Time period (in seconds) to check for the memory usage.";
  private static int defaultValue = 60;
  /**
   * The bounds run from half a minute (30) to one hour (3600), and the default of 60 falls between
   * them.
   */
  private static int min = 30;
  private static int max = 3600;

  public PeriodToCheckMemoryUsage() {
    super(name, help, defaultValue, min, max, false);
    setCategoryCode(CATEGORY_NETWORK);
    setUsageFrequencyCode(NEVER_MODIFIED);
  }

  public static String getName() {
    return name;
  }

  public static PeriodToCheckMemoryUsage getInstance() {
    return (PeriodToCheckMemoryUsage) Config.getParam(getName());
  }
}
