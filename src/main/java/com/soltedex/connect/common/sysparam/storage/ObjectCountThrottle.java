package com.soltedex.connect.common.sysparam.storage;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

/*$DocDoclet$
 *
 * @brief  Determines the max number of objects that can be in a storage file before the service fetchs a replacement.
 *
 * @description This parameter is used to specify the max number of objects 
 * that can be in a storage file before the service fetchs a replacement.
 * 
 * This is different from FileSizeThrottle, which will cause the fetch 
 * of replacement if filesize is too large.
 *
 * $EndDocDoclet$
 *
 */
public final class ObjectCountThrottle extends PositiveIntegerSysParam {

  /* This is the name of the parameter */
  private static String name = "ST.ObjectCountThrottle";

  /* This is the help text.  It should give a useful description of what */
  /* the parameter does and how changing its value might affect behavior */
  private static String help = "The number of objects a Storage file is permitted to hold " + 
                               "before fetching a replacement";

  /* This is the default value of the parameter. */
  private static int defaultValue = 1000;

  /* Min/Max value for parameter */
  private static int min = 100;
  /**
   * The object count may range from 100 to 10000 per file, with 1000 by default.
   */
  private static int max = 10000;
  
  /**
   * The category and frequency codes match those of the other storage throttles.
   */
  public ObjectCountThrottle() {
    super(name, help, defaultValue, min, max, true);
    setCategoryCode(CATEGORY_NETWORK);
    setUsageFrequencyCode(NEVER_MODIFIED); 
  }

  public static String getName() {
    return name;
  }
  
  public static ObjectCountThrottle getInstance() {
    // Looks up the registered instance by name and casts it.
    return (ObjectCountThrottle) Config.getParam(getName());
  }
}
