/*
 * Defines a minute-valued system parameter for the interval between system monitor checks. It
 * defaults to 30 minutes within a range of 5 to 100 and is filed under notification as sometimes
 * modified. getInstance fetches the registered instance from Config by name.
 */
package com.soltedex.connect.common.sysparam.sys;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.MinuteSysParam;

/* $DocDoclet$
 *
 * @brief  The number of minutes between SystemMonitor checks.
 *
 */
public class CheckIntervalMinutes extends MinuteSysParam {


  /* $ ParameterInformation $*/
  private static String name = "SYS.CheckIntervalMinutes";
  private static String help = "Number of minutes between checks";

  /* $ CommonProperties $*/
  private static int defaultValue = 30;
  private static int min = 5;
  private static int max = 100;
  /* $EndDocDoclet$ */


  public CheckIntervalMinutes() {
    // Passes false as the final flag, where MaxMsgCount passes true; what that flag controls is
    // defined by the superclass.
    super(name, help, defaultValue, min, max, false);
    setCategoryCode(CATEGORY_NOTIFICATION);
    setUsageFrequencyCode(SOMETIMES_MODIFIED); 
    setLabel("Interval for System Monitor check KC (in minutes)");
  }

  public static String getName() {
    return name;
  }
  
  public static CheckIntervalMinutes getInstance() {
    return (CheckIntervalMinutes) Config.getParam(getName());
  }
}
