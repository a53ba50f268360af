/*
 * Declares the boolean system parameter PR.ProfilingDemographicEnabled, default true, and
 * getInstance returns the object Config holds under that key.
 */
package com.soltedex.connect.common.sysparam.profiler;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

/**
 * Sysparam to enable/disable profiling message demographic aggregation
 */
public class ProfilingDemographicEnabled extends BooleanSysParam 
{ 
  private static String name = "PR.ProfilingDemographicEnabled";
  /**
   * The two literals concatenate into one help sentence, and the leading comma and space of the
   * second piece separate its clauses.
   */
  private static String help = "The value of this system parameter should be set to true to profile message demographic aggregation, "
                             + "or to false to disable profiling message demographic aggregation.";
  private static boolean defaultValue = true;
      
  public ProfilingDemographicEnabled() 
  {
    super (name, help, defaultValue, true);
    setCategoryCode (CATEGORY_DATABASE);
    setUsageFrequencyCode (NEVER_MODIFIED);
  }
  
  public static String getName() 
  {
    return name;
  }
  
  public static ProfilingDemographicEnabled getInstance() 
  {
    // getName supplies the key, so the lookup uses the same string the constructor passed to
    // super.
    return (ProfilingDemographicEnabled) Config.getParam(getName());
  }
}
