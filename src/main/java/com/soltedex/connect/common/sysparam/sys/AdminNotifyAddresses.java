package com.soltedex.connect.common.sysparam.sys;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.EmailAddressListSysParam;

/**
*
* @brief Email addresses to be notified in case of critical system error/failure.
*
* @description These are email addresses of contacts who should  be notified automatically by email for all serious
* system errors.
* 
* Also see ER.DbaNotifyAddresses.
*
* Multiple addresses are separated by semicolons, for example
* admin@company.example;support@company.example
* 
* $EndDocDoclet$
*
*/

public class AdminNotifyAddresses extends EmailAddressListSysParam {

  /* This is the name of the parameter */
  private static String name = "ER.AdminNotifyAddresses";
  
  /* This is the help text.  It should give a useful description of what */
  /* the parameter does and how changing its value might affect behavior */
  private static String help = " Please specify the addresses which should be" +
                               " notified when errors occur.  (separate multiple" +
                               " address by semicolons.)  Use a value of \"none\"" +
                               " (without quotes) to turn off sending of messages.";      
      
  
  /* This is the default value of the parameter. */
  /* For this implementation there is no default value.  */
  private static VArray defaultValue = new VArray();

  /**
   * An empty VArray default means no addresses; per the help text, the value "none" also turns
   * sending off.
   */
  public AdminNotifyAddresses() {
    super(name, help, defaultValue, true);
    setCategoryCode(CATEGORY_NOTIFICATION);
    setUsageFrequencyCode(SOMETIMES_MODIFIED); 
    setLabel("Email addresses for notifying critical errors");
    // The parameter is registered for post-install, so it is among the values to be configured
    // after installation.
    addToPostInstall();
  }

  public static String getName() {
    return name;
  }
  
  public static AdminNotifyAddresses getInstance() {
    // Looks up the registered instance by name and casts it.
    return (AdminNotifyAddresses) Config.getParam(getName());
  }
}
