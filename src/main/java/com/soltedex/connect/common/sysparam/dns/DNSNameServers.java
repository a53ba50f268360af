package com.soltedex.connect.common.sysparam.dns;

import com.solritra.common.lib.Numbers;
import com.solritra.common.lib.VArray;
import com.solritra.common.net.dns.DnsNameServer;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.ListSysParam;

/** Address of DNS server(s) to use. */

public final class DNSNameServers extends ListSysParam  {

  /**
   * Registry key under which Config stores this parameter; getInstance looks it up by this string.
   */
  private static String name = "DNS.DNSNameServers";
  private static String help = "DNS server(s) to be used by Mail Sender for direct delivery "
                             + "(Syntax is \"hostname:port\" or \"IP address:port\". " 
                             + "You only have to specify \":port\" if it is different than the default of 53. " 
                             + "Separate entries with \";\". Example: \"1.2.3.4;dns.domain.com:1053\")";
                             
  /**
   * Used when nothing is configured: a single entry for the local host on the default port.
   */
  private static VArray defaultValue;
  static {
    defaultValue = new VArray();
    defaultValue.addElement("127.0.0.1");
  }

  /**
   * Port assumed when an entry has no ":port" part or an unparsable one, and left out again by
   * convertToString.
   */
  private static final int WELL_KNOWN_PORT = 53;
  
  private VArray nameServers;

  /** Creates a descriptor used for registration */

  public DNSNameServers() {
    super(name,help,defaultValue,true);
    this.setCategoryCode(CATEGORY_NETWORK);
    this.setUsageFrequencyCode(SOMETIMES_MODIFIED);
    this.setLabel("DNS servers");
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
  public static DNSNameServers getInstance() {
    return (DNSNameServers)Config.getParam(getName());
  }
  
  /**
   *  Parses the input array of DNS server entries ("host" or "host:port");
   *  a missing or unparsable port falls back to the default of 53.
   *
   *  @param stringArray DNS server(s) to be validated
   */
  @Override
  public final void validateArray(VArray stringArray)  {
    // The list is replaced rather than appended to, so each call fully redefines the servers. An
    // empty input leaves an empty list, and getServer then returns null.
    nameServers = new VArray();
    for (int i = 0; i < stringArray.size(); i++) {
      String obj = (String) stringArray.elementAt(i);
      int colonPosition = obj.indexOf(":");
      String hostName;
      int port;
      if (colonPosition < 0) {
        hostName = obj;
        port = WELL_KNOWN_PORT;
      } else {
        hostName = obj.substring(0, colonPosition);
        port = Numbers.getInt(obj.substring(colonPosition+1), WELL_KNOWN_PORT);
      }
      // Only the host name is trimmed, so spaces around an entry's host part are dropped.
      DnsNameServer server = new DnsNameServer(hostName.trim(), port);
      nameServers.addElement(server);
    }
  }

  /**
   *  method to return a string representation of value stored by this sysparam
   *
   *  @return the DNS servers as a ";"-separated String (port only when not 53)
   */
  @Override
  public String convertToString() {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < nameServers.size(); i++) {
      // Separator goes before every entry except the first, so no ";" is left at either end.
      if (i > 0) sb.append(';');
      DnsNameServer server = (DnsNameServer) nameServers.elementAt(i);
      sb.append(server.getName());
      int port = server.getPort();
        
      if (port != WELL_KNOWN_PORT) {
        sb.append(':').append(port); 
      }
    }
    return sb.toString();
  }
  

  /**  Method to just get the param object value (VArray containing DnsNameServer objects).
   *
   *  @return VArray containing DNS servers
   */
  @Override
  public VArray getValueNoCache() {
    // Returns the live list, not a copy, and it is rebuilt by each validateArray call.
    return nameServers;
  }
  
  /**  Returns the DNS server with the fewest failures (the first one on a tie).
      @returns DnsNameServer to use for DNS queries, or null if none is configured
   */

  public DnsNameServer getServer()  {
    int size = nameServers.size();
    if (size == 0) {
      return null;    
    }
    DnsNameServer best = (DnsNameServer) nameServers.elementAt(0);
    for (int i = 1; i< size; i++) {
      DnsNameServer dns = (DnsNameServer) nameServers.elementAt(i);
      // Strict "<" keeps the earlier entry on a tie, so with equal failure counts the first listed
      // server wins.
      if (dns.getFailures() < best.getFailures()) {
        best = dns;
      }
    }
    return best;
  }

   
  /**  fetch the cur vector of DNS servers (VArray containing DnsNameServer objects)
      @returns VArray
   */

  public VArray getDNSNameServers()  {
    return nameServers;
  }
}
