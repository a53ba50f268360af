package com.soltedex.connect.common.sysparam.dbm;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.StringSysParam;

/**
 * System Param for specifying frequency of profile targeting tables update.
 * 
 */
public final class PMFrequency extends StringSysParam
{

  /** The DAILY parameter value.  */
  public static final String DAILY = "daily";
  /** The HOURLY parameter value.  */
  public static final String HOURLY = "hourly";
  /** The ANY parameter value.  */
  public static final String ANY = "anytime";
  /** System Parameter name. **/
  private static String name = "DBM.PMFrequency";

  /** System Parameter description. **/
  private static String help =
      "Set up the frequency to update profiler targeting tables. "
          + "Valid values are: daily, hourly and anytime";

  /** The Default Value to be used. **/
  private static String defaultValue = ANY;

  /**
   * Public constructor.
   */
  public PMFrequency()
  {
    // The default "anytime" maps to 0 in getFrequencyInMillis; the string itself is not checked
    // against the three constants.
    super(name, help, defaultValue, true);
    setCategoryCode(CATEGORY_DATABASE);
    setUsageFrequencyCode(NEVER_MODIFIED);
    setLabel("Frequency to update profiler targeting tables");
  }

  /**
   * Returns Name.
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
  public static PMFrequency getInstance()
  {
    // The cast assumes Config holds a PMFrequency under this name.
    return (PMFrequency)Config.getParam(getName());
  }

  /**
   * @return The long value corresponding to the frequency for Profiler Manager.
   */
  public long getFrequencyInMillis()
  {
    String retainUnits = getString();
    // The comparison ignores case, so "Daily" also matches.
    if (retainUnits.equalsIgnoreCase(DAILY))
    {
      // One day is 24 × 60 × 60 × 1000 = 86400000 milliseconds.
      return 86400000;
    }
    else if (retainUnits.equalsIgnoreCase(HOURLY))
    {
      // One hour is 60 × 60 × 1000 = 3600000 milliseconds.
      return 3600000;
    }
    else
    {
      // "anytime" and any unrecognised value both give 0, so a typo behaves like "anytime".
      return 0L;
    }
  }
}
