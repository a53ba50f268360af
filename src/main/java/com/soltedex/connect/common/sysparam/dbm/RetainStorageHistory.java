package com.soltedex.connect.common.sysparam.dbm;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

/**
 * Retention time (in days) of the rows in storage history.
 */
public final class RetainStorageHistory extends PositiveIntegerSysParam
{
  private static String name =          "DBM.RetainStorageHistory";
  private static String help =
  "Retention time (in days) of the rows in storage history.";

  private static int defaultValue = 60;

  /**
   * The range is 3 to 730 days, which is at most about two years. The default is 60.
   */
  private static int min = 3;
  private static int max = 730;

  /**
   * Creates an instance of <code>RetainStorageHistory</code>.
   */
  public RetainStorageHistory()
  {
    super(name, help, defaultValue, min, max, true);
    setCategoryCode(CATEGORY_DATABASE);
    setUsageFrequencyCode(RARELY_MODIFIED);
    setLabel("Days to retain storage history rows");
  }

  /**
   * Returns the name of this SysParam.
   */
  public static String getName()
  {
    return name;
  }

  /**
   * Returns an instance of this SysParam.
   */
  public static RetainStorageHistory getInstance()
  {
    // The cast relies on Config returning a RetainStorageHistory for this name.
    return (RetainStorageHistory)Config.getParam(getName());
  }
}
