package com.soltedex.connect.common.sysparam.dbm;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

/**
 * This is system parameter is to specify how many percentage of database will be sampled to gather
 * cost-based optimizer statistics when doing the analysis.
 * 
 */
public final class AnalyzeSamplePercent extends PositiveIntegerSysParam
{

  /** System Parameter name. **/
  private static String name = "DBM.AnalyzeSamplePercent";

  /** System Parameter description. **/
  private static String help =
      "Sample percentage used for each table when generating the cost-based optimizer statistics. "
          + "This is applicable only when using DBMS_STATS package.";

  /** System Parameter default value. **/
  private static int defaultValue = 0;

  /** System Parameter min value range. **/
  private static int min = 0;

  /** System Parameter max value range. **/
  private static int max = 100;

  /**
   * Public constructor.
   */
  public AnalyzeSamplePercent()
  {
    // The range is a percentage from 0 to 100; the default of 0 is valid here although the base
    // class is PositiveIntegerSysParam.
    super(name, help, defaultValue, min, max, true);
    setCategoryCode(CATEGORY_DATABASE);
    setUsageFrequencyCode(NEVER_MODIFIED);
    // The help text says this value applies only when DBMS_STATS is used, while AnalyzeThreshold
    // applies only to ANALYZE.
    setLabel("Cost-based optimizer statistical sample percentage (DBMS_STATS)");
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
  public static AnalyzeSamplePercent getInstance()
  {
    // The cast assumes the cached parameter under this name has this type.
    return (AnalyzeSamplePercent)Config.getParam(getName());
  }

}
