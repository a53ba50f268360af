package com.soltedex.connect.common.sysparam.sys;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.EmailAddressListSysParam;

/**
*
* @brief Email addresses to be notified when service detected a hang
*
* @description These are email addresses of contacts who should  be notified automatically by email each time a KC
* component hang is detected.
* $EndDocDoclet$
*
*/
public class EmailAddressesFailure extends EmailAddressListSysParam{
  /* $ ParameterInformation $*/
  private static String name = "SYS.EmailAddressesFailure";

    /* This is the help text.  It should give a useful description of what */
  /* the parameter does and how changing its value might affect behavior */
   private static String help = "specify the addresses "+
                                "which should be receive a report "+
                                " on failure. (separate multiple "+
                                "address by semicolons.) Use a value of \"none\" (without quotes) to turn off sending of "+
                                "messages.";

  /* $ DefaultValue $*/
  private static VArray defaultValue = new VArray();  // Empty list is null/off

    /**
   * Sets the help and default properties of this SysParam.
   */
  public EmailAddressesFailure()
  {
    // The empty default list means no failure reports are sent until addresses are set.
    super(name, help, defaultValue, true /* load on activate */);
    setCategoryCode(CATEGORY_NOTIFICATION);
    setUsageFrequencyCode(SOMETIMES_MODIFIED); 
    setLabel("Email addresses for notifying hangs of KC");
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
  public static EmailAddressesFailure getInstance()
  {
    // Looks up the registered instance by name and casts it.
    return (EmailAddressesFailure) Config.getParam(getName());
  }

}
