/*
 * Defines the boolean system parameter PR.ProfilerSuspend, default false, and lets callers fetch
 * its key and the object Config holds under that key; the constructor sets key, help text,
 * default, category and usage frequency.
 */
package com.soltedex.connect.common.sysparam.profiler;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

/**
 * Profiler System param to suspend the profiler.
 */
public class ProfilerSuspend extends BooleanSysParam 
{
  private static String name = "PR.ProfilerSuspend";
  private static String help = "The value of this parameter should always false.  Don't change it unless you know what you are doing."; 
  private static boolean defaultValue = false;
      
  public ProfilerSuspend() 
  {
    super (name, help, defaultValue, true);
    setCategoryCode (CATEGORY_DATABASE);
    setUsageFrequencyCode (NEVER_MODIFIED);
  }
  
  public static String getName() 
  {
    return name;
  }

  public static ProfilerSuspend getInstance() 
  {
    // A null from Config.getParam stays null through the cast, while an object of another type
    // registered under this key makes the cast throw ClassCastException.
    return (ProfilerSuspend) Config.getParam(getName());
  }
}
