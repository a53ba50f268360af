package com.soltedex.connect.common.sysparam.storage;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

/*$DocDoclet$
*
* @brief  The maximum number of ComposerSyncLogs archived in storage at any given time
* @description This is the maximum number of ComposerSyncLogs archived in storage at any given time.
* $EndDocDoclet$
*
*/
public final class ComposerSyncLogMaxArchived extends PositiveIntegerSysParam {

  /* This is the name of the parameter */
  private static String name = "ST.ComposerSyncLogMaxArchived";

  /* This is the help text.  It should give a useful description of what */
  /* the parameter does and how changing its value might affect behavior */
  private static String help =  "The maximum number of ComposerSyncLogs archived in storage at any given time"; 
                            
  /* This is the default value of the parameter. */
  private static int defaultValue = 20000;

  /* Min/Max value for parameter */
  private static int min = 0;	
  /**
   * The minimum of 0 is passed even though the base class is PositiveIntegerSysParam, and the
   * upper bound is Integer.MAX_VALUE.
   */
  private static int max = Integer.MAX_VALUE;

  /**
   * The default keeps up to 20000 archived logs at a time.
   */
  public ComposerSyncLogMaxArchived() {
    super(name, help, defaultValue, min, max, true);
    setCategoryCode(CATEGORY_NETWORK);
    setUsageFrequencyCode(RARELY_MODIFIED); 
  }

  public static String getName() {
    return name;
  }

  public static ComposerSyncLogMaxArchived getInstance() {
    // Looks up the registered instance by name and casts it.
    return (ComposerSyncLogMaxArchived) Config.getParam(getName());
  }
}
