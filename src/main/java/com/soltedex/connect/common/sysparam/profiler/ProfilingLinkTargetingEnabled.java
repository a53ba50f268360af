/*
 * Declares the boolean system parameter PR.ProfilingLinkTargetingEnabled, default true, built the
 * same way as the reporting-link parameter apart from its key and help text.
 */
package com.soltedex.connect.common.sysparam.profiler;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

/**
 * Sysparam to enable/disable profiling links for targeting
 */
public class ProfilingLinkTargetingEnabled extends BooleanSysParam
{
  /**
   * The key carries the same PR. prefix as every other parameter in this package.
   */
  private static String name = "PR.ProfilingLinkTargetingEnabled";
  private static String help = "The value of this system parameter  determine if we want to profiling link for targeting purpose. ";
  private static boolean defaultValue = true;

  public ProfilingLinkTargetingEnabled()
  {
    super (name, help, defaultValue, true);
    setCategoryCode (CATEGORY_DATABASE);
    setUsageFrequencyCode (NEVER_MODIFIED);
  }

  public static String getName()
  {
    return name;
  }

  public static ProfilingLinkTargetingEnabled getInstance()
  {
    // A different class registered under this key makes the cast throw ClassCastException, while a
    // null passes through.
    return (ProfilingLinkTargetingEnabled) Config.getParam(getName());
  }
}
