package com.soltedex.connect.common.sysparam.storage;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.DirectorySysParam;

/**
* @brief Location of directory in which storage files are located and moved
* @description Location of directory in which storage files are located and moved
*/
public final class StorageDir extends DirectorySysParam {

  /* This is the name of the parameter */
  private static String name = "ST.StorageDir";

  /* This is the help text.  It should give a useful description of what */
  /* the parameter does and how changing its value might affect behavior */
  private static String help = "The directory name in CRM where Storage will be saved.";
  
  /* This is the default value of the parameter. */
  private static String defaultValue = "storage";
  
  /**
   * The default "storage" is a bare name; the help text places it inside the CRM directory.
   */
  public StorageDir() {
    super(name, help, defaultValue, true);
    setCategoryCode(CATEGORY_NETWORK);
    setUsageFrequencyCode(NEVER_MODIFIED);    
  }

  public static String getName() {
    return name;
  }
  
  public static StorageDir getInstance() {
    // Looks up the registered instance by name and casts it.
    return (StorageDir) Config.getParam(getName());
  }
}
