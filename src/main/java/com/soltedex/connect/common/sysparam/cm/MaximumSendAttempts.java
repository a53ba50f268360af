/*
 * Defines the cap on how many times CM passes an email to the Mail Sender, an integer between 1
 * and 200 defaulting to 10, filed under mail sending.
 */
package com.soltedex.connect.common.sysparam.cm;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public class MaximumSendAttempts extends PositiveIntegerSysParam {

  private static String name = "CM.MaximumSendAttempts";
  private static String help = "Maximum number of times CM will send email to Mail Sender.";
  private static int defaultValue = 10;
  private static int min = 1;
  private static int max = 200;

  public MaximumSendAttempts() {
    super(name, help, defaultValue, min, max, true);
    setCategoryCode(CATEGORY_MAIL_SENDING);
    setUsageFrequencyCode(RARELY_MODIFIED);
    setLabel("Maximum Email Send Attempts");
  }

  public static String getName() {
    return name;
  }

  /**
   * Fetches the registered object by the "CM.MaximumSendAttempts" key; no new instance is created
   * here.
   */
  public static MaximumSendAttempts getInstance() {
    return (MaximumSendAttempts) Config.getParam(getName());
  }

}
