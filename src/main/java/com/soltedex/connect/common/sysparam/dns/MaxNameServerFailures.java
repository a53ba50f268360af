package com.soltedex.connect.common.sysparam.dns;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

/** Max number of consecutive DNS server failures to allow before notifying admin   */

public final class MaxNameServerFailures extends PositiveIntegerSysParam {

  /**
   * Registry key under which Config stores this parameter.
   */
  private static String name = "DNS.MaxNameServerFailures";
  private static String help = "Maximum number of number of  consecutive DNS server "
                             + "failures before notifying the administrator" ;
  /**
   * Default of 1000 consecutive failures before the administrator is notified, accepted from 100
   * to 10000.
   */
  private static int defaultValue = 1000; 
  private static int min = 100; 
  private static int max = 10000;

  /** Creates a descriptor used for registration */

  public MaxNameServerFailures() {
    super(name,help,defaultValue,min,max,true);
    // Category 7 differs from the other DNS parameters, which use 3 or 5.
    this.setCategoryCode(CATEGORY_NOTIFICATION);
    this.setUsageFrequencyCode(RARELY_MODIFIED);
    this.setLabel("Max number of DNS server failures");

  }

  /** Returns the name of this parameter.
  * 
  * @return a String
  */
  public static String getName() {
    return name;
  }


  /**  Method to instantiate and return the current instance */
  public static MaxNameServerFailures getInstance() {
    return (MaxNameServerFailures)Config.getParam(getName());
  }

}
