package com.soltedex.connect.common.sysparam.dbm;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

/**
 * This is system parameter is to limit the number of bounces per customer.
 * 
 */
public final class MaxBounce extends PositiveIntegerSysParam
{

  /** System Parameter name. **/
  private static String name = "DBM.MaxBounce";

  /** System Parameter description. **/
  private static String help = "Maximum number of bounces to trigger deactivation of a customer.";

  /** System Parameter default value. **/
  private static int defaultValue = 5;

  /** System Parameter min value range. **/
  private static int min = 1;

  /** System Parameter max value range. **/
  private static int max = 10;

  /**
   * Public constructor.
   */
  public MaxBounce()
  {
    // A count from 1 to 10, with a default of 5; it works together with MaxBouncePeriod.
    super(name, help, defaultValue, min, max, true);
    setCategoryCode(CATEGORY_DATABASE);
    setUsageFrequencyCode(RARELY_MODIFIED);
    // The label says "unsubscribe" while the help text says "deactivation".
    setLabel("Max number of bounces before we unsubscribe customer");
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
  public static MaxBounce getInstance()
  {
    // The cast assumes Config holds a MaxBounce under this name.
    return (MaxBounce)Config.getParam(getName());
  }

}
