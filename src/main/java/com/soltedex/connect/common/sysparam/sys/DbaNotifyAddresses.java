package com.soltedex.connect.common.sysparam.sys;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.EmailAddressListSysParam;

/**
*
* @brief Email addresses to be notified in case of database error/failure.
*
* @description These are email addresses of database administrators who should  be notified automatically by email for all database
* errors.
*
* Also see ER.AdminNotifyAddresses.
*
* $EndDocDoclet$
*
*/
public class DbaNotifyAddresses extends EmailAddressListSysParam {

  /* This is the name of the parameter */
  private static String name = "ER.DbaNotifyAddresses";
  
  /* This is the help text.  It should give a useful description of what */
  /* the parameter does and how changing its value might affect behavior */
   private static String help = " Please specify the addresses " +
                                " (in addition to ER.AdminNotifyAddresses) which should be"+
                                " notified  when database errors occur. (separate multiple"+
                                " address by semicolons.)  Use a value of \"none\""+
                                " (without quotes) to turn off sending of messages.";
  
  /* This is the default value of the parameter. */
  /* For this implementation there is no default value.  */
  private static VArray defaultValue = new VArray();

  /**
   * These addresses are used in addition to ER.AdminNotifyAddresses; the default is an empty list.
   */
  public DbaNotifyAddresses() {
    super(name, help, defaultValue, true);
    setCategoryCode(CATEGORY_NOTIFICATION);
    setUsageFrequencyCode(SOMETIMES_MODIFIED); 
    setLabel("Email addresses for notifying database errors");
    // The parameter is registered for post-install, like AdminNotifyAddresses.
    addToPostInstall(); 
  }

  public static String getName() {
    return name;
  }
  
  public static DbaNotifyAddresses getInstance() {
    // Looks up the registered instance by name and casts it.
    return (DbaNotifyAddresses) Config.getParam(getName());
  }   
}
