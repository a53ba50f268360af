/*
 * Holds one mail farm, a named set of SMTP relay servers with a TLS flag. The semicolon-separated
 * server list is parsed once into HostPort entries and cached on the row. The row can be deleted
 * only if it is not the shared default farm and no conversation, campaign or interaction refers to
 * it.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.Numbers;
import com.solritra.common.lib.Parser;
import com.solritra.common.lib.VArray;
import com.solritra.common.net.connection.HostPort;

public class MailFarmRow extends CompanyDataRow
{
    /**
     * ID of the shared default farm. canDelete refuses it, and MailFarmTable lists it for every
     * company.
     */
    public static final int DEFAULT = 1;
    public static final int MIN_NORMAL_ID = 2;

	public static final String DEFAULT_MAILFARM_STRING = "Default";
	public static final String NA_STRING = "Not Applicable";

    private VArray vSendmailServers;

    protected void setRowDefaults()
    {
    }

    public boolean canDelete()
    {
		// Checks the default ID first so the shared farm is never offered for deletion. It is then
		// checked against the three tables that can point at a farm.
		if (getID() == DEFAULT) return false;
		if (ConversationTable.getInstance().isMailFarmUsed(this)
		    || CampaignTable.getInstance().isMailFarmUsed(this)
		    || InteractionTable.getInstance().isMailFarmUsed(this))
			return false;
		return true;
    }

    public VArray getServerList()
    {
        // Parsed on the first call and reused after that; later calls return the same VArray.
        if (vSendmailServers == null)
            vSendmailServers = getServers(getString("serverlist"));
        return vSendmailServers;
    }

	private static VArray getServers(String serverList)
	{
		String sendMailIPs = serverList;
		// Each token has the form host[:port[-maxConnects]]. For example "mx1:587-8" gives host
		// mx1, port 587 and 8 connections, while "mx1" alone keeps port 25 and 4 connections. The
		// split uses the first ':' and then the first '-'.
		VArray ips = Parser.getTokenList(sendMailIPs, ';');
		VArray servers = new VArray();
		for (int i = 0; i < ips.size(); i++)
		{
			int maxConnects = 4;
			int smtpPort = 25;
			String sendmail = (String)ips.elementAt(i);
			int index = sendmail.indexOf(":");
			String ip;
			if (index == -1) 
			{
				ip = sendmail;
			}
			else 
			{
				ip = sendmail.substring(0, index);
				String portAndConn = sendmail.substring(index + 1);
				index = portAndConn.indexOf("-");
				if (index == -1) {
					// The 25 and 4 passed here are the same fallbacks used when a part is left
					// out.
					smtpPort = Numbers.getInt(portAndConn, 25);
				} else {
					smtpPort = Numbers.getInt(portAndConn.substring(0, index), 25);
					maxConnects = Numbers.getInt(portAndConn.substring(index + 1), 4);
				}
			}
			// Only the host is trimmed; the port and connection parts go to Numbers.getInt as they
			// stand.
			servers.addElement(new HostPort(ip.trim(), smtpPort, maxConnects));
		}
		return servers;
		
	}

	public void setServerList(String list) {
        setString("serverlist", list);
    }
    
	public boolean isTLSCapable() {
		return getIndicator("tls_capable_ind");
	}
	
	public void setTLSCapable(boolean flag) {
		setIndicator("tls_capable_ind", flag);
	}

}
