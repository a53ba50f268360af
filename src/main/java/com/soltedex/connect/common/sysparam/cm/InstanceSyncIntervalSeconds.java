/*
 * Defines the number of seconds between CM's attempts to sync all instances, filed under the mail
 * sending category and registered with Config under its name key.
 */
package com.soltedex.connect.common.sysparam.cm;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

public class InstanceSyncIntervalSeconds extends SecondSysParam {

  private static String name = "CM.InstanceSyncIntervalSeconds";
  private static String help = "How frequently CM should attempt to sync all instances, in seconds.";
  /**
   * 600 seconds is ten minutes; allowed values run from 10 seconds to 30000, which is eight hours
   * and twenty minutes.
   */
  private static int defaultValue = 600;
  private static int min = 10;
  private static int max = 30000;

  public InstanceSyncIntervalSeconds() {
    super(name, help, defaultValue, min, max, true);
    setCategoryCode(CATEGORY_MAIL_SENDING);
    setUsageFrequencyCode(RARELY_MODIFIED);
    setLabel("Instance Sync Interval Seconds");
  }

  public static String getName() {
    return name;
  }

  public static InstanceSyncIntervalSeconds getInstance() {
    return (InstanceSyncIntervalSeconds)Config.getParam(getName());
  }

}
