package com.soltedex.connect.common.sysparam.sys;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.DirectorySysParam;

/**
*
* @brief Location of installation directory on the UI machine.
*
* @description Location of installation directory on the UI machine.
*
* $EndDocDoclet$
*
*/  

public class InstallHome extends DirectorySysParam {
  /* This is the name of the parameter */
  private static String name = "DE.InstallHome";
  
  /* This is the help text.  It should give a useful description of what */
  /* the parameter does and how changing its value might affect behavior */
   private static String help = "location of install directory on the UI machine.";    
  
  /* This is the default value of the parameter. */
  private static String defaultValue = "d:";

  /**
   * The default "d:" is a drive path, and false is passed as the fourth argument.
   */
  public InstallHome() {
    super(name, help, defaultValue, false);
    setCategoryCode(CATEGORY_NETWORK);
    setUsageFrequencyCode(NEVER_MODIFIED);
  }

  public static String getName() {
    return name;
  }
  
  public static InstallHome getInstance() {
    // Looks up the registered instance by name and casts it.
    return (InstallHome) Config.getParam(getName());
  }
}
