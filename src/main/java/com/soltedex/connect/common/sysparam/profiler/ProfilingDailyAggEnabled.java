/*
 * Declares the boolean system parameter PR.ProfilingDailyAggEnabled, default true; the constructor
 * sets key, help, default, database category and never-modified usage frequency, and getInstance
 * looks up that same key in Config.
 */
package com.soltedex.connect.common.sysparam.profiler;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

/**
 * Sysparam to enable/disable profiling daily aggregation
 */
public class ProfilingDailyAggEnabled extends BooleanSysParam
{
  private static String name = "PR.ProfilingDailyAggEnabled";
  /**
   * The two literals are joined at class initialisation into one sentence, so the trailing comma
   * and space of the first piece are what separate its clauses.
   */
  private static String help = "The value of this system parameter should be set to true to profile message daily aggregation, "+
                               "or to false to disable profiling message daily aggregation."; 
  private static boolean defaultValue = true;
      
  public ProfilingDailyAggEnabled() 
  {
    super (name, help, defaultValue, true);
    setCategoryCode (CATEGORY_DATABASE);
    setUsageFrequencyCode (NEVER_MODIFIED);
  }
  
  public static String getName() 
  {
    return name;
  }
  
  public static ProfilingDailyAggEnabled getInstance() 
  {
    return (ProfilingDailyAggEnabled) Config.getParam(getName());
  }
}
