package com.soltedex.connect.common.sysparam.dns;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

/** Max number of times to retry a  DNS lookup that fails with a temporary error 
 */

public final class DNSRetries extends PositiveIntegerSysParam {

  /**
   * Registry key under which Config stores this parameter.
   */
  private static String name = "DNS.Retries";
  private static String help = "The number of times to retry a  DNS lookup that fails with a temporary error";
  private static int defaultValue = 2;
  private static int min = 1;
  /**
   * Accepted range is 1 to 10 retries, with a default of 2, so every lookup gets at least one
   * retry.
   */
  private static int max = 10;

  /** Creates a descriptor used for registration */

  public DNSRetries() {
    // The values are handed to the superclass, which holds them as this parameter's default and
    // bounds.
    super(name,help,defaultValue,min,max,true);
    this.setCategoryCode(CATEGORY_NETWORK);
    this.setUsageFrequencyCode(RARELY_MODIFIED);
    this.setLabel("Max number of DNS query retries");
  }

  /** Returns the name of this parameter.
  * 
  * @return a String
  */
  public static String getName() {
    return name;
  }


  /**  Method to instantiate and return the current instance */
  public static DNSRetries getInstance() {
    return (DNSRetries)Config.getParam(getName());
  }

}
