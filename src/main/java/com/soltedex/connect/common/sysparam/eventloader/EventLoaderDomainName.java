package com.soltedex.connect.common.sysparam.eventloader;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.DomainSysParam;

/**
 * Host name used in the From address of all outbound emails.
 */
public final class EventLoaderDomainName extends DomainSysParam {

  private static String name = "EL.EventLoaderDomainName";
  private static String help = "host name used in From address for all outbound emails.";
  /**
   * Default host name. DomainSysParam governs which values are accepted.
   */
  private static String defaultValue = "events.example";

  /** Creates a descriptor used for registration */
  public EventLoaderDomainName() {
    super(name,help,defaultValue, true);
    this.setCategoryCode(CATEGORY_NETWORK);
    this.setUsageFrequencyCode(SOMETIMES_MODIFIED);
    this.setLabel("Event Listener Domain Name.");
  }

  /** Returns the name of this parameter.
  * 
  * @return a String
  */
  public static String getName() {
    return name;
  }


  /**  Method to instantiate and return the current instance */
  public static EventLoaderDomainName getInstance() {
    return (EventLoaderDomainName)Config.getParam(getName());
  }

}
