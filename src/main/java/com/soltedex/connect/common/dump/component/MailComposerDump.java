/*
 * Collects the mail composer's counters for one node and VM and renders them as text. Setters fill
 * the totals, getDomainHostGroupInfo supplies a list of DomainHostGroupInfo records, and getText
 * builds the report: a header with the component name and the node and VM ids inherited from Dump,
 * one name=value line per total, then a tab-indented block per domain host followed by its
 * connections indented with two tabs. Values are only formatted, never computed here, so the
 * report shows whatever was last set.
 */
package com.soltedex.connect.common.dump.component;

import com.solritra.common.dump.Dump;
import com.solritra.common.lib.VArray;

/**
 * Class to store Mailcomposer information.
 */

 class MailComposerDump extends Dump {
 
    /**
     * COMPONENT_NAME fills the first report line; the rest label the total lines, and some differ
     * from their field names, e.g. AVERAGE_CONNECTION_TIME labels averageConnectTime and
     * CONNECTION_FAILURE_RATE labels connectFailureRate.
     */
    public static final String COMPONENT_NAME                   = "Mail Composer";
    public static final String MESSAGE_SENT                     = "Messages Sent";
    public static final String THROUGHPUT                       = "Throughput";
    public static final String CONNECTION_IN_USE                = "Connection In Use";
    public static final String CONNECTION_IN_CACHE              = "Connection In Cache";
    public static final String CONNECTION_REUSE_RATIO           = "Connection Reuse Ratio";
    public static final String LAST_MESSAGE_SENT_TIME           = "Last Message Sent Time";
    public static final String AVERAGE_DNS_LOOKUP_TIME          = "Average DNS Lookup Time";
    public static final String AVERAGE_CONNECTION_TIME          = "Average Connection Time";
    public static final String AVERAGE_MESSAGE_SENT_TIME        = "Average Message Sent Time";    
    public static final String DNS_FAILURE_RATE                 = "DNS Failure Rate";
    public static final String CONNECTION_FAILURE_RATE          = "Connection Failure Rate";
    public static final String MESSAGE_SEND_FAILURE_RATE        = "Message Send Failure Rate";
    public static final String DNS_CACHE_HIT_RATIO              = "DNS Cache Hit Ratio";

	/* Messages Sent */
	private long messagesSent;

	/* Throughput */
	private double throughput;
	
	/* Connection In Use */
	private int connectionInUse;

	/* Connection In Cache */
	private int connectionInCache;

	/* Connection Reuse Ratio */
	private double connectionReuseRatio;
	
	/* Last Message Sent Time */
	private long lastMessageSentTime;

	/* Average DNS Lookup Time */
	private int averageDnsLookupTime;
	
	/* Average Connect Time */
	private int averageConnectTime;

	/* Average Message Sent Time */
	private int averageMessageSentTime;

	/* DNS Failure Rate */
	private double dnsFailureRate;
	
	/* Connect Failure Rate */	
	private double connectFailureRate;
	
	/* Message Send Failure Rate */
	private double messageSendFailureRate;

	/* DNS Cache Hit Ratio */
	private double dnsCacheHitRatio;

	/* Domain Host Connection Counters */
	private VArray vDomainHostGroupInfo;	
    
    /**
     * Held as a long, so counts beyond the int range are kept without wrapping.
     */
    public long getMessagesSent() {
        return messagesSent;
    }
    
    public void setMessagesSent(long messagesSent) {
        this.messagesSent = messagesSent;
    }
    
    public double getThroughput() {
        return throughput;
    }
    
    public void setThroughput(double throughput) {
        this.throughput = throughput;
    }
    
    public int getConnectionInUse() {
        return connectionInUse;
    }
    
    public void setConnectionInUse(int connectionInUse) {
        this.connectionInUse = connectionInUse;
    }
    
    public int getConnectionInCache() {
        return connectionInCache;
    }
    
    public void setConnectionInCache(int connectionInCache) {
        this.connectionInCache = connectionInCache;
    }
    
    public long getLastMessageSentTime() {
        return lastMessageSentTime;
    }
    
    public void setLastMessageSentTime(long lastMessageSentTime) {
        this.lastMessageSentTime = lastMessageSentTime;
    }
    
    public int getAverageDnsLookupTime() {
        return averageDnsLookupTime;
    }
    
    public void setAverageDnsLookupTime(int averageDnsLookupTime) {
        this.averageDnsLookupTime = averageDnsLookupTime;
    }
    
    /**
     * Stored as given; the ratio is not derived from connectionInUse and connectionInCache.
     */
    public double getConnectionReuseRatio() {
        return connectionReuseRatio;
    }
    
    public void setConnectionReuseRatio(double connectionReuseRatio) {
        this.connectionReuseRatio = connectionReuseRatio;
    }
    
    public int getAverageConnectTime() {
        return averageConnectTime;
    }
    
    public void setAverageConnectTime(int averageConnectTime) {
        this.averageConnectTime = averageConnectTime;
    }
    
    public int getAverageMessageSentTime() {
        return averageMessageSentTime;
    }
    
    public void setAverageMessageSentTime(int averageMessageSentTime) {
        this.averageMessageSentTime = averageMessageSentTime;
    }
    
    public double getDnsFailureRate() {
        return dnsFailureRate;
    }
    
    public void setDnsFailureRate(double dnsFailureRate) {
        this.dnsFailureRate = dnsFailureRate;
    }
    
    public double getConnectFailureRate() {
        return connectFailureRate;
    }
    
    public void setConnectFailureRate(double connectFailureRate) {
        this.connectFailureRate = connectFailureRate;
    }
    
    public double getMessageSendFailureRate() {
        return messageSendFailureRate;
    }
    
    public void setMessageSendFailureRate(double messageSendFailureRate) {
        this.messageSendFailureRate = messageSendFailureRate;
    }
    
    /**
     * Stored as given; getText prints it as the last of the total lines.
     */
    public double getDnsCacheHitRatio() {
        return dnsCacheHitRatio;
    }
    
    public void setDnsCacheHitRatio(double dnsCacheHitRatio) {
        this.dnsCacheHitRatio = dnsCacheHitRatio;
    }
    
    /**
     * Returns the stored list itself; getText calls this on every loop pass, so the null check and
     * size are read afresh each time.
     */
    public VArray getDomainHostGroupInfo() {
        return vDomainHostGroupInfo;
    }
    
    /**
     * Builds the report as one String. There are 16 header and total lines, then 13 lines per host
     * and 9 per connection; for example 2 hosts with 3 connections each give 16 + 2 × 13 + 6 × 9 =
     * 96 lines.
     */
    public String getText() {
		// The platform line separator ends every line including the last, so the text uses "\n" on
		// Unix-like systems and "\r\n" on Windows.
		String newLine = System.getProperty("line.separator");
		// Doubles are printed by Java string conversion, so a throughput of 0.5 prints as
		// "Throughput=0.5" and a whole value such as 2.0 keeps its ".0".
		String rc = "Component Name=" + COMPONENT_NAME + newLine +
			"Node Id=" + getNodeId() + newLine +
			"VM Id=" + getVmId() + newLine +
			MESSAGE_SENT + "=" + messagesSent + newLine +
			THROUGHPUT + "=" + throughput + newLine +
			CONNECTION_IN_USE + "=" + connectionInUse + newLine +
			CONNECTION_IN_CACHE + "=" + connectionInCache + newLine +
			CONNECTION_REUSE_RATIO + "=" + connectionReuseRatio + newLine +
			LAST_MESSAGE_SENT_TIME + "=" + lastMessageSentTime + newLine +
			AVERAGE_DNS_LOOKUP_TIME + "=" + averageDnsLookupTime + newLine +
			AVERAGE_CONNECTION_TIME + "=" + averageConnectTime + newLine +
			AVERAGE_MESSAGE_SENT_TIME + "=" + averageMessageSentTime + newLine + 
			DNS_FAILURE_RATE + "=" + dnsFailureRate + newLine +
			CONNECTION_FAILURE_RATE + "=" + connectFailureRate + newLine +
			MESSAGE_SEND_FAILURE_RATE + "=" + messageSendFailureRate + newLine +
			DNS_CACHE_HIT_RATIO + "=" + dnsCacheHitRatio + newLine;
			
            // The loop is 1-based and reads element i-1. When getDomainHostGroupInfo() is
            // null, no domain host lines are written.
            for (int i=1;this.getDomainHostGroupInfo() != null && i<=this.getDomainHostGroupInfo().size();i++) {
                // Each element must be a DomainHostGroupInfo; any other type makes the cast throw
                // ClassCastException.
                DomainHostGroupInfo domain = (DomainHostGroupInfo)this.getDomainHostGroupInfo().elementAt(i-1);
                // The single leading tab nests each host line under the totals; the lines follow
                // the order written here.
                String domainString = "\t" + DomainHostGroupInfo.DOMAIN_HOST_IDENTIFICATION + "=" + domain.getDomainHost() + newLine +
                    "\t" + DomainHostGroupInfo.MESSAGES_SENT + "=" + domain.getMessagesSent() + newLine +
                    "\t" + DomainHostGroupInfo.CONNECTION_IN_USE + "=" + domain.getConnectionInUse() + newLine +
                    "\t" + DomainHostGroupInfo.CONNECTION_CACHED + "=" + domain.getConnectionCached() + newLine +
                    "\t" + DomainHostGroupInfo.CONNECTION_REUSE_RATIO + "=" + domain.getConnectionReuseRatio() + newLine +
                    "\t" + DomainHostGroupInfo.OBJECT_CREATION_TIME + "=" + domain.getObjectCreationTime() + newLine +
                    "\t" + DomainHostGroupInfo.LAST_MESSAGE_SENT_TIME + "=" + domain.getLastMessageSentTime() + newLine +
                    "\t" + DomainHostGroupInfo.AVERAGE_DNS_LOOKUP_TIME + "=" + domain.getAverageDnsLookupTime() + newLine +
                    "\t" + DomainHostGroupInfo.AVERAGE_CONNECTION_ESTABLISHMENT_TIME + "=" + domain.getAverageConnectionEstablishmentTime() + newLine +
                    "\t" + DomainHostGroupInfo.AVERAGE_MESSAGE_SEND_TIME + "=" + domain.getAverageMessageSendTime() + newLine +
                    "\t" + DomainHostGroupInfo.DNS_FAILURE_RATE + "=" + domain.getDnsFailureRate() + newLine +
                    "\t" + DomainHostGroupInfo.CONNECTION_ESTABLISHMENT_FAILURE_RATE + "=" + domain.getConnectionEstablishmentFailureRate() + newLine +
                    "\t" + DomainHostGroupInfo.MESSAGE_SEND_FAILURE_RATE + "=" + domain.getMessageSendFailureRate() + newLine;
                // The host block is appended before its connections, so each host's connections
                // follow it and come before the next host.
                rc += domainString;
                // The connection list is read without a null check, so every host in the list must
                // carry a non-null VArray when the report is built, or size() throws
                // NullPointerException.
                for (int j=1;j<=domain.getMailComposerConnectionInfo().size();j++) {
                    MailComposerConnectionInfo eachConnection = (MailComposerConnectionInfo)domain.getMailComposerConnectionInfo().elementAt(j-1);
                    // Two tabs nest each connection under its host, and the lines follow this
                    // order rather than the order in which the constants are declared.
                    String connString = "\t\t" + MailComposerConnectionInfo.CONNECTION_IDENTIFICATION + "=" + eachConnection.getConnectionIdentification() + newLine +
                        "\t\t" + MailComposerConnectionInfo.AVERAGE_SEND_TIME + "=" + eachConnection.getAverageSendTime() + newLine +
                        "\t\t" + MailComposerConnectionInfo.CONNECTION_ESTABLISHMENT_TIME + "=" + eachConnection.getConnectionEstablishmentTime() + newLine +
                        "\t\t" + MailComposerConnectionInfo.IN_USE + "=" + eachConnection.isInUse() + newLine +
                        "\t\t" + MailComposerConnectionInfo.LAST_MESSAGE_SENT_TIME + "=" + eachConnection.getLastMessageSentTime() + newLine +
                        "\t\t" + MailComposerConnectionInfo.MESSAGE_SEND_FAILURE_RATE + "=" + eachConnection.getMessageSendFailureRate() + newLine +
                        "\t\t" + MailComposerConnectionInfo.MESSAGE_SENT + "=" + eachConnection.getMessagesSent() + newLine +
                        "\t\t" + MailComposerConnectionInfo.OBJECT_CREATION_TIME + "=" + eachConnection.getObjectCreationTime() + newLine +
                        "\t\t" + MailComposerConnectionInfo.THROUGHPUT + "=" + eachConnection.getThroughput() + newLine;
                // Appended once per connection, inside the inner loop, so a host with no
                // connections adds only its own 13 lines.
                rc += connString;
                }
        }
		// With a null host list the result is just the 16 header and total lines.
		return rc;
	}
}
