/*
 * Defines a positive integer system parameter for the message limit per socket connection. It
 * defaults to 100 and is filed under mail receiving as never modified. getInstance fetches the
 * registered instance from Config by name.
 */
package com.soltedex.connect.common.sysparam.smtp;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public final class MaxMsgCount extends PositiveIntegerSysParam {

  private static String name = "SMTP.MaxMsgCount";

  private static String help = "Maximum number of messages for a given socket connection.";

  private static int defaultValue = 100;

  private static int min = 10;
  private static int max = 1000;

  public MaxMsgCount() {
    // The min and max bounds of 10 and 1000 are passed to the superclass along with the default.
    super(name, help, defaultValue, min, max, true);
    setCategoryCode(CATEGORY_MAIL_RECEIVING);
    setUsageFrequencyCode(NEVER_MODIFIED);
  }

  public static String getName() {
    return name;
  }

  public static MaxMsgCount getInstance() {
    return (MaxMsgCount) Config.getParam(getName());
  }
}
