/*
 * Declares the boolean system parameter PR.ProfilingHistoryOnly, default false, whose help text
 * names the click, reply and conversion history tables; getInstance returns the object Config
 * holds under that key.
 */
package com.soltedex.connect.common.sysparam.profiler;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

/**
 * Sysparam to restrict profiling to updating the history tables only
 */
public class ProfilingHistoryOnly extends BooleanSysParam
{
  private static String name = "PR.ProfilingHistoryOnly";
  private static String help = "The value of this system parameter should be set to true to only update(insert) history tables (click, reply and conversion). ";
  private static boolean defaultValue = false;

  public ProfilingHistoryOnly()
  {
    super (name, help, defaultValue, true);
    setCategoryCode (CATEGORY_DATABASE);
    setUsageFrequencyCode (NEVER_MODIFIED);
  }

  public static String getName()
  {
    return name;
  }

  public static ProfilingHistoryOnly getInstance()
  {
    // getName is the single source of the key, so this lookup matches the string given to super.
    return (ProfilingHistoryOnly) Config.getParam(getName());
  }
}
