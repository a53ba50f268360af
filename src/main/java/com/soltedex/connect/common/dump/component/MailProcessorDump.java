/*
 * Holds one mail processor's counters and renders them through getText as "label=value" lines, one
 * per line. The header carries the component name, the node and VM ids from Dump, and the
 * top-level counters. After it comes a tab-indented block for each element of the handler list,
 * built from MailProcessorReplyHandler getters. Callers fill the counters through the setters
 * before calling getText.
 */
package com.soltedex.connect.common.dump.component;

import com.solritra.common.dump.Dump;
import com.solritra.common.lib.VArray;

class MailProcessorDump extends Dump {
    /**
     * Each label below is the key written before "=" in getText, so renaming one changes the
     * rendered text.
     */
    public final static String COMPONENT_NAME = "Mail Processor";
    public final static String MESSAGES_PROCESSED = "Messages Processed";
    public final static String RATE = "Rate";
    public final static String LAST_MESSAGE_PROCESSED_TIME = "Last Message Processed Time";
	public  final static String AVERAGE_PROCESS_TIME = "Average Process Time";
	public  final static String MAX_PROCESS_TIME = "MAX Process Time";
	public  final static String MIN_PROCESS_TIME = "MIN Process Time";
	public final static String TOTAL_MESSAGE_REDIRECTED = "Total Message Redirected";
	public final static String TOTAL_MEMORY_USED = "Total Memory Used";

    private long messagesProcessed;
	private double rate;
	private long lastMessageProcessedTime;
	private long averageProcessTime;
	private long maxProcessTime;
	private long minProcessTime;
	private long totalMessageRedirected;
	private long totalMemoryUsed;
	private VArray vProcessorReplayHanders;

    public long getMessagesProcessed() {
        return messagesProcessed;
    }

    public void setMessagesProcessed(long messagesProcessed) {
        this.messagesProcessed = messagesProcessed;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public long getLastMessageProcessedTime() {
        return lastMessageProcessedTime;
    }

    public void setLastMessageProcessedTime(long time) {
        lastMessageProcessedTime = time;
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

    public long getTotalMessageRedirected() {
        return totalMessageRedirected;
    }

    public void setTotalMessageRedirected(long totalMessageRedirected) {
        this.totalMessageRedirected = totalMessageRedirected;
    }

    /**
     * The memory accessors read and write totalMemoryUsed, which getText prints under
     * TOTAL_MEMORY_USED.
     */
    public long getMemoryUsed() {
        return totalMemoryUsed;
    }

    public void setMemoryUsed(long memoryUsed) {
        this.totalMemoryUsed = memoryUsed;
    }

    public VArray getReplayHanders() {
        return vProcessorReplayHanders;
    }


    /**
     * Builds the whole report in a single String, header first and then one block per handler, in
     * list order.
     */
    public String getText() {
        // Uses the platform line separator, for example "\n" on Linux and "\r\n" on Windows, so
        // line endings in the output depend on the host.
        String newLine = System.getProperty("line.separator");
		// Header fields always appear in this fixed order, each ending with newLine.
		String rc = "Component Name=" + COMPONENT_NAME + newLine  +
            "Node Id=" + getNodeId() + newLine +
            "VM Id=" + getVmId() + newLine +
            MESSAGES_PROCESSED + "=" + messagesProcessed + newLine +
            RATE + "=" + rate + newLine +
            LAST_MESSAGE_PROCESSED_TIME + "=" + lastMessageProcessedTime +newLine +
            AVERAGE_PROCESS_TIME + "=" + averageProcessTime + newLine +
            MAX_PROCESS_TIME + "=" + maxProcessTime + newLine +
            MIN_PROCESS_TIME + "=" + minProcessTime + newLine +
            TOTAL_MESSAGE_REDIRECTED + "=" + totalMessageRedirected + newLine+
            TOTAL_MEMORY_USED +"="+totalMemoryUsed+newLine;

		// The index runs from 1 up to and including size(), and the same index selects both the
		// element and the switch case.
		for (int i = 1; i <= getReplayHanders().size(); i++)
		{
			// Every element must be a MailProcessorReplyHandler, or this cast throws
			// ClassCastException.
			MailProcessorReplyHandler type = (MailProcessorReplyHandler)getReplayHanders().elementAt(i);
			String typeString = "\t" + MailProcessorReplyHandler.NAME + "=";
			// Both branches append "Unknown", so each handler's type line reads "Mail Processor
			// Reply Handler Type=Unknown" whatever the index is.
			switch (i)
			{
				case MailProcessorReplyHandler.REPLY_HANDLER_TYPE_UNKNOWN:
					typeString += "Unknown" + newLine;
					break;
				default:
					typeString += "Unknown" + newLine;
					break;
			}

			// Handler lines reuse this class's labels for their keys, except the last-received
			// time, which takes its label from MailProcessorReplyHandler.
			typeString =
				typeString + "\t" + MESSAGES_PROCESSED + "=" + type.getMessageRrocessed() + newLine +
				"\t" + RATE + "=" + type.getRate() + newLine +
				"\t" + MailProcessorReplyHandler.LAST_MESSAGE_RECEIVED_TIME + "="
				+ type.getLastMessageReceivedTime() +newLine +
				"\t" + TOTAL_MESSAGE_REDIRECTED + "=" + type.getTotalMessageRedirected() + newLine +
				"\t" + AVERAGE_PROCESS_TIME + "=" + type.getAverageProcessTime() + newLine +
				"\t" + MAX_PROCESS_TIME + "=" + type.getMaxProcessTime() + newLine +
				"\t" + MIN_PROCESS_TIME + "=" + type.getMinProcessTime() + newLine;

			// Each pass builds a new String holding everything appended so far.
			rc += typeString;
		}

		return rc;
	}


}
