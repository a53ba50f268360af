/*
 * Defines the ceiling on time between email resends, which the help text gives in minutes, filed
 * under mail sending.
 */
package com.soltedex.connect.common.sysparam.cm;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

public class MaximumResendDelay extends SecondSysParam {
  private static final String name = "CM.MaximumResendDelay";
  private static final String help = "Maximum time between resend of email, in minutes.";
  /**
   * Read as minutes, the default of 1440 is one day, the min of 60 is one hour and the max of
   * 10080 is one week.
   */
  private static final int defaultValue = 1440;
  private static final int min = 60;
  private static final int max = 10080;

  public MaximumResendDelay() {
    super(name, help, defaultValue, min, max, true);
    setCategoryCode(CATEGORY_MAIL_SENDING);
    setUsageFrequencyCode(RARELY_MODIFIED);
    setLabel("Maximum Email Resend Delay");
  }

  public static String getName() {
    return name;
  }

  public static MaximumResendDelay getInstance() {
    return (MaximumResendDelay) Config.getParam(getName());
  }

}
