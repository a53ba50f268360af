package com.soltedex.connect.common.sysparam.dbm;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

/**
 * This is system parameter is to specify the time interval for gathering database statistics.
 * 
 */
public final class AnalyzeFrequency extends PositiveIntegerSysParam
{

  /** System Parameter name. **/
  private static String name = "DBM.AnalyzeFrequency";

  /** System Parameter description. **/
  private static String help =
      "Specify the number of days between updates of the database's cost-based optimizer statistics."
          + "  Up-to-date statistics help the query optimizer improve performance.";

  /** System Parameter default value. **/
  private static int defaultValue = 1;

  /** System Parameter min value range. **/
  private static int min = 1;

  /** System Parameter max value range. **/
  private static int max = 30;

  /**
   * Public constructor.
   */
  public AnalyzeFrequency()
  {
    // The value is a number of days, from 1 to 30, with a default of daily.
    super(name, help, defaultValue, min, max, true);
    setCategoryCode(CATEGORY_DATABASE);
    setUsageFrequencyCode(RARELY_MODIFIED);
    setLabel("Frequency in days between database statistics analysis");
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
  public static AnalyzeFrequency getInstance()
  {
    // The cast assumes Config holds an AnalyzeFrequency under this name.
    return (AnalyzeFrequency)Config.getParam(getName());
  }
}
