/*
 * Defines the setting for the seconds a client waits for link aliases before escalating an alert,
 * kept in Config under the key in name.
 */
package com.soltedex.connect.common.sysparam.aliaser;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

public final class MaxWaitTimeToBeReady extends SecondSysParam {
  private static String  name         = "LA.MaxWaitTimeToBeReady";
  private static String  help         = "The number of seconds a client will wait for link aliases" +
                                        " before escalating an Alert";
  /**
   * 4 * 60 yields a default of 240 seconds, under the max of 5 * 60 = 300 and above the min of 10.
   */
  private static int     defaultValue = 4 * 60;
  private static int     min          = 10;
  private static int     max          = 5 * 60;

  public MaxWaitTimeToBeReady() {
    super(name, help, defaultValue, min, max, true);
    setUsageFrequencyCode(NEVER_MODIFIED);
  }

  public static String getName() {
    return name;
  }

  public static MaxWaitTimeToBeReady getInstance() {
    return (MaxWaitTimeToBeReady) Config.getParam(getName());
  }
}
