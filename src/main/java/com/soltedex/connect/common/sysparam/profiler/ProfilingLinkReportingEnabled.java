/*
 * Declares the boolean system parameter PR.ProfilingLinkReportingEnabled, default true, and
 * getInstance returns the object Config keeps under that key.
 */
package com.soltedex.connect.common.sysparam.profiler;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

/**
 * Sysparam to enable/disable profiling links for reporting
 */
public class ProfilingLinkReportingEnabled extends BooleanSysParam
{
  private static String name = "PR.ProfilingLinkReportingEnabled";
  private static String help = "The value of this system parameter  determine if we want to profiling link for report purpose. ";
  private static boolean defaultValue = true;

  public ProfilingLinkReportingEnabled()
  {
    // Every parameter in this package passes the same literal true after its default.
    super (name, help, defaultValue, true);
    setCategoryCode (CATEGORY_DATABASE);
    setUsageFrequencyCode (NEVER_MODIFIED);
  }

  public static String getName()
  {
    return name;
  }

  public static ProfilingLinkReportingEnabled getInstance()
  {
    // A null lookup result comes back as null.
    return (ProfilingLinkReportingEnabled) Config.getParam(getName());
  }
}
