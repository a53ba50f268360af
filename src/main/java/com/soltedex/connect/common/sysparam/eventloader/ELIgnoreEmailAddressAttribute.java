package com.soltedex.connect.common.sysparam.eventloader;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

/**
 * When true, the Event Listener accepts customers that have no email address.
 */
public final class ELIgnoreEmailAddressAttribute extends BooleanSysParam {

  private static String name = "EL.IgnoreEmailAddressAttribute";
  private static String help = "This parameter determines whether Event Listener will accept customers without email address.";
  /**
   * Off by default, so customers without an email address are not accepted unless this is enabled.
   */
  private static boolean defaultValue = false;

  /** Creates a descriptor used for registration */
  public ELIgnoreEmailAddressAttribute() {
    super(name,help,defaultValue, true);
    this.setCategoryCode(CATEGORY_NETWORK);
    this.setUsageFrequencyCode(RARELY_MODIFIED);
    this.setLabel("Event Listener will accept customers without email address?");
  }

  /** Returns the name of this parameter.
   * @return a String
   */  
  public static String getName() {
    return name;
  }

  /**  Method to instantiate and return the current instance */
  public static ELIgnoreEmailAddressAttribute getInstance() {
    return (ELIgnoreEmailAddressAttribute)Config.getParam(getName());
  }

}
