package com.soltedex.connect.common.sysparam.sys;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

/**
 *
 * @brief If a KC component appears to be hung for this long an error will be issued.
 *
 * @description If a KC component appears to be hung for this long an error will be issued.
 * $EndDocDoclet$
 */
public class HangBeforeEscalatingErrorSeconds extends SecondSysParam {

  /* $ ParameterInformation $*/
  
  private static String name = "SV.HangBeforeEscalatingErrorSeconds";
  private static String help = "The number of seconds a service should appear "+
                               "hung before an error is escalated.";

  /* $ CommonProperties $*/
  
  private static int defaultValue = 900; // 15 minutes
  private static int min = 100;
  private static int max = 6000;

  /* $EndDocDoclet$ */


  public HangBeforeEscalatingErrorSeconds() {
    // Passes false as the fourth argument; the hang threshold runs from 100 to 6000 seconds, with
    // 900 (15 minutes) by default.
    super(name, help, defaultValue, min, max, false);
    setCategoryCode(CATEGORY_NOTIFICATION);
    setUsageFrequencyCode(RARELY_MODIFIED); 
    setLabel("Seconds of a service hangs before indicating error");
  }

  public static String getName() {
    return name;
  }
  
  public static HangBeforeEscalatingErrorSeconds getInstance() {
    // Looks up the registered instance by name and casts it.
    return (HangBeforeEscalatingErrorSeconds) Config.getParam(getName());
  }
}
