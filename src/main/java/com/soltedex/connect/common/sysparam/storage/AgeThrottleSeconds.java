package com.soltedex.connect.common.sysparam.storage;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

/*$DocDoclet$
*
* @brief  Period how long the same Storage file will be used before fetching a replacement.
* @description This parameter is used to specify the length of time the same Storage file
* will be used before fetching a replacement.
* $EndDocDoclet$
*
*/
public final class AgeThrottleSeconds extends SecondSysParam {

  /* This is the name of the parameter */
  private static String name = "ST.AgeThrottleSeconds";

  /* This is the help text.  It should give a useful description of what */
  /* the parameter does and how changing its value might affect behavior */
  private static String help = "The duration for which a Storage file will be used before fetching a replacement.";
                            
  /* This is the default value of the parameter. */
  private static int defaultValue = 300;

  /* Min/Max value for parameter */
  private static int min = 100;
  /**
   * The bounds allow a file age from 100 to 1000 seconds.
   */
  private static int max = 1000;

  /**
   * The default of 300 seconds lets one Storage file be used for five minutes before a replacement
   * is fetched.
   */
  public AgeThrottleSeconds() {
    super(name, help, defaultValue, min, max, true);
    setCategoryCode(CATEGORY_NETWORK);
    setUsageFrequencyCode(NEVER_MODIFIED); 
  }

  public static String getName() {
    return name;
  }

  public static AgeThrottleSeconds getInstance() {
    // Looks up the registered instance by name and casts it.
    return (AgeThrottleSeconds) Config.getParam(getName());
  }
}
