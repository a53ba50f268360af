package com.soltedex.connect.common.sysparam.dns;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.StringSysParam;

/** Which domain is to be used to test the DNS servers
 */

public final class DNSTestDomain extends StringSysParam {

  /**
   * Registry key under which Config stores this parameter.
   */
  private static String name = "DNS.DNSTestDomain";
  private static String help =  "Domain name used by the Mail Senders to verify the connection "
                              + "to the DNS servers indicated in the 'DNS servers' system parameter." ;

  /**
   * Default is the top-level "com" domain, which a working DNS server should be able to resolve.
   */
  private static String defaultValue = "com";

  /** Creates a descriptor used for registration */

  public DNSTestDomain() {
    // Registered with the default as its initial value. addToPostInstall below adds it to the
    // post-install set, as DNSNameServers does.
    super(name,help,defaultValue,true);
    this.setCategoryCode(CATEGORY_NETWORK);
    this.setUsageFrequencyCode(SOMETIMES_MODIFIED);
    this.setLabel("DNS test domain name");
    this.addToPostInstall();
  }

  /** Returns the name of this parameter.
  * 
  * @return a String
  */
  public static String getName() {
    return name;
  }


  /**  Method to instantiate and return the current instance */
  public static DNSTestDomain getInstance() {
    return (DNSTestDomain)Config.getParam(getName());
  }

}
