package com.soltedex.connect.common.sysparam.storage;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

/*$DocDoclet$
 * @brief  Determines the max size of a storage file before the service fetchs a replacement.
 *
 * @description This parameter is used to specify the maximum size in kb of a 
 * storage file before the service fetchs a replacement.
 *
 * $EndDocDoclet$
 *
 */
public final class FileSizeThrottle extends PositiveIntegerSysParam {

  /* This is the name of the parameter */
  private static String name = "ST.FileSizeThrottle";

  /* This is the help text.  It should give a useful description of what */
  /* the parameter does and how changing its value might affect behavior */
  private static String help = "Max size in kbyte of a storage file before fetching " + 
                               "a replacement";

  /* This is the default value of the parameter. */
  private static int defaultValue = 1000;

  /* Min/Max value for parameter */
  private static int min = 1;
  /**
   * The unit is kilobytes, so 1 to 5000 kbyte is allowed, with 1000 kbyte by default.
   */
  private static int max = 5000;

  /**
   * This size limit works alongside ObjectCountThrottle and AgeThrottleSeconds, which also trigger
   * a replacement file.
   */
  public FileSizeThrottle() {
    super(name, help, defaultValue, min, max, true);
    setCategoryCode(CATEGORY_NETWORK);
    setUsageFrequencyCode(NEVER_MODIFIED); 
  }

  public static String getName() {
    return name;
  }

  public static FileSizeThrottle getInstance() {
    // Looks up the registered instance by name and casts it.
    return (FileSizeThrottle) Config.getParam(getName());
  }
}
