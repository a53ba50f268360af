/*
 * Declares the boolean system parameter PR.ProfilingEnabled, default true, and getInstance returns
 * the object Config holds under that key.
 */
package com.soltedex.connect.common.sysparam.profiler;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

/**
 * Sysparam to enable/disable profiling customer interactions
 */
public class ProfilingEnabled extends BooleanSysParam
{
  private static String name = "PR.ProfilingEnabled";
  private static String help = "This value of this system parametershould be set to true to profile customer interactions, or to false to disable profiling customer interactions.";
  private static boolean defaultValue = true;

  public ProfilingEnabled()
  {
    // The constructor reads the static key, help text and default, then sets the category and
    // usage frequency; because these statics are not final, reassigning them would only affect
    // objects built afterwards.
    super (name, help, defaultValue, true);
    setCategoryCode (CATEGORY_DATABASE);
    setUsageFrequencyCode (NEVER_MODIFIED);
  }

  public static String getName()
  {
    return name;
  }

  public static ProfilingEnabled getInstance()
  {
    return (ProfilingEnabled) Config.getParam(getName());
  }
}
