/*
 * Holds one domain host's counters for the mail composer dump: a host name, send counts,
 * connection counts, average timings, failure rates and a list of per-connection records. Each
 * value is stored by its setter and read back by its getter, with no checks or derived values.
 * MailComposerDump.getText walks a list of these objects, printing each field under the matching
 * label constant below and then the entries of getMailComposerConnectionInfo as
 * MailComposerConnectionInfo blocks. The class is package-private, so only code in this package
 * can build or read it.
 */
package com.soltedex.connect.common.dump.component;

import com.solritra.common.lib.VArray;

import java.io.Serializable;

/**
 * Class to store Mailcomposer domain host connection information.
 */

class DomainHostGroupInfo implements Serializable {

    /**
     * Labels that MailComposerDump.getText writes before the "=" on each tab-indented domain host
     * line, so changing a string changes the dump text; some share their text with constants in
     * MailComposerDump and MailComposerConnectionInfo, such as "Throughput".
     */
    public static final String DOMAIN_HOST_IDENTIFICATION               = "Domain Host";
    public static final String MESSAGES_SENT                            = "Messages Sent";
    public static final String THROUGHPUT                               = "Throughput";
    public static final String CONNECTION_IN_USE                        = "Connection In Use";
    public static final String CONNECTION_CACHED                        = "Connection Cached";
    public static final String CONNECTION_REUSE_RATIO                   = "Connection Reuse Ratio";
    public static final String OBJECT_CREATION_TIME                     = "Object Creation Time";
    public static final String LAST_MESSAGE_SENT_TIME                   = "Last Message Sent Time";
    public static final String AVERAGE_DNS_LOOKUP_TIME                  = "Average DNS Lookup Time";
    public static final String AVERAGE_CONNECTION_ESTABLISHMENT_TIME    = "Average Connection Establishment Time";
    public static final String AVERAGE_MESSAGE_SEND_TIME                = "Average Message Send Time";
    public static final String DNS_FAILURE_RATE                         = "DNS Failure Rate";
    public static final String CONNECTION_ESTABLISHMENT_FAILURE_RATE    = "Connection Establishment Failure Rate";
    public static final String MESSAGE_SEND_FAILURE_RATE                = "Message Send Failure Rate";

	/* Domain Host */
	private String domainHost;

	/* Messages Sent */
	private long messagesSent;
	
	/* Throughput */
	private double throughput;
	
	/* Connection In Use */
	private int connectionInUse;
	
	/* Connection Cached */
	private int connectionCached;
	
	/* Connection Reuse Ratio */
	private double connectionReuseRatio;
	
	/* Object Creation Time */
	private int objectCreationTime;
	
	/* Last Message Sent Time */
	private long lastMessageSentTime;
	
	/* Average DNS Lookup Time */
	private int averageDnsLookupTime;
	
	/* Average Connection Establishment Time */
	private int averageConnectionEstablishmentTime;
	
	/* Average Message Send Time */
	private int averageMessageSendTime;
	
	/* DNS Failure Rate */
	private double dnsFailureRate;	
	
	/* Connection Establishment Failure Rate */
	private double connectionEstablishmentFailureRate;
	
	/* Message Send Failure Rate */
	private double messageSendFailureRate;
	
	/**
	 * Per-connection records for this host; getText casts each element to
	 * MailComposerConnectionInfo and prints them in list order.
	 */
	private VArray vMailComposerConnectionInfo;
    
    /**
     * Read by getText for the first line of each host block, labelled DOMAIN_HOST_IDENTIFICATION.
     */
    public String getDomainHost() {
        return domainHost;
    }
    
    /**
     * Stores the host name that getDomainHost returns; any String, including null, is kept as
     * given.
     */
    public void setDomainHose(String domainHost) {
        this.domainHost = domainHost;
    }
   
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
    
    /**
     * Connection counts are plain ints; nothing here keeps in-use and cached counts consistent
     * with each other.
     */
    public int getConnectionInUse() {
        return connectionInUse;
    }
    
    public void setConnectionInUse(int connectionInUse) {
        this.connectionInUse = connectionInUse;
    }
    
    public int getConnectionCached() {
        return connectionCached;
    }
    
    public void setConnectionCached(int connectionCached) {
        this.connectionCached = connectionCached;
    }
    
    /**
     * Stored as given; this class does not compute the ratio from the in-use and cached counts.
     */
    public double getConnectionReuseRatio() {
        return connectionReuseRatio;
    }
    
    public void setConnectionReuseRatio(double connectionReuseRatio) {
        this.connectionReuseRatio = connectionReuseRatio;
    }
    
    /**
     * Held as an int, while the last-sent time below is held as a long.
     */
    public int getObjectCreationTime() {
        return objectCreationTime;
    }
    
    public void setObjectCreationTime(int objectCreationTime) {
        this.objectCreationTime = objectCreationTime;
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
    
    public int getAverageConnectionEstablishmentTime() {
        return averageConnectionEstablishmentTime;
    }
    
    public void setAverageConnectionEstablishmentTime(int averageConnectionEstablishmentTime) {
        this.averageConnectionEstablishmentTime = averageConnectionEstablishmentTime;
    }
    
    public int getAverageMessageSendTime() {
        return averageMessageSendTime;
    }
    
    public void setAverageMessageSendTime(int averageMessageSendTime) {
        this.averageMessageSendTime = averageMessageSendTime;
    }
    
    /**
     * Failure rates are doubles stored as set; no range is enforced, so a value outside 0 to 1 is
     * kept and printed unchanged.
     */
    public double getDnsFailureRate() {
        return dnsFailureRate;
    }
    
    public void setDnsFailureRate(double dnsFailureRate) {
        this.dnsFailureRate = dnsFailureRate;
    }
    
    public double getConnectionEstablishmentFailureRate() {
        return connectionEstablishmentFailureRate;
    }
    
    public void setConnectionEstablishmentFailureRate(double connectionEstablishmentFailureRate) {
        this.connectionEstablishmentFailureRate = connectionEstablishmentFailureRate;
    }
    
    public double getMessageSendFailureRate() {
        return messageSendFailureRate;
    }
    
    public void setMessageSendFailureRate(double messageSendFailureRate) {
        this.messageSendFailureRate = messageSendFailureRate;
    }
    
    /**
     * Returns the stored VArray itself, so elements a caller adds become part of this host's list.
     */
    public VArray getMailComposerConnectionInfo() {
        return vMailComposerConnectionInfo;
    }
}
