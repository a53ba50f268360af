/*
 * Holds the counters of one mail composer connection: an identifying string, messages sent,
 * throughput, whether it is in use, timings and a send failure rate. Values go in through setters
 * and come out through getters with no checks. MailComposerDump.getText prints each one, indented
 * with two tabs, under the label constants declared here.
 */
package com.soltedex.connect.common.dump.component;

import java.io.Serializable;

/**
 * Class to store Mailcomposer connection information.
 */
 
 class MailComposerConnectionInfo implements Serializable {
 
    /**
     * Labels for the connection lines of the dump; IN_USE has the same text as
     * DomainHostGroupInfo.CONNECTION_IN_USE, and MESSAGE_SENT reads "Message Sent" while the host
     * and total labels read "Messages Sent".
     */
    public static final String CONNECTION_IDENTIFICATION        = "Connection";
    public static final String MESSAGE_SENT                     = "Message Sent";
    public static final String THROUGHPUT                       = "Throughput";
    public static final String IN_USE                           = "Connection In Use";
    public static final String OBJECT_CREATION_TIME             = "Object Creation Time";
    public static final String LAST_MESSAGE_SENT_TIME           = "Last Message Sent Time";
    public static final String CONNECTION_ESTABLISHMENT_TIME    = "Connection Establishment Time";
    public static final String AVERAGE_SEND_TIME                = "Average Send Time";
    public static final String MESSAGE_SEND_FAILURE_RATE        = "Message Send Failure Rate";
 
	/* Connection */
	private String connection;
	
	/* Message Sent */
	private long messagesSent;
	
	/* Throughput */
	private double throughput;
	
	/* In Use */
	private boolean inUse;
	
	/* Object Creation Time */
	private int objectCreationTime;
	
	/* Last Message Sent Time */
	private long lastMessageSentTime;
	
	/* Connection Establishment Time */
	private int connectionEstablishmentTime;
	
	/* Average Send Time */
	private int averageSendTime;
	
	/* Message Send Failure Rate */
	private double messageSendFailureRate;
    
    /**
     * Returns the connection field; getText prints it on the first line of each connection block.
     */
    public String getConnectionIdentification() {
        return connection;
    }
    
    public void setConnection(String connection) {
        this.connection = connection;
    }
    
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
     * In getText the boolean is turned into "true" or "false" by string concatenation.
     */
    public boolean isInUse() {
        return inUse;
    }
    
    public void setInUse(boolean inUse) {
        this.inUse = inUse;
    }
    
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
    
    public int getConnectionEstablishmentTime() {
        return connectionEstablishmentTime;
    }
    
    public void setConnectionEstablishmentTime(int connectionEstablishmentTime) {
        this.connectionEstablishmentTime = connectionEstablishmentTime;
    }
    
    public int getAverageSendTime() {
        return averageSendTime;
    }
    
    /**
     * Writes the value that getAverageSendTime returns and that getText prints under
     * AVERAGE_SEND_TIME.
     */
    public void setAverageSentTime(int avgSentTime) {
        this.averageSendTime = avgSentTime;
    }
    
    public double getMessageSendFailureRate() {
        return messageSendFailureRate;
    }
    
    public void setMessageSendFailureRate(double messageSendFailureRate) {
        this.messageSendFailureRate = messageSendFailureRate;
    }
}
