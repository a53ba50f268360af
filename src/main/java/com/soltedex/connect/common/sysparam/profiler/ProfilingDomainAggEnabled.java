/*
 * Declares the boolean system parameter PR.ProfilingDomainAggEnabled, which defaults to false, and
 * exposes its key and the object Config stores for it.
 */
package com.soltedex.connect.common.sysparam.profiler;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

/**
 * Sysparam to enable/disable profiling domain aggregation
 */
public class ProfilingDomainAggEnabled extends BooleanSysParam
{
  private static String name = "PR.ProfilingDomainAggEnabled";
  private static String help = "The value of this system parameter should be set to true to profile domain demographic aggregation, "+
                               "or to false to disable profiling domain demographic aggregation.";
  /**
   * This default is false, unlike the daily and demographic aggregation parameters, which default
   * to true.
   */
  private static boolean defaultValue = false;

  public ProfilingDomainAggEnabled()
  {
    super (name, help, defaultValue, true);
    setCategoryCode (CATEGORY_DATABASE);
    setUsageFrequencyCode (NEVER_MODIFIED);
  }

  public static String getName()
  {
    return name;
  }

  public static ProfilingDomainAggEnabled getInstance()
  {
    // The cast yields null when Config.getParam returns null.
    return (ProfilingDomainAggEnabled) Config.getParam(getName());
  }
}
