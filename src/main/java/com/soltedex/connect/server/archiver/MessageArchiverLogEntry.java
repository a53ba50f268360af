package com.soltedex.connect.server.archiver;

import com.soltedex.connect.server.logger.MessageLogEntry;
import com.soltedex.connect.server.storage.AutoSyncedProducer;

/**
 * A Message Archiver log entry is an individual log entry created by the
 * MessageArchiverLogProducer and stored on disk until it is eventually
 * processed by the MessageArchiverLogConsumer.
 *
 */

public class MessageArchiverLogEntry extends MessageLogEntry
{
    /**
     * Fixed so that serialized entries stored on disk can still be read by the consumer.
     */
    static final long serialVersionUID = -6268544614674462635L;
    private byte []messageContent;
	private int format_type_code;	
	
	// An MA entry can only be created by an instance of MessageArchiverLogProducer.
    MessageArchiverLogEntry(AutoSyncedProducer producer)
    {
        setAutoSyncedProducer(producer);
    }

    public byte []getMessageContent()
    {
        return this.messageContent;
    }

    public void setMessageContent(byte []content)
    {
        this.messageContent = content;
    }

    public int getFormatTypeCode()
    {
        return this.format_type_code;
    }

    public void setFormatTypeCode(int format)
    {
        this.format_type_code = format;
    }

	/**
	 * Shows only the message context; the message bytes are left out.
	 */
	public String toString()
    {
        return "MessageArchiverLogEntry { " +
		    getMessageContext() +
			" }";
    }
}
