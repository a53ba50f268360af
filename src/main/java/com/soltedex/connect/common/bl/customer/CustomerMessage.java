/*
 * Wraps one customer queue row, identified by customer, instance and event ids, and resolves from
 * it the campaign, message, body URLs, reply history and archived content for that delivery.
 * Either constructor leaves a non-null queue row or throws. Campaign, message and body URLs are
 * filled together by loadData, which runs on the first call to their getters or to toString. The
 * archived message and reply handler names are cached in their own fields. Reply history and
 * non-archived content are queried again on every call.
 */
package com.soltedex.connect.common.bl.customer;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BaseBusinessObject;
import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.common.content.MessageHandler;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CustomerHistoryVTable;
import com.soltedex.connect.common.db.CustomerQueueRow;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InstanceQueueTable;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.MessageBodyRow;
import com.soltedex.connect.common.db.MessageBodyTable;
import com.soltedex.connect.common.db.MessageHistoryContentRow;
import com.soltedex.connect.common.db.MessageHistoryRow;
import com.soltedex.connect.common.db.MessageHistoryTable;
import com.soltedex.connect.common.db.MessageRow;
import com.soltedex.connect.common.db.ReplyHandlerRow;
import com.soltedex.connect.common.db.ReplyHandlerTable;
import com.soltedex.connect.common.db.ReplyHistoryRow;
import com.soltedex.connect.common.db.ReplyHistoryTable;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class CustomerMessage extends BaseBusinessObject {
    /**
     * Source of every id used for lookups here; the constructors guarantee it is non-null.
     */
    protected CustomerQueueRow	custQueueRow;
    private Campaign		campaign;
    private Message		message;
    /**
     * Stays null until loadData runs, so getBodyUrls and toString use it as the loaded marker.
     */
    private VArray		bodyUrls;		// Vector obj of Vector(String
						// emailClientName,String url)
    private MessageBodyRow	bRow;
    /**
     * Cached only once content is found; while it is null, every call to getArchivedMessage
     * queries the history table again.
     */
    private ArchivedMessage	archivedMsg;
    /**
     * Null means not yet computed; loadData and reload both reset it.
     */
    private List<String>	replyHandlerNames;

    public CustomerMessage(long customerId, long instanceId, long eventId) throws BusinessObjectNotCreatedException {
	// Get an instance of the custhistory bl obj
	custQueueRow = (CustomerQueueRow) (CustomerHistoryVTable.getInstance()).getRowByCustInstEvent(customerId, instanceId, eventId);
	if (custQueueRow == null) {
	    throw new BusinessObjectNotCreatedException(I18n.get("customer.message.error.creation.failed", Localizer
		    .getBrowserLocale(), new Object[0]));
	}
    }

    public CustomerMessage(CustomerQueueRow custQueueRow) throws BusinessObjectNotCreatedException {
	this.custQueueRow = custQueueRow;
	if (this.custQueueRow == null) {
	    throw new BusinessObjectNotCreatedException(I18n.get("customer.message.error.creation.failed", Localizer
		    .getBrowserLocale(), new Object[0]));
	}
    }

    // Load message body, campaign and other data
    private void loadData() {
	// Clearing this here means reply handler names are rebuilt after any data load.
	replyHandlerNames = null;
	// The campaign comes through instance queue row, then interaction; the message comes straight
	// from the instance queue row.
	InstanceQueueRow iqRow = (InstanceQueueRow) InstanceQueueTable.getInstance().getRow(custQueueRow
		.getInstanceID());
	InteractionRow iRow = iqRow.getInteraction();
	CampaignRow cRow = iRow.getCampaign();
	MessageRow mRow = iqRow.getMessage();
	campaign = Campaign.loadCampaign(cRow);
	message = new Message(mRow, campaign);
	// collect the body URL for each email client
	bodyUrls = new VArray();
	// The campaign's URL prefix is applied to each body's content URL through
	// MessageHandler.getRealURL.
	String urlPrefix = cRow.getUrlPrefix();
	VArray bodies = mRow.getBodies();
	// Each entry is a two-element Vector of email client name and resolved URL, in body order; a
	// message with two bodies gives two entries.
	for (int i = 0; i < bodies.size(); i++) {
	    bRow = (MessageBodyRow) bodies.elementAt(i);
	    Vector v = new Vector();
	    v.addElement(bRow.getEmailClient().getName());
	    v.addElement(MessageHandler.getRealURL(bRow.getContentURL(), urlPrefix));
	    bodyUrls.addElement(v);
	    v = null;
	}
    }

    public Campaign getCampaign() {
	// Each getter checks only its own field, but loadData sets all three, so the first getter
	// called fills the others.
	if (campaign == null) {
	    loadData();
	}
	return campaign;
    }

    public Message getMessage() {
	if (message == null) {
	    loadData();
	}
	return message;
    }

    public VArray getBodyUrls() {
	if (bodyUrls == null) {
	    loadData();
	}
	return bodyUrls;
    }

    //This method returns VarrayList of reply History may be null if reply not exists
    public VArray getReplyHistory() {
	// Reads the table on every call; nothing is cached.
	return (ReplyHistoryTable.getInstance()).getRows(custQueueRow.getCustomerID(), custQueueRow.getInstanceID(), custQueueRow
		.getEventQueueID());
    }

    //This method can be called for non-archived message to get its actual content body
    public String getNonArchivedContent() {

	// Localized not-found text is the result whenever no body is found or any lookup throws.
	String nonArchivedContent = I18n.get("customer.message.error.body.not.found", Localizer.getBrowserLocale(), new Object[0]);
	try {
	    CustomerRow custRow = CustomerTable.getInstance().getCustomerByID(custQueueRow.getCustomerID());
	    long emailClientID = custRow.getCurrentEmailClientID();
	    InstanceQueueRow intancequeueRow = (InstanceQueueRow) InstanceQueueTable.getInstance()
		    .getRow(custQueueRow.getInstanceID());
	    InteractionRow interactionRow = intancequeueRow.getInteraction();
	    CampaignRow campaignRow = interactionRow.getCampaign();
	    MessageRow messageRow = intancequeueRow.getMessage();
	    // Prefers the body written for the customer's current email client.
	    MessageBodyRow messageBodyRow = MessageBodyTable.getInstance().getRow(messageRow.getID(), emailClientID);
	    String urlPrefix = campaignRow.getUrlPrefix();
	    // Without a body for that client, it falls back to the message's first body; with no
	    // bodies at all, the not-found text is returned.
	    if (messageBodyRow == null) {
		VArray bodies = messageRow.getBodies();
		if (!bodies.isEmpty()) {
		    messageBodyRow = (MessageBodyRow) bodies.elementAt(0);
		    nonArchivedContent = MessageHandler.getRealURL(messageBodyRow.getContentURL(), urlPrefix);
		}
	    } else {
		nonArchivedContent = MessageHandler.getRealURL(messageBodyRow.getContentURL(), urlPrefix);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	} catch (Throwable t) {
	}
	return nonArchivedContent;
    }

    public Date getCreatedDate() {
	return this.custQueueRow.getCreatedDate();
    }

    /**
     * Creates a new ArchivedMessage and returns it. The message content for the
     * ArchivedMessage comes from the message history content row if one
     * exists.
     * 
     * @return The archived message, or null if no content has been archived.
     * @see ArchivedMessage
     */
    public ArchivedMessage getArchivedMessage() {
	if (archivedMsg == null) {
	    MessageHistoryRow historyRow = MessageHistoryTable.getInstance().getRowByIds(custQueueRow
		    .getCustomerID(), custQueueRow.getInstanceID(), custQueueRow.getEventQueueID());
	    if (historyRow != null) {
		MessageHistoryContentRow row = historyRow.getContentRow();
		// A content row can exist with null content
		if (row != null && row.getMessageContent() != null) {
		    archivedMsg = new ArchivedMessage(row.getMessageContent());
		}
	    }
	}
	return archivedMsg;
    }

    /**
     * Gets the current status of the custQueueRow in human-readable form
     */
    public String getStatus() {
	return custQueueRow.getStatusString();
    }

    @Override
    public String toString() {

	// Loading first guarantees bodyUrls is non-null for the loop below.
	if (bodyUrls == null) {
	    loadData();
	}
	StringBuffer sb = new StringBuffer(I18n.get("customer.message.tostring.customermessage", Localizer.getBrowserLocale(),
		new Object[0]));
	sb.append(I18n.get("customer.message.tostring.bodyurls", Localizer.getBrowserLocale(), new Object[0]));
	for (int i = 0; i < bodyUrls.size(); i++) {
	    // Only the URL, element 1, of each entry is printed, comma separated, for example "u1,u2".
	    sb.append(((Vector) bodyUrls.elementAt(i)).elementAt(1));
	    if (i < bodyUrls.size() - 1) {
		sb.append(",");
	    }
	}
	sb.append(I18n.get("customer.message.tostring.campaign", Localizer.getBrowserLocale(), new Object[0])).append(
		getCampaign().getName());
	sb.append(I18n.get("customer.message.tostring.subject", Localizer.getBrowserLocale(), new Object[0]))
		.append(getMessage().getSubject());
	sb.append(I18n.get("customer.message.tostring.status", Localizer.getBrowserLocale(), new Object[0])).append(getStatus());
	sb.append(I18n.get("customer.message.tostring.creationdate", Localizer.getBrowserLocale(), new Object[0]))
		.append(getCreatedDate());
	sb.append(")");
	return sb.toString();
    }

    /**
     * @return Returns the replyHandlerNames.
     */
    public List<String> getReplyHandlerNames() {
	if (null == replyHandlerNames) {
	    VArray replyHistory = getReplyHistory();
	    ReplyHistoryRow replyHistoryRow;
	    ReplyHandlerRow handlerRow;
	    String info;
	    // With no reply history it returns null without caching, so the next call queries again.
	    if (replyHistory == null || replyHistory.size() == 0) return null;
	    replyHandlerNames = new ArrayList<String>();
	    for (int k = 0; k < replyHistory.size(); k++) {
		replyHistoryRow = (ReplyHistoryRow) replyHistory.elementAt(k);
		// Reply histories whose handler id is 1 contribute no name.
		if (replyHistoryRow.getReplyHandlerId() != 1) {
		    handlerRow = (ReplyHandlerRow) ReplyHandlerTable.getInstance().getRow(replyHistoryRow
			    .getReplyHandlerId());
		    if (handlerRow != null) {
			info = handlerRow.getName();
			info = (info == null ? "" : info);
			// A trailing "Handler" is removed, so "EmailHandler" becomes "Email" and a name of
			// exactly "Handler" becomes empty.
			if (info.endsWith("Handler")) {
			    info = info.substring(0, info.lastIndexOf("Handler"));
			}
			replyHandlerNames.add(info);
		    }
		}
	    }
	}
	// An empty list stays cached but is reported as null, the same as having no replies.
	return null == replyHandlerNames || replyHandlerNames.size() == 0 ? null : replyHandlerNames;
    }

    @Override
    public void reload() {
	// After the base reload, only the reply handler names are reset; campaign, message, body URLs
	// and archived message stay cached here.
	super.reload();
	// force reload if called
	replyHandlerNames = null;
    }

    // INLINE GETTER for member variables

    public long getCustomerID() {
	return this.custQueueRow.getCustomerID();
    }

    public long getInstanceID() {
	return this.custQueueRow.getInstanceID();
    }

    public long getEventQueueID() {
	return this.custQueueRow.getEventQueueID();
    }

}
