/*
 * A serializable record of one mail processor reply handler's statistics, set through setters and
 * read by MailProcessorDump.getText when it renders the indented per-handler block. Its label
 * constants name the fields, but MailProcessorDump reads only NAME and LAST_MESSAGE_RECEIVED_TIME
 * and takes its other keys from its own constants.
 */
package com.soltedex.connect.common.dump.component;

import java.io.Serializable;

class MailProcessorReplyHandler implements Serializable {

    public final static String NAME = "Mail Processor Reply Handler Type";
    /**
     * Equal to 1; MailProcessorDump's switch matches this value against its loop index, not
     * against the type field.
     */
    public final static int REPLY_HANDLER_TYPE_UNKNOWN = 1;
    public final static String MESSAGES_PROCESSED = "Messages Processed";
	public  final static String RATE = "Rate";
	public	final static String LAST_MESSAGE_RECEIVED_TIME = "Last Message Received Time";
	public	final static String TOTAL_MESSAGE_REDIRECTED = "Total Message Redirected";
	public  final static String AVERAGE_PROCESS_TIME = "Average Process Time";
	public  final static String MAX_PROCESS_TIME = "MAX Process Time";
	public  final static String MIN_PROCESS_TIME = "MIN Process Time";
	
	/**
	 * Set through settype and returned by getType; MailProcessorDump.getText does not read it.
	 */
	private int type;
	private long messagesProcessed;
	private double rate;
	private long  averageProcessTime;
	private long  maxProcessTime;
	private long  minProcessTime;
	private long  lastMessageReceivedTime;
	private long  totalMessageRedirected;

    public int getType() {
        return type;
    }

    public void settype(int type) {
        this.type = type;
    }

  	/**
  	 * Returns messagesProcessed. MailProcessorDump calls this getter by its name as spelled here,
  	 * so renaming it means changing that call too.
  	 */
  	public long getMessageRrocessed() {
        return messagesProcessed;
    }

    public void setMessageRrocessed(long messagesProcessed) {
        this.messagesProcessed = messagesProcessed;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

	public long getAverageProcessTime() {
		return averageProcessTime;
	}

	public void setAverageProcessTime(long averageProcessTime) {
		this.averageProcessTime = averageProcessTime;
	}

	public long getMaxProcessTime() {
		return maxProcessTime;
	}

	public void setMaxProcessTime(long maxProcessTime) {
		this.maxProcessTime = maxProcessTime;
	}

	public long getMinProcessTime() {
		return minProcessTime;
	}

	public void setMinProcessTime(long minProcessTime) {
		this.minProcessTime = minProcessTime;
	}

	public long getLastMessageReceivedTime() {
    	return lastMessageReceivedTime;
	}

	public void setLastMessageReceivedTime(long lastMessageReceivedTime) {
		this.lastMessageReceivedTime = lastMessageReceivedTime;
	}

	/**
	 * Printed under TOTAL_MESSAGE_REDIRECTED in the handler block of MailProcessorDump.
	 */
	public long getTotalMessageRedirected() {
		return totalMessageRedirected;
	}
	
	
}
