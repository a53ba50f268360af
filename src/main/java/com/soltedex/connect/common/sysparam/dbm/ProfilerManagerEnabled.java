package com.soltedex.connect.common.sysparam.dbm;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

/**
 * This class holds configuration object for whether the Profiler Manager in DBM is enabled.
 * 
 */
public class ProfilerManagerEnabled extends BooleanSysParam
{

  private static String name = "DBM.ProfilerManagerEnabled";
  private static String help = "The value of this system parameter determine if the new Profiler "
      + "Manager in DBM (since Connect 6.0.6) is enabled or not. If it is set to true, DBM will "
      + "call database stored procedures to update Cust_interest_stats, Cust_recent_stats, "
      + "Cust_week_stats, and Cust_month_stats tables. False, otherwise. Note, the system "
      + "parameter ProfilingTargetingDisabled can not be set to false when this system parameter "
      + "is set to true.";
  /**
   * Enabled by default; the help text says ProfilingTargetingDisabled cannot be false while this
   * is true, and nothing in this class enforces that.
   */
  private static boolean defaultValue = true;

  /**
   * Public constructor
   */
  public ProfilerManagerEnabled()
  {
    // No label is set here, unlike most parameters in this package.
    super(name, help, defaultValue, true);
    setCategoryCode(CATEGORY_DATABASE);
    setUsageFrequencyCode(NEVER_MODIFIED);
  }

  /**
   * Returns Name
   * 
   * @return Name of the item
   */
  public static String getName()
  {
    return name;
  }

  /**
   * Return an instance of this sys param from cache.
   * 
   * @return instance of this sys param
   */
  public static ProfilerManagerEnabled getInstance()
  {
    // The cast assumes the cached parameter under this name has this type.
    return (ProfilerManagerEnabled)Config.getParam(getName());
  }

}
