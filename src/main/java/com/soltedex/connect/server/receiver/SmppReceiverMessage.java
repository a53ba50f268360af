package com.soltedex.connect.server.receiver;

import com.solritra.common.lib.Util;
import com.solritra.common.receiver.IReplyHandlerMatchInfo;
import com.solritra.common.regexp.MatchResult;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.MessageContext;
import ie.omk.smpp.Address;
import ie.omk.smpp.BadCommandIDException;
import ie.omk.smpp.message.SMPPRequest;
import ie.omk.smpp.util.PacketFactory;
import ie.omk.smpp.util.SMPPIO;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * Holds the received SMPP request plus the handling results written back by
 * reply handlers.
 */
class SmppReceiverMessage implements Serializable, ReceiverMsgInterface,
	IReplyHandlerMatchInfo 
{
	static final long	serialVersionUID = 88888L;	

	private MessageContext context;
	/**
	 * Starts at 1, the same code handlers return when they do not take the message; they set 3
	 * once handled.
	 */
	private int handleCode = 1;
	private boolean isArchived = false;
	private boolean isForwarded = false;
	private boolean isRedirectable = true;

	private long dateReplied = 0;
	private long smppServerId = 0;
	
	/**
	 * Transient, so the match and bounce error are lost when the message is serialized; only the
	 * request and handling state travel.
	 */
	private transient MatchResult matchResult;

	/**
	 * The smppRequest sent by the carrier as the reply; the library's packets are not
	 * serializable, so it travels as its PDU and is read again from it.
	 */
	private transient SMPPRequest smppRequest = null;
	private byte[] pdu;

	//bounced error is determined during handle method and stored here.
	private transient String bouncedError = null;

	/**
	 * Bit 2 of esm_class; a request is a delivery receipt only when that bit is set, e.g.
	 * esm_class 0x04 or 0x44.
	 */
	private static final int delivery_rcpt_mask = 0x04;
    private static final String STAT = "stat:";
    private static final String ID = "id:";
	private boolean archiveSuccess = true;	// archive success
	private long handlerID = 0;
	private long handleType = 0;

	SmppReceiverMessage(SMPPRequest msg, long smppServerId) throws IOException {
		this.smppRequest = msg;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		msg.writeTo(out);
		this.pdu = out.toByteArray();
		this.context = new MessageContext();
		this.context.setSmppServerId(smppServerId);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		try {
			smppRequest = (SMPPRequest) PacketFactory.newInstance(SMPPIO.bytesToInt(pdu, 4, 4));
		} catch (BadCommandIDException e) {
			throw new InvalidObjectException(e.getMessage());
		}
		smppRequest.readFrom(pdu, 0);
	}
	public MatchResult getMatchResult() {
		return matchResult;
	}
	public void setMatchResult(MatchResult matchResult) {
		this.matchResult = matchResult;
	}
	public String getMatchedString() {
		return matchResult == null ? null : matchResult.group(0);
	}
	public String getBouncedError() {
		// Never returns null: an unset bounce error reads as an empty string.
		return (bouncedError == null) ? "" : bouncedError;
	}
	public void setHandleCode(int code) {
		this.handleCode = code;
	}
	public int getHandleCode() {
		return handleCode;
	}
	@Override
	public void setArchived(boolean arch) {
		this.isArchived = arch;
	}
	@Override
	public boolean getArchived() {
		return isArchived;
	}
	public void setForwarded(boolean forwd) {
		this.isForwarded = forwd;
	}
	public boolean getForwarded() {
		return isForwarded;
	}
	@Override
	public void setRedirectable(boolean redir) {
		this.isRedirectable = redir;
	}
	@Override
	public boolean getRedirectable() {
		return isRedirectable;
	}
	public long getDateReplied() {
		return dateReplied;
	}
	public void setDateReplied(long dateReplied) {
		this.dateReplied = dateReplied;
	}
	public long getHandlerID() {
		return handlerID;
	}
	public void setHandlerID(long hid) {
		this.handlerID = hid;
	}

	public long getHandleType() {
		return this.handleType;
	}
	public void setHandleType(long etype) {
		this.handleType = etype;
	}
	@Override
	public boolean isArchiveSuccess() {
		return archiveSuccess;
	}
	@Override
	public void setArchiveSuccess(boolean archiveSuccess) {
		this.archiveSuccess = archiveSuccess;
	}

	/**
	 * Accessor method to get the received SMPPRequest protocol unit.
	 * @return msg
	 */
	public SMPPRequest getSmppRequest() {
		return this.smppRequest;
	}

	public void setBouncedError(String args) {
		this.bouncedError = args;
	}

	public long getContextInstanceID() {
		if (context == null) return 0L;
		return context.getInstanceId();
	}
	public long getContextCustomerID() {
		if (context == null) return 0L;
		return context.getCustomerId();
	}
	public long getContextEventQueueID() {
		if (context == null) return 0L;
		return context.getEventQueueId();
	}
	/**
	 * getContext
	 *
	 * Getter method for property context.
	 *
	 * @return the context.
	 */
	public MessageContext getContext()
	{
		return context;
	}

	/**
	 * Get the selected part of the message content that is 
	 * to be used for matching.
	 * 
	 * @param match_string_type -- one of "from", "to" and "body" (case insensitive). 
	 * 
	 * @return the selected message content, or null if the requested field
	 * 		is empty or if the match_string_type is not recognized
	 */
	public String getFieldToMatch(String match_string_type) {
		String text = null; 
		// Throws NullPointerException if match_string_type is null.
		if (match_string_type.equalsIgnoreCase("body")) {
			// match on body
			text = smppRequest.getMessageText();
			if (text == null) return null;
		} else {
			// match on addressees
			Address faddr = null;
			if (match_string_type.equalsIgnoreCase("from")) {
				faddr = smppRequest.getSource();
				if (faddr != null) text = faddr.getAddress();
			} else if (match_string_type.equalsIgnoreCase("to")) {
				faddr = smppRequest.getDestination();
				text = faddr.getAddress() ;
			} else {
				// match_string_type not valid
				return null;
			}

			if (text == null) return null;
		}

		return text;
	}

	public MessageContext getMessageContext() {
		return this.context;
	}

	/**
	 * Return if the received message is a delivery receipt
	 * 
	 * @return true - is a delivery receipt
	 *         false - is not a delivery receipt
	 */
	public boolean isDeliveryRcpt() {
		return ((smppRequest.getEsmClass() & delivery_rcpt_mask) 
				== delivery_rcpt_mask);
	}

	public String getDeliveryRcptStat() {
		return getDeliveryRcptParam(STAT);
	}

	public String getDeliveryRcptMsgId() {
		return getDeliveryRcptParam(ID);
	}

	/**
	 * Parse the value of the given parameter name from the short message in 
	 * the SMPP delievery rceipt
	 * 
	 * @param name the name of the delivery receipt parameter to parse
	 * @return the value of the given delivery receipt parameter
	 */
	private String getDeliveryRcptParam(String name) {
		String paramValue = "";
		try {
			String shortText = smppRequest.getMessageText();
			// sample format: id:<messageId> sub:00 dlvrd:00 submit date:<date> done date:<date> stat:DELIVRD err:000 Text:..
			StringTokenizer strTokens = new StringTokenizer(shortText, " ");
			while (strTokens.hasMoreTokens()) {
				String token = strTokens.nextToken();
				// Matches the name anywhere in a token and the last matching token wins; "id:"
				// also appears inside other tokens, so a later token containing it would override
				// the real id.
				int index = token.indexOf(name);
				if (index != -1) {
					paramValue = token.substring(index + name.length());
				}
			}
		}
		catch (Exception e) {
            //if cannot parse stat, just do not process it and log it
            Debug.SRV.println("Could not parse the value of " 
            					+ name + "  from the SMPP delivery receipt " + e);
		}
		return paramValue;
	}

	/**
	 * Far easier to just display the message and use a line-end wherever it
	 * makes the display considerably nicer.
	 */
	@Override
	public String toString() {
		new StringBuffer();

		// Throws if the source or destination address is null.
		return "SMS Message {" + Util.newLine +
				"    sender = <" + this.smppRequest.getSource().getAddress() + ">" + Util.newLine +
				"    recipient = " + this.smppRequest.getDestination().getAddress() + Util.newLine +
				"    data = " 
				+ (smppRequest.getMessageText() == null
                	? 	"null"
                	:   	Util.newLine + new String(smppRequest.getMessageText()))
            	+ "}" + Util.newLine;
	}

}
