/*
 * Defines how many seconds CM waits between polls for single customer events, filed under mail
 * sending and registered with Config under its name key.
 */
package com.soltedex.connect.common.sysparam.cm;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

public class SingleCustomerPollInterval extends SecondSysParam {

  private static String name = "CM.SingleCustomerPollInterval";
  private static String help = "How frequently CM should poll for single customer events, in seconds.";
  private static int defaultValue = 60;
  private static int min = 30;
  /**
   * Allowed values run from 30 seconds to 90000, which is 25 hours; the default of 60 is one
   * minute.
   */
  private static int max = 90000;

  public SingleCustomerPollInterval() {
    super(name, help, defaultValue, min, max, true);
    setCategoryCode(CATEGORY_MAIL_SENDING);
    setUsageFrequencyCode(RARELY_MODIFIED);
    setLabel("Single Customer Event Poll Interval");
  }

  public static String getName() {
    return name;
  }

  public static SingleCustomerPollInterval getInstance() {
    return (SingleCustomerPollInterval)Config.getParam(getName());
  }

}
