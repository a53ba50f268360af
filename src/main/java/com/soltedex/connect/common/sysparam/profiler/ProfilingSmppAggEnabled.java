/*
 * Declares the boolean system parameter PR.ProfilingSmppAggEnabled, default false, and getInstance
 * returns the object Config holds under that key.
 */
package com.soltedex.connect.common.sysparam.profiler;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

/**
 * Sysparam to enable/disable profiling SMSC aggregations
 */
public class ProfilingSmppAggEnabled extends BooleanSysParam
{
  private static String name = "PR.ProfilingSmppAggEnabled";
  /**
   * The two literals join into one help sentence, and the trailing comma and space keep its
   * clauses apart.
   */
  private static String help = "The value of this system parameter should be set to true to profile SMSC aggregation, "+
                               "or to false to disable profiling SMSC aggregation.";
  /**
   * Default false, as with the domain aggregation parameter.
   */
  private static boolean defaultValue = false;

  public ProfilingSmppAggEnabled()
  {
    super (name, help, defaultValue, true);
    setCategoryCode (CATEGORY_DATABASE);
    setUsageFrequencyCode (NEVER_MODIFIED);
  }

  public static String getName()
  {
    return name;
  }

  public static ProfilingSmppAggEnabled getInstance()
  {
    return (ProfilingSmppAggEnabled) Config.getParam(getName());
  }
}
