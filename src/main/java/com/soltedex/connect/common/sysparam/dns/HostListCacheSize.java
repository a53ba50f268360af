package com.soltedex.connect.common.sysparam.dns;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

/** Max number of dns info host lists to cache */

public final class HostListCacheSize extends PositiveIntegerSysParam {

  /**
   * Registry key under which Config stores this parameter.
   */
  private static String name = "DNS.HostListCacheSize";
  private static String help = "Maximum number of mail host lists " +
                                " (DNS mail exchange host collections) to keep in cache ";
  /**
   * Default of 5000 cached host lists, accepted from 100 to 100000 entries.
   */
  private static int defaultValue = 5000;
  private static int min = 100;
  private static int max = 100000;

  /** Creates a descriptor used for registration */

  public HostListCacheSize() {
    // Default and bounds are passed to the superclass, which holds them for this parameter.
    super(name,help,defaultValue, min, max, true);
    this.setCategoryCode(CATEGORY_MAIL_SENDING);
    this.setUsageFrequencyCode(NEVER_MODIFIED);
  }

  /** Returns the name of this parameter.
  * 
  * @return a String
  */
  public static String getName() {
    return name;
  }


  /**  Method to instantiate and return the current instance */
  public static HostListCacheSize getInstance() {
    return (HostListCacheSize)Config.getParam(getName());
  }

}
