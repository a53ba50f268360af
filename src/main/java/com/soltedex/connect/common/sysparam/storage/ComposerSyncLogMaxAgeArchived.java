package com.soltedex.connect.common.sysparam.storage;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

/*$DocDoclet$
*
* @brief  The maximum seconds to keep each ComposerSyncLog archived in storage
* @description This is the maximum seconds to keep each ComposerSyncLog archived in storage.
* $EndDocDoclet$
*
*/
public final class ComposerSyncLogMaxAgeArchived extends SecondSysParam {

  /* This is the name of the parameter */
  private static String name = "ST.ComposerSyncLogMaxAgeArchived";

  /* This is the help text.  It should give a useful description of what */
  /* the parameter does and how changing its value might affect behavior */
  private static String help =  "The maximum seconds to keep each ComposerSyncLog archived in storage";
                            
  /* This is the default value of the parameter. */
  private static int defaultValue = 10*24*3600;  // 10 days

  /* Min/Max value for parameter */
  private static int min = 0;	
  /**
   * Integer.MAX_VALUE removes any practical upper bound on the retention time.
   */
  private static int max = Integer.MAX_VALUE;
  
  /**
   * The default of 10*24*3600 = 864000 seconds is 10 days; a minimum of 0 is allowed.
   */
  public ComposerSyncLogMaxAgeArchived() {
    super(name, help, defaultValue, min, max, true);
    setCategoryCode(CATEGORY_NETWORK);
    setUsageFrequencyCode(RARELY_MODIFIED); 
  }

  public static String getName() {
    return name;
  }

  public static ComposerSyncLogMaxAgeArchived getInstance() {
    // Looks up the registered instance by name and casts it.
    return (ComposerSyncLogMaxAgeArchived) Config.getParam(getName());
  }
}
