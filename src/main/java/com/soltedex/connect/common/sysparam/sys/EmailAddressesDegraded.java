package com.soltedex.connect.common.sysparam.sys;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.EmailAddressListSysParam;

/**
*
* @brief Email addresses to be notified when service is degraded.
*
* @description These are email addresses of contacts who should  be notified automatically by email each time a service has
* progressed to a degraded state.
* $EndDocDoclet$
*
*/
public class EmailAddressesDegraded extends EmailAddressListSysParam{
  /* $ ParameterInformation $*/
  private static String name = "SYS.EmailAddressesDegraded";

    /* This is the help text.  It should give a useful description of what */
  /* the parameter does and how changing its value might affect behavior */
   private static String help = "specify the addresses "+
                                "which should be receive a report "+
                                " on degraded - not success but not enough to determine failure. (separate multiple "+
                                "address by semicolons.) Use a value of \"none\" (without quotes) to turn off sending of "+
                                "messages.";

  /* $ DefaultValue $*/
  private static VArray defaultValue = new VArray();  // Empty list is null/off

    /**
   * Sets the help and default properties of this SysParam.
   */
  public EmailAddressesDegraded()
  {
    // The empty default list means no degraded-state reports are sent until addresses are set.
    super(name, help, defaultValue, true /* load on activate */);
    setCategoryCode(CATEGORY_NOTIFICATION);
    setUsageFrequencyCode(SOMETIMES_MODIFIED); 
    setLabel("Email addresses for notifying potential hangs detected of KC");
    // The parameter is registered for post-install.
    addToPostInstall();
  }
  /**
   * Returns the name of this parameter.
   *
   * @return the name
   */
  public static String getName()
  {
    return name;
  }

  /**
   * Returns the instance of this parameter.
   *
   * @return the instance
   */
  public static EmailAddressesDegraded getInstance()
  {
    // Looks up the registered instance by name and casts it.
    return (EmailAddressesDegraded) Config.getParam(getName());
  }

}
