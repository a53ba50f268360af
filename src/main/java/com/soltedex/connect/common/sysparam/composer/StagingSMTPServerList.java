/*
 * Turns a list of "host[:port[-connections]]" strings into HostPort entries for staging SMTP
 * servers. validateArray parses the incoming strings with getServers and caches the result in
 * vSendmailServers. getValueNoCache, convertToString and isStagingMailFarmSpecified all read that
 * cache, so validateArray must run before any of them.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.solritra.common.lib.Numbers;
import com.solritra.common.lib.VArray;
import com.solritra.common.net.connection.HostPort;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.ListSysParam;

public final class StagingSMTPServerList extends ListSysParam {

    /**
     * Holds the parsed HostPort entries that validateArray produces. No other code shown here
     * assigns this field.
     */
    private VArray vSendmailServers;

    private static String name = "MS.StagingSmtpServer";
    private static String help =
        "Syntax is \"DomainName:port-NumberOfConnection\".  " +
        "Example 123.23.45.67:25-4, where  " +
        "123.23.45.67 is the IP address of the SMTP server,  " +
        "25 is the port number of the SMTP, and " + 
        "4 is the number of simultaneous connections to use.";
    /**
     * An empty list, so no staging server exists until one is configured.
     */
    private static VArray defaultValue = new VArray();

    public StagingSMTPServerList() {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_NETWORK);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("SMTP Server for staging emails");
    }
    
    /**
     * Returns the parsed HostPort objects rather than the raw strings.
     */
    @Override
    public VArray getValueNoCache() {
        return vSendmailServers;
    }

    @Override
    public String convertToString() {
        // An empty list renders as "none", the same word that ends parsing in getServers.
        if ( vSendmailServers.size() == 0 ) return "none";
        StringBuffer sb = new StringBuffer();
        VArray tempArray = vSendmailServers;
        for (int i = 0; i < tempArray.size(); i++) {
            HostPort hp = (HostPort)tempArray.elementAt(i);
            sb.append(hp.getHost());
            sb.append(":");
            sb.append(hp.getPort());
            sb.append("-");
            sb.append(hp.getMaxConnections());
            sb.append(";");
        }
        return sb.toString();
    }

    // Each entry has the form "host[:port[-connections]]"; parsing stops at an empty or "none" entry.
    private static VArray getServers(VArray ips) {
      VArray servers = new VArray();

      String sendMailIPs  = "localhost";
      String sendmail     = null;
      String ip           = null;
      String portAndConn  = null;
      int smtpPort        = 25;  // default for SMTP
      int maxConnects     = 4;   // default number of connections
      int index           = 0;

      for (int i=0; i < ips.size(); i++ ) {
        sendmail = (String)ips.elementAt(i);
        // A null, empty or "none" entry ends the loop, so any entries after it are dropped, not
        // skipped. For ["a", "none", "b"] only "a" is kept.
        if ( (sendmail == null) || (sendmail.length() == 0) || sendmail.equalsIgnoreCase("none") ) break;
          // Resetting to 25 and 4 for each entry stops a port or connection count from an earlier
          // entry carrying over.
          smtpPort    = 25;
          maxConnects = 4;
          index = sendmail.indexOf(":");
          if ( index == -1 )
            ip = sendmail;
          else {
            ip         = sendmail.substring(0, index);
            portAndConn = sendmail.substring(index+1);
            index = portAndConn.indexOf("-");
            if ( index == -1 ) {
              smtpPort = Numbers.getInt(portAndConn, 25);
            } else {
              // For "mail:2525-8", the port text is "2525" and the connection text is "8". Their
              // fallbacks are 25 and 4.
              smtpPort = Numbers.getInt(portAndConn.substring(0, index), 25);
              maxConnects = Numbers.getInt(portAndConn.substring(index+1), 4);
            }
          }
          // Only the host part is trimmed before the HostPort is built.
          servers.addElement( new HostPort(ip.trim(), smtpPort, maxConnects));
        }
        return servers;
    }

    @Override
    public final void validateArray(VArray stringArray) {
        // Each call replaces the cached list completely.
        vSendmailServers = getServers(stringArray);
    }

    public boolean isStagingMailFarmSpecified() {
        // Returns true when at least one entry was parsed, and false when the first entry was
        // empty or "none".
        if ( vSendmailServers.size() > 0 ) return true;
        return false;
    }

    public static String getName() {
        return name;
    }

    public static StagingSMTPServerList getInstance(){
        return (StagingSMTPServerList) Config.getParam(getName());
    }

}
