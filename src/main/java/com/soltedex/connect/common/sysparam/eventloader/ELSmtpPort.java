package com.soltedex.connect.common.sysparam.eventloader;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PortSysParam;

/**
 * TCP port on which the Event loader listens for SMTP.
 */
public final class ELSmtpPort extends PortSysParam {

  private static String name = "EL.SmtpPort";
  private static String help = "SMTP Port for EventLoader";
  /**
   * Default port is 10025. Any range check comes from PortSysParam.
   */
  private static int defaultValue = 10025;

  /** Creates a descriptor used for registration */
  public ELSmtpPort() {
    super(name,help,defaultValue, true);
    this.setCategoryCode(CATEGORY_NETWORK);
    this.setUsageFrequencyCode(RARELY_MODIFIED);
    this.setLabel("Event Listener Port.");
  }

  /** Returns the name of this parameter.
  * 
  * @return a String
  */
  public static String getName() {
    return name;
  }


  /**  Method to instantiate and return the current instance */
  public static ELSmtpPort getInstance() {
    return (ELSmtpPort)Config.getParam(getName());
  }

}
