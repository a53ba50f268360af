/*
 * Holds one mail receiver's counters and renders them through getText as "label=value" lines. The
 * header carries the component name, the node and VM ids from Dump, and the top-level counters,
 * including the connection count. After it comes a tab-indented block for each element of the
 * handler list, read from MailReceiverReplyHandler. The class declares getters only, so all the
 * values it prints come from its fields as they stand.
 */
package com.soltedex.connect.common.dump.component;

import com.solritra.common.dump.Dump;
import com.solritra.common.lib.VArray;

class MailReceiverDump extends Dump {
    public final static String COMPONENT_NAME = "Mail Receiver";
    public final static String MESSAGES_RECEIVED = "Messages Received";
    public final static String RATE = "Rate";
    public final static String LAST_MESSAGE_TIME = "Last Message Time";
	public final static String AVERAGE_RECEIVING_LATENCY = "Average Receiving Latency";
	public final static String MAX_RECEIVE_LATENCY = "MAX Receiving Latency";
	public final static String MIN_RECEIVE_LATENCY = "MIN Receiving Latency";
	public final static String TOTAL_MESSAGE_REDIRECTED = "Total Message Redirected";
	public final static String TOTAL_CONNECTION_NUMBER = "Total Connection Number";
	public final static String TOTAL_MEMORY_USED = "Total Memory Used";

    private long messagesReceived;
	private double rate;
	private long lastMessageTime;
	private long averageReceivingLatency;
	private long maxReceivingLatency;
	private long minReceivingLatency;
	private long totalMessageRedirected;
	/**
	 * An int, unlike the other counters, which are long.
	 */
	private int totalConnectionNumber;
	private long totalMemoryUsed;
    private VArray receiverReplayHanders;


    public long getMessagesReceived() {
        return messagesReceived;
    }

    public double getRate() {
        return rate;
    }

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    /**
     * The three latency getters return the averageReceivingLatency, maxReceivingLatency and
     * minReceivingLatency fields.
     */
    public long getAverageLatency() {
        return averageReceivingLatency;
    }

    public long getMaxLatency() {
        return maxReceivingLatency;
    }

    public long getMinLatency() {
        return minReceivingLatency;
    }

    public long getTotalMessageRedirected() {
        return totalMessageRedirected;
    }

	public int getTotalConnectionNumber() {
		return totalConnectionNumber;
	}
	
    public long getMemoryUsed() {
        return totalMemoryUsed;
    }

    public VArray getReplayHanders() {
        return receiverReplayHanders;
    }

    /**
     * Renders the header, then one block per handler in list order, all separated by the platform
     * line separator.
     */
    public String getText() {
        String newLine = System.getProperty("line.separator");
		String rc = "Component Name=" + COMPONENT_NAME + newLine +
            "Node Id=" + getNodeId() + newLine +
            "VM Id=" + getVmId() +newLine +
            MESSAGES_RECEIVED + "=" + messagesReceived + newLine +
            RATE + "=" + rate + newLine +
            LAST_MESSAGE_TIME + "=" + lastMessageTime +newLine +
            AVERAGE_RECEIVING_LATENCY + "=" + averageReceivingLatency + newLine +
            MAX_RECEIVE_LATENCY + "=" + maxReceivingLatency + newLine +
            MIN_RECEIVE_LATENCY + "=" + minReceivingLatency + newLine +
            TOTAL_MESSAGE_REDIRECTED + "=" + totalMessageRedirected + newLine +
            TOTAL_CONNECTION_NUMBER + "=" + totalConnectionNumber + newLine +
            TOTAL_MEMORY_USED + "=" + totalMemoryUsed + newLine;

		// The index runs from 1 up to and including size(), and it selects both the element and
		// the switch case.
		for (int i = 1; i <= getReplayHanders().size(); i++)
		{
			// Every element must be a MailReceiverReplyHandler, or this cast throws
			// ClassCastException.
			MailReceiverReplyHandler type = (MailReceiverReplyHandler)getReplayHanders().elementAt(i);
			String typeString = "\t" + MailReceiverReplyHandler.NAME + "=";
			// Both branches append "Unknown", so each block's type line is the same whatever the
			// index is.
			switch (i)
			{
				case MailReceiverReplyHandler.REPLY_HANDLER_TYPE_UNKNOWN:
					typeString += "Unknown" + newLine;
					break;
				default:
					typeString += "Unknown" + newLine;
					break;
			}

			// The last two keys come from MailReceiverReplyHandler, so they read "Last Message
			// Received Time" and "Total Messages Redirected", not the header's "Last Message Time"
			// and "Total Message Redirected".
			typeString =
				typeString + "\t" + MESSAGES_RECEIVED + "=" + type.getMessageReceived() + newLine +
				"\t" + RATE + "=" + type.getRate() + newLine +
				"\t" + MailReceiverReplyHandler.LAST_MESSAGE_TIME + "=" + type.getLastMessageTime() +newLine +
				"\t" + MailReceiverReplyHandler.TOTAL_MESSAGE_REDIRECTED + "=" + type.getTotalMessageRedirected() + newLine;

			rc += typeString;
		}

		return rc;
	}


}
