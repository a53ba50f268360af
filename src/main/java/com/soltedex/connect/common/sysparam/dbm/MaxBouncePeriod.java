package com.soltedex.connect.common.sysparam.dbm;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

/**
 * This is system parameter is to define period of bounces per customer.
 * 
 */
public final class MaxBouncePeriod extends PositiveIntegerSysParam
{

  /** System Parameter name. **/
  private static String name = "DBM.MaxBouncePeriod";

  /** System Parameter description. **/
  private static String help = "Maximum number of days during which the maximum bounce occurs "
      + "before deactivating a customer.";

  /** System Parameter default value. **/
  private static int defaultValue = 30;

  /** System Parameter min value range. **/
  private static int min = 10;

  /** System Parameter max value range. **/
  private static int max = 100;

  /**
   * Public constructor.
   */
  public MaxBouncePeriod()
  {
    // The period is in days, from 10 to 100, with a default of 30, and it pairs with MaxBounce.
    super(name, help, defaultValue, min, max, true);
    setCategoryCode(CATEGORY_DATABASE);
    setUsageFrequencyCode(RARELY_MODIFIED);
    setLabel("The period of bounces happens before we unsubscribe a customer");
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
  public static MaxBouncePeriod getInstance()
  {
    // The cast assumes the cached parameter under this name has this type.
    return (MaxBouncePeriod)Config.getParam(getName());
  }

}
