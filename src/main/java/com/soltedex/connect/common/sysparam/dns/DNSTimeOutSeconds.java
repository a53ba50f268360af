package com.soltedex.connect.common.sysparam.dns;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

/** The number of seconds to wait for an answer from a DNS server before than
    time-out  (for each iteration)
 */

public final class DNSTimeOutSeconds extends SecondSysParam {

  /**
   * Registry key under which Config stores this parameter.
   */
  private static String name = "DNS.TimeOutSeconds";
  private static String help =  "Timeout value for DNS lookup in seconds "
                              + " (this value is doubled for each retry)" ;
  /**
   * Per the help text, the timeout doubles on each retry: with 5 seconds and 2 retries the waits
   * are 5, 10 and 20 seconds.
   */
  private static int defaultValue = 5;
  private static int min = 1;
  /**
   * Bounds are 1 to 100 seconds for the base timeout.
   */
  private static int max = 100;



  /** Creates a descriptor used for registration */

  public DNSTimeOutSeconds() {
    super(name,help,defaultValue,min,max,true);
    this.setCategoryCode(CATEGORY_NETWORK);
    this.setUsageFrequencyCode(RARELY_MODIFIED);
    this.setLabel("DNS time-out in seconds");
  }

  /** Returns the name of this parameter.
  * 
  * @return a String
  */
  public static String getName() {
    return name;
  }


  /**  Method to instantiate and return the current instance */
  public static DNSTimeOutSeconds getInstance() {
    return (DNSTimeOutSeconds)Config.getParam(getName());
  }
}
