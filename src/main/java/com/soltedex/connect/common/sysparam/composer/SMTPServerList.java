package com.soltedex.connect.common.sysparam.composer;

import com.solritra.common.lib.Numbers;
import com.solritra.common.lib.Parser;
import com.solritra.common.lib.VArray;
import com.solritra.common.net.connection.HostPort;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.ListSysParam;

/**
 * Stores the IP address of SMTP servers that Mail Composer can interact
 * to send emails.
 */
public final class SMTPServerList extends ListSysParam {
    /**
      * List of HostPort for smtp servers. HostPort includes IP, port number
      * and max connections we open to that IP.
      */
    private VArray vSendmailServers;

    /**
     * The key is MS.SmtpServer, not the class name; lookups must use this string.
     */
    private static String name = "MS.SmtpServer";

    private static String help =
	    "Syntax is \"DomainName:port-NumberOfConnection\".  " +
            "localhost is the default domain name, " +
            " 20025 is the port number where smtp server (VC) listen to, " +
            " 4 is the number of connections in the pool. " +
            "To specify multiple smtp server, separate them by ';'. " +
            "i.e. 111.222.333.444:25-4:25;555.666.777.888:26-3";

    private static VArray defaultValue;

    static {
	// The default entry is a single server, localhost, on port 20025 with 4 pooled connections.
	defaultValue = new VArray();
	defaultValue.addElement("localhost:20025-4");
    }

    /**
     * Constructor for SMTPServerList.
     */
    public SMTPServerList() {
        super(name, help, defaultValue, true);
	setCategoryCode(CATEGORY_NETWORK);
	setUsageFrequencyCode(RARELY_MODIFIED);
	setLabel("Mail farm SMTP servers (default mail farm)");
    }

    /**
     * @return VArray
     */
    public VArray getValueNoCache()  {
	// Returns the parsed HostPort list, not the raw strings. The field is null until validateArray
	// has run.
	return vSendmailServers;
    }

    /**
     * Same list as getValueNoCache; null until validateArray has run.
     */
    public VArray getSmtpServers()  {
	return vSendmailServers;
    }

 	/**
 	 * Writes each server as host:port-max followed by ';', so the result ends with ';'. For
 	 * example, the default gives "localhost:20025-4;".
 	 */
 	public String convertToString() {
	    StringBuffer sb = new StringBuffer();
	    VArray tempArray = vSendmailServers;
		for (int i = 0; i < tempArray.size(); i++) {
			HostPort hp = (HostPort) tempArray.elementAt(i);
			sb.append(hp.getHost());
			sb.append(":");
			sb.append(hp.getPort());
			sb.append("-");
			sb.append(hp.getMaxConnections());
			sb.append(";");
		}

		return sb.toString();
	}

    /**
     * @param str the sendmail servers (see above syntax)
     * @return VArray of HostPort objects
     */
    private static VArray getServers(String str) {
	// Entries are split on ';'. When omitted, the port falls back to 25 and the connection count
	// to 4, not the 20025 of the default value.
	String sendMailIPs = str;

		VArray ips = Parser.getTokenList(sendMailIPs, ';');
		VArray servers = new VArray();
		for (int i = 0; i < ips.size(); i++) {
			int maxConnects = 4;
			int smtpPort = 25;
	    	// Examples: "mx" gives mx, 25, 4; "mx:2525" gives mx, 2525, 4; "mx:2525-6" gives mx,
	    	// 2525, 6.
	    	String sendmail = (String) ips.elementAt(i);
	    	int index = sendmail.indexOf(":");
	    	String ip;
	    	if (index == -1) {
		   		// no port number, enter default port and connection number.
				ip = sendmail;
	    	} else {
		  		ip = sendmail.substring(0, index); // get the IP

		  		// get the port & connection
		  		String portAndConn = sendmail.substring(index + 1);

		  		// see if there is connection value user entered
		  		index = portAndConn.indexOf("-");
		  		if (index == -1) {
		     		// No, keep the default connection number
		     		smtpPort = Numbers.getInt(portAndConn, 25);
				} else {
		    		// Text before '-' is the port and text after it is the connection count, each
		    		// parsed with its own fallback value.
		    		smtpPort = Numbers.getInt(portAndConn.substring(0, index), 25);
					maxConnects = Numbers.getInt(portAndConn.substring(index + 1), 4);
				}
			}
	    	// Only the host is trimmed; spaces around the port or count go into the numeric parse.
	    	servers.addElement(new HostPort(ip.trim(), smtpPort, maxConnects));
		}

		return servers;
    }

	/**
	 * validate and set that value into private array.
	 */
	public final void validateArray(VArray stringArray) {
	    	// Parsing here is what fills vSendmailServers, so validation must run before the
	    	// getters are used.
	    	vSendmailServers = getServers(arrayToString(stringArray));
	}

    /**
     * @see com.soltedex.connect.common.sysparam.SysParam#getName()
     */
    public static String getName() { return name; }

    /**
     * The cast assumes Config stores an SMTPServerList under this name.
     */
    public static SMTPServerList getInstance() {

	return (SMTPServerList) Config.getParam(getName());
    }

}
