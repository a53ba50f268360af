package com.soltedex.connect.common.sysparam.dbm;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

/**
 * This is system parameter is to specify transaction size during Profiler Manager stored procedures
 * update execution.
 * 
 */
public final class PMTransactionSize extends PositiveIntegerSysParam
{

  /** System Parameter name. **/
  private static String name = "DBM.PMTransactionSize";

  /** System Parameter description. **/
  private static String help =
      "Transaction size for ProfilerManager's storaged procedure update for cust_xx_stats tables.";

  /** System Parameter default value. **/
  private static int defaultValue = 10000;

  /** System Parameter min value range. **/
  private static int min = 1;

  /** System Parameter max value range. **/
  private static int max = 100000;

  /**
   * Public constructor.
   */
  public PMTransactionSize()
  {
    // The number of rows per transaction ranges from 1 to 100000, with a default of 10000.
    super(name, help, defaultValue, min, max, true);
    setCategoryCode(CATEGORY_DATABASE);
    setUsageFrequencyCode(NEVER_MODIFIED);
    setLabel("ProfilerManager Transaction Size");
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
  public static PMTransactionSize getInstance()
  {
    // The cast assumes the cached parameter under this name has this type.
    return (PMTransactionSize)Config.getParam(getName());
  }

}
