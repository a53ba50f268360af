/*
 * Declares the boolean system parameter PR.ProfilingTargetingDisabled, default false, and
 * getInstance returns the object Config holds under that key.
 */
package com.soltedex.connect.common.sysparam.profiler;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

/**
 * Sysparam to disable profiling for targeting
 */
public class ProfilingTargetingDisabled extends BooleanSysParam
{
  private static String name = "PR.ProfilingTargetingDisabled";
  /**
   * The help text joins two literals and lists the statistics tables it concerns, and the trailing
   * space of the first piece keeps the sentences apart.
   */
  private static String help = "The value of this system parameter determine if we want to profile for targeting. " +
                               "Affected tables Cust_interest_stats, Cust_recent_stats, Cust_week_stats, and Cust_month_stats. All Logs. ";
  private static boolean defaultValue = false;

  public ProfilingTargetingDisabled()
  {
    super (name, help, defaultValue, true);
    setCategoryCode (CATEGORY_DATABASE);
    setUsageFrequencyCode (NEVER_MODIFIED);
  }

  public static String getName()
  {
    return name;
  }

  public static ProfilingTargetingDisabled getInstance()
  {
    return (ProfilingTargetingDisabled) Config.getParam(getName());
  }
}
