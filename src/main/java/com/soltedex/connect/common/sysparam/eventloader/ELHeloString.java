package com.soltedex.connect.common.sysparam.eventloader;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.StringSysParam;

/**
 * SMTP greeting text sent by the Event loader.
 */
public final class ELHeloString extends StringSysParam {

  private static String name = "EL.HeloString";
  private static String help = "SMTP helo string used by Event loader.";
  /**
   * Default greeting text. Changing it changes what SMTP clients of the Event loader see.
   */
  private static String defaultValue = "Kana Connect Event Loader ready at";


  /** Creates a descriptor used for registration */

  public ELHeloString() {
    // Registered with this greeting as the default value.
    super(name, help, defaultValue, true);
    this.setCategoryCode(CATEGORY_MAIL_RECEIVING);
    this.setUsageFrequencyCode(RARELY_MODIFIED);
    this.setLabel("\"Hello\" string for event loader.");
  }

  /** Returns the name of this parameter.
  * 
  * @return a String
  */
  public static String getName() {
    return name;
  }


  /**  Method to instantiate and return the current instance */
  public static ELHeloString getInstance() {
    return (ELHeloString)Config.getParam(getName());
  }

}
