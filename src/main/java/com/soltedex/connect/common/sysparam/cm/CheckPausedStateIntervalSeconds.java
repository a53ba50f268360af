/*
 * Defines the setting for how many seconds pass between checks of whether an interaction was
 * paused while its emails go out, registered with Config under the name key.
 */
package com.soltedex.connect.common.sysparam.cm;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

public class CheckPausedStateIntervalSeconds extends SecondSysParam {

  private static String name = "CM.CheckPausedStateIntervalSeconds";
  private static String help = "How frequently CM should check if the interaction has been paused while sending out the emails, in seconds.";
  /**
   * The default equals min, so 60 seconds is both the starting value and the shortest interval
   * allowed; the upper bound of 3600 is one hour.
   */
  private static int defaultValue = 60;
  private static int min = 60;
  private static int max = 3600;

  public CheckPausedStateIntervalSeconds() {
    super(name, help, defaultValue, min, max, true);
    setCategoryCode(CATEGORY_MAIL_SENDING);
    setUsageFrequencyCode(RARELY_MODIFIED);
    setLabel("Paused Check Interval in Seconds");
  }

  public static String getName() {
    return name;
  }

  public static CheckPausedStateIntervalSeconds getInstance() {
    return (CheckPausedStateIntervalSeconds) Config.getParam(getName());
  }

}
