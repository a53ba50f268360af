package com.soltedex.connect.common.sysparam.connection;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

/**
 * This class holds the interval (in milliseconds) after which a socket connection is rechecked
 * for send errors.
 * 
 */
public final class IntervalToRecheckSocketForErrors extends PositiveIntegerSysParam
{

  private static final long serialVersionUID = 1L;
  /**
   * The key under which Config caches and returns this parameter; getInstance casts whatever that
   * lookup returns, so the key must be unique.
   */
  private static String name = "CN.IntervalToRecheckSocketForErrors";
  private static String help =
      "Interval (in miliseconds) to retest socket connection for send errors before each usage";
  /**
   * 6000 milliseconds is six seconds between rechecks of a socket for send errors.
   */
  private static int defaultValue = 6000;
  /**
   * Zero is accepted by this range even though the base class is PositiveIntegerSysParam.
   */
  private static int min = 0;
  private static int max = 999999999;

  /**
   * Public constructor.
   */
  public IntervalToRecheckSocketForErrors()
  {
    super(name, help, defaultValue, min, max, true);
    setCategoryCode(CATEGORY_NETWORK);
    setUsageFrequencyCode(RARELY_MODIFIED);
    setLabel("Interval to recheck connection for send errors");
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
  public static IntervalToRecheckSocketForErrors getInstance()
  {
    // The cast fails with ClassCastException if another parameter type is registered under this
    // name.
    return (IntervalToRecheckSocketForErrors)Config.getParam(getName());
  }

}
