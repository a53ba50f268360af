package com.soltedex.connect.common.sysparam.dbm;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

/**
 * This is system parameter is to specify how much of each database table will be sampled to gather
 * cost-based optimizer statistics when doing the analysis.
 * 
 */
public final class AnalyzeThreshold extends PositiveIntegerSysParam
{

  /** System Parameter name. **/
  private static String name = "DBM.AnalyzeThreshold";

  /** System Parameter description. **/
  private static String help =
      "Sample size used for each table when generating the cost-based optimizer statistics. "
          + "This is applicable only when using ANALYZE command.";

  /** System Parameter default value. **/
  private static int defaultValue = 10000;

  /** System Parameter min value range. **/
  private static int min = 1024;

  /** System Parameter max value range. **/
  private static int max = 100000;

  /**
   * Public constructor.
   */
  public AnalyzeThreshold()
  {
    // The sample size ranges from 1024 to 100000, and the default of 10000 falls inside that
    // range.
    super(name, help, defaultValue, min, max, true);
    setCategoryCode(CATEGORY_DATABASE);
    setUsageFrequencyCode(NEVER_MODIFIED);
    // This value applies only to the ANALYZE command; DBMS_STATS uses AnalyzeSamplePercent.
    setLabel("Cost-based optimizer statistical sample size (Analyze)");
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
  public static AnalyzeThreshold getInstance()
  {
    // The cast assumes Config holds an AnalyzeThreshold under this name.
    return (AnalyzeThreshold)Config.getParam(getName());
  }

}
