package com.soltedex.connect.common.sysparam.cm;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

public class InitialResendDelay extends SecondSysParam {
  private static final String name = "CM.InitialResendDelay";
  /**
   * The help text gives minutes, although the class extends SecondSysParam.
   */
  private static final String help = "Minutes CM will wait before making a second attempt to resend email.";
  /**
   * Default of 30 lies in the range 1..2880, where 2880 minutes is two days.
   */
  private static final int defaultValue = 30;
  private static final int min = 1;
  private static final int max = 2880;

  /**
   * Constructor for the InitialResendDelay object
   */
  public InitialResendDelay() {
    super(name, help, defaultValue, min, max, true);
    setCategoryCode(CATEGORY_MAIL_SENDING);
    setUsageFrequencyCode(RARELY_MODIFIED);
    setLabel("Initial Email Resend Delay");
  }

  /**
   * Gets the name attribute of the InitialResendDelay object
   *
   * @return   The name value
   */
  public static String getName() {
    return name;
  }

  /**
   * Gets the instance attribute of the InitialResendDelay class
   *
   * @return   The instance value
   */
  public static InitialResendDelay getInstance() {
    return (InitialResendDelay) Config.getParam(getName());
  }

}
