package com.soltedex.connect.server.logger;

import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.MessageRow;

import java.util.Date;

/** Represents a log entry for an incoming bounceback, unsub, or reply email.
 *
 */
public final class ReplyLogEntry extends MessageLogEntry {
	/**
	 * Instances are serialized into log storage, so changing this id breaks the reading of entries
	 * already written.
	 */
	static final long serialVersionUID = 777L;

	// Set for an temporary/permanent bounce and indicates the handler.
	private long replyHandlerID = 0;

	// Reason for the reply.
	private long replyType = -1;

	// Reason for the match to replyType
	private String keywordMatch = "";

	// Date and time of the reply.
	private long msTimeReplied = 0;

	// the msg delivery status from an NDR (nondelivery report) in a bounced email.
	private String msgDeliveryStatus = "";

	// is the customer already unsubscribed?
	private boolean custAlreadyUnsubscribed = false;

	public ReplyLogEntry() {
	}

	public boolean isCustAlreadyUnsubscribed() {
		return custAlreadyUnsubscribed;
	}

	public void setCustAlreadyUnsubscribed(boolean custAlreadyUnsubscribed) {
		this.custAlreadyUnsubscribed = custAlreadyUnsubscribed;
	}

	/** Returns the ID of the handler that handled the reply.
	 *
	 */
	public long getReplyHandlerID() {
		return replyHandlerID;
	}

	/** Sets the reply handler ID.
	 *
	 */
	public void setReplyHandlerID(long id) {
		replyHandlerID = id;
	}

	/** Returns the reply type code.
	 */
	public long getReplyType() {
		return replyType;
	}

 	/** Sets the reason for the reply
 	 */
	public void setReplyType(long rcode) {
		replyType = rcode;
	}

	/** Gets the keyword matched or the "" string if no keyword.
	 * @return the keyword matched.
	 */
	 public String getReason() {
		return this.keywordMatch;
	}

	/** Sets the keyword matched.
	 * @param r the keyword matched.
	 */
	public void setReason(String r) {
	 	keywordMatch = r;
	}

	/** Returns the time at which a reply was received.
	 *
	 * @return Date of received reply
	 */
	public Date getDateTimeReplied() {
		return new Date(msTimeReplied);
	}

	/** Sets the time at which a reply was received.
	 *
	 * @param ms milliseconds associated with the date.
	 */
	public void setDateTimeReplied(long ms)  {
		msTimeReplied = ms;
	}

	/** Gets the message delivery status */
	public String getMsgDlvryStatus() {
		return this.msgDeliveryStatus;
	}

	/** Sets the message delivery status */
	public void setMsgDlvryStatus(String r) {
		msgDeliveryStatus = r;
	}

	/** Returns true if this entry represents an valid instance and reply
	 */
	public boolean isValid() {
		return getMessageContext().isValid();
	}

	/**
	 * Transient memo for isReply; expReplyValid records whether expReply has been computed yet.
	 */
	private transient boolean expReply = false;
	private transient boolean expReplyValid = false;

	/** Returns the conversation ID of the campaign of this entry's interaction.
	 */
	public long getConversationID() throws LogEntryException {
		return getInstance().getInteraction().getCampaign().getConversationID();
	}

	/** Returns true if this represents a subscribe reply.
	 */
	public boolean isSubscribeReply() {
		return replyType == 7;
	}

	/** Returns true if the message represents an unsubscribe reply.
	 */
	public boolean isUnsubscribeReply() {
		return replyHandlerID == 6 ||
			replyHandlerID == 12;
	}

	/** Returns true if this is a bounce reply.
	 */
	public boolean isBounceReply() {
		// Handlers 4 and 10 are also counted by isPersistBounceReply; handler 5 is the only bounce
		// that is not persistent.
		return replyHandlerID == 5 ||
			replyHandlerID == 4 ||
			replyHandlerID == 10;
	}

	/** Returns true if this involved a permanent bounce (e.g. not temporary)
	 */
	public boolean isPersistBounceReply() {
		return replyHandlerID == 4 ||
				replyHandlerID == 10;
	}

	/** Returns true if this is a reply which is valid to the campaign.
	 */
	public boolean isValidReply() {
		// Every bounce handler counts as an invalid reply, along with handlers 1, 3 and 11.
		return replyHandlerID != 3 &&
			replyHandlerID != 1 &&
			replyHandlerID != 4 &&
			replyHandlerID != 5 &&
			replyHandlerID != 11 &&
            replyHandlerID != 10;
	}

	private boolean isReplyExpected() throws LogEntryException {
		return getInstance().getMessage().isReplyExpected();
	}

	/** Returns true if this represents a reply: either the reply type marks
	 * it as one, or the message expects a reply and this reply's handler is
	 * the one the message expects.
	 */
	public boolean isReply() throws LogEntryException {
		// Type 8 is a reply whatever the handler, and is not cached.
		if( replyType == 8 ) {
			return true;
		} else if( expReplyValid ) {
			return expReply;
		} else {
			// Reads the message through the interaction, unlike isReplyExpected, which reads it
			// through the instance.
			MessageRow message = getInstance().getInteraction().getMessage();

			expReply =
				message.isReplyExpected() && ( replyHandlerID == message.getReplyHandlerID() );
			// Cached so later calls skip the instance and message lookups; a thrown exception
			// leaves it uncached.
			expReplyValid = true;
			return expReply;
		}
	}

	/** Returns true if this reply is one that we track whether it was received
	 * from a customer.
	 */
	public boolean isReplyTracked() {
		return true;
	}

	/** Returns a string representation of this object
	 */
	public String toString() {
		return "Reply Log Entry { " + super.toString() + "; reply handler id: " + replyHandlerID
				+ "; reply type code: " + replyType + "; keyword match: " + keywordMatch + " }";
	}

	/** Gets the interaction row to which this reply log entry applies.
	 */
	public InteractionRow getInteractionRow() throws LogEntryException {
		return getInstance().getInteraction();
	}

	/** Gets the interaction ID.
	 */
	public long getInteractionID() throws LogEntryException {
		return getInstance().getInteraction().getID();
	}
}
