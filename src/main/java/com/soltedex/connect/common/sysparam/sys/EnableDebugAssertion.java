package com.soltedex.connect.common.sysparam.sys;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

/**
 *
 * @brief  If this parameter is ON, Debug assertion will be turned on.
 *
 * @description
 *
 * If this parameter is ON, Debug assertion will be turned on.
 *
 * $EndDocDoclet$
 */

public class EnableDebugAssertion extends BooleanSysParam {

    /* $ ParameterInformation $*/

  private static String name = "SYS.EnableDebugAssertion";
  private static String help = "Turn on/off debug assertion.";

  /* $ CommonProperties $*/

  private static boolean defaultValue = true;

 /* $EndDocDoclet$ */


  public EnableDebugAssertion() {
      // Assertions are on by default.
      super (name, help, defaultValue, true);
      setCategoryCode(CATEGORY_NETWORK);
      setUsageFrequencyCode(NEVER_MODIFIED);          
   }

  public static String getName() {
    return name;
  }
  
  public static EnableDebugAssertion getInstance() {
    // Looks up the registered instance by name and casts it.
    return (EnableDebugAssertion) Config.getParam(getName());
  }
}
