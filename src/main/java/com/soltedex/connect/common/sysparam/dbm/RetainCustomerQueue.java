package com.soltedex.connect.common.sysparam.dbm;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

/**
 * Retention time (in days) of CUSTOMER_QUEUE rows.
 */
public class RetainCustomerQueue extends PositiveIntegerSysParam
{
  /**
   * A fixed serialVersionUID keeps serialized instances compatible across recompiles.
   */
  private static final long serialVersionUID = 6354196737807280333L;
  private static String name = "DBM.RetainCustomerQueue";
  /**
   * According to this help text, the retention applies only to campaigns that have not expired.
   */
  private static String help =
    "Retention time (in days) of CUSTOMER_QUEUE rows. This parameter only applies to un-expired campaigns";

  private static int defaultValue = 60;

  /**
   * The range is 5 to 99999 days, and the default is 60.
   */
  private static int min = 5;
  private static int max = 99999;

  /**
   * Creates a new <code>RetainCustomerQueue</code> instance.
   */
  public RetainCustomerQueue()
  {
    super(name, help, defaultValue, min, max, true);
    setCategoryCode(CATEGORY_DATABASE);
    setUsageFrequencyCode(RARELY_MODIFIED);
    setLabel("Days to retain CUSTOMER_QUEUE rows");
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
  public static RetainCustomerQueue getInstance()
  {
    // The cast relies on Config returning a RetainCustomerQueue for this name.
    return (RetainCustomerQueue)Config.getParam(getName());
  }
}
