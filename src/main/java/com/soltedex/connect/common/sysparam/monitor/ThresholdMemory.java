/*
 * Declares a positive integer setting held in Config under name, with default 54 and bounds 5 and
 * 1024 passed to PositiveIntegerSysParam. Among the monitor settings shown, it is the only one
 * whose constructor passes true as the last argument. getInstance returns the shared object found
 * by that key.
 */
package com.soltedex.connect.common.sysparam.monitor;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

/**
 * Memory threshold value, beyond which GC has to be explicitely
 * triggered.
 * <p>
 */
public class ThresholdMemory
    extends PositiveIntegerSysParam {

  private static String name = "MO.ThresholdMemory";
  private static String help = "Threshold memory (in MB) beyond which system will run GC.";
  /**
   * The help text gives the unit as MB, so 54 means 54 MB and the range reaches 1024 MB, one
   * gigabyte.
   */
  private static int defaultValue = 54;
  private static int min = 5;
  private static int max = 1024;

  public ThresholdMemory() {
    super(name, help, defaultValue, min, max, true);
    setCategoryCode(CATEGORY_NETWORK);
    setUsageFrequencyCode(NEVER_MODIFIED);
  }

  public static String getName() {
    return name;
  }

  public static ThresholdMemory getInstance() {
    return (ThresholdMemory) Config.getParam(getName());
  }
}
