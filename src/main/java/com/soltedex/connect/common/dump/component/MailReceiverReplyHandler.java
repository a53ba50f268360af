/*
 * A plain record of one mail receiver reply handler's statistics. MailReceiverDump.getText reads
 * it to render the indented per-handler lines. Unlike MailProcessorReplyHandler, it does not
 * implement Serializable.
 */
package com.soltedex.connect.common.dump.component;

class MailReceiverReplyHandler {

    public final static String NAME = "Mail Receiver Reply Handler Type";
    /**
     * Equal to 1; MailReceiverDump's switch compares this value with its loop index.
     */
    public final static int REPLY_HANDLER_TYPE_UNKNOWN = 1;
    public final static String MESSAGES_RECEIVED = "Messages Received";
	public  final static String RATE = "Rate";
	/**
	 * The label text says "Received" even though the constant is named LAST_MESSAGE_TIME, and
	 * MailReceiverDump prints this text.
	 */
	public	final static String LAST_MESSAGE_TIME = "Last Message Received Time";
	public	final static String TOTAL_MESSAGE_REDIRECTED = "Total Messages Redirected";
	
	private int type;
	private long messagesReceived;
	private double rate;
	private long lastMessageTime;
	private long totalMessageRedirected;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

  	public long getMessageReceived() {
        return messagesReceived;
    }

    public void setMessageReceived(long messagesReceived) {
        this.messagesReceived = messagesReceived;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

	public long getLastMessageTime() {
		return lastMessageTime;
	}

	public void setLastMessageTime(long lastMessageTime) {
		this.lastMessageTime = lastMessageTime;
	}

	public long getTotalMessageRedirected() {
		return totalMessageRedirected;
	}
	
	public void setTotalMessageRedirected(long totalMessageRedirected) {
		this.totalMessageRedirected = totalMessageRedirected;
	}
}
