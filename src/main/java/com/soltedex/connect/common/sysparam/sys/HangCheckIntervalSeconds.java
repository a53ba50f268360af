package com.soltedex.connect.common.sysparam.sys;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

/* $DocDoclet$
 *
 * @brief  Number of seconds to wait between checks of whether Service is making progress.
 *
 */
public class HangCheckIntervalSeconds extends SecondSysParam {

  // $ ParameterInformation $
  private static String name = "SV.HangCheckIntervalSeconds";
  private static String help =
    "The number of seconds to wait between checks " +
    "of whether Service is making progress.";

  // $ CommonProperties $
  private static int defaultValue = 60;
  private static int min = 10;
  private static int max = 600;

  // $EndDocDoclet$

    /**
     * Sets the help and default properties of this SysParam.
     */
  public HangCheckIntervalSeconds() {
    // Passes false as the fourth argument; the check interval runs from 10 to 600 seconds, with 60
    // by default.
    super(name, help, defaultValue, min, max, false);
    setCategoryCode(CATEGORY_NOTIFICATION);
    setUsageFrequencyCode(RARELY_MODIFIED); 
    setLabel("Interval between checking hangs (in seconds)");
  }

  public static String getName() {
    return name;
  }

  public static HangCheckIntervalSeconds getInstance() {
    // Looks up the registered instance by name and casts it.
    return (HangCheckIntervalSeconds)Config.getParam(getName());
  }

}
