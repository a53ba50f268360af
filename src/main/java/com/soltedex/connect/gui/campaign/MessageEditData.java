/*
 * Holds, per session, the message being created or edited for a campaign, and splits its bodies
 * into five fixed email-client slots plus a list of any others. newMessage or editMessage must run
 * first: each sets the campaign and message, then initMessage fills the body slots, attachments,
 * parameters and receiver lists. The JSF getters and setters read and change these objects in
 * place, and a setter creates a missing body on first use. save validates the body URLs of
 * non-dynamic messages, writes the message, updates or deletes each body by whether its URL is
 * blank, and updates attachment and message parameters; reset clears the message state.
 */
package com.soltedex.connect.gui.campaign;

import com.solritra.common.lib.Parser;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.conversation.AttachmentParameterList;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.common.bl.conversation.MessageAttachment;
import com.soltedex.connect.common.bl.conversation.MessageAttachmentList;
import com.soltedex.connect.common.bl.conversation.MessageBody;
import com.soltedex.connect.common.content.MessageHandler;
import com.soltedex.connect.common.content.URLLink;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.ConversationTable;
import com.soltedex.connect.common.db.MessageRow;
import com.soltedex.connect.common.db.MessageTable;
import com.soltedex.connect.common.db.SystemParametersRow;
import com.soltedex.connect.common.db.SystemParametersTable;
import com.soltedex.connect.common.db.LanguageRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.receiver.MailReceiverName;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

/**
 * Session data for creating and editing a campaign message.
 */
@Name("MessageEditData")
@Scope(ScopeType.SESSION)
public class MessageEditData {

    /**
     * Codes returned by getMessageType and accepted by setMessageType; getMessageType returns 0
     * when there is no message, or when a message has parameters but neither the dynamic nor the
     * XSL flag.
     */
    public static final int STATIC = 1;

    public static final int DYNAMIC = 2;

    public static final int XSL = 3;

    /**
     * True after editMessage, false after newMessage; reset leaves it unchanged.
     */
    boolean editMode = false;

    private Message message;

    private MessageRow messageRow;

    private Campaign campaign;

    /**
     * Each of the five slots holds the message's body for one email client id (1 text, 2 HTML, 3
     * AOL, 4 short text, 5 referral). A slot stays null until initMessage finds such a body or a
     * location setter creates one.
     */
    private MessageBody htmlBody = null;

    private MessageBody textBody = null;

    private MessageBody aolBody = null;

    private MessageBody shortTextBody = null;

    private MessageBody referralBody = null;

    /**
     * Bodies whose client id is none of 1 to 5, in the order getBodies returned them; save updates
     * or deletes each of them too.
     */
    private VArray additionalBodyList = null;

    private MessageAttachmentList attachmentList = null;

    private BusinessObjectList messageParamList = null;

    /**
     * Receiver names split from the system parameter's semicolon list; selectedReceiver holds the
     * names chosen for this message.
     */
    private VArray availableReceiver;

    private VArray selectedReceiver;

    /**
     * Creates an unsaved message from the campaign, using the campaign's language when it is
     * non-zero and LanguageRow.DEFAULT otherwise.
     */
    public void newMessage(Campaign campaign) {
        this.campaign = campaign;
        message = campaign.createMessage();
        if (campaign.getLanguageID() != 0) {
            message.setLanguageID(campaign.getLanguageID());
        } else {
            message.setLanguageID(LanguageRow.DEFAULT);
        }
        initMessage();
        editMode = false;
    }

    /**
     * Loads the stored message by id and marks the session as editing; messageId must not be null,
     * since load unboxes it.
     */
    public void editMessage(Campaign campaign, Long messageId) {
        this.campaign = campaign;
        load(messageId);
        editMode = true;
    }

    /**
     * Slots are only ever assigned here, never cleared, so a slot left from an earlier message
     * stays filled unless reset ran first.
     */
    public void initMessage() {
        VArray list = new VArray();

        VArray msg_bodies = message.getBodies();
        // Sort the bodies by email client: 1 text, 2 HTML, 3 AOL, 4 short text, 5 referral
        for (int i = 0; i < msg_bodies.size(); ++i) {
            MessageBody body = (MessageBody) msg_bodies.elementAt(i);
            long clientID = body.getEmailClientID();
            // If two bodies share a client id, the later one wins the slot, and the earlier one
            // ends up neither in a slot nor in additionalBodyList.
            if (clientID == 2L) {
                htmlBody = body;
            } else if (clientID == 1L) {
                textBody = body;
            } else if (clientID == 3L) {
                aolBody = body;
            } else if (clientID == 4L) {
                shortTextBody = body;
            } else if (clientID == 5L) {
                referralBody = body;
            } else {
                list.addElement(body);
            }
        }
        additionalBodyList = list;

        attachmentList = message.getMessageAttachments();
        messageParamList = message.getParameters();
        if (message != null) {
            loadReceiver();
        }
    }

    public Message getMessage() {
        return message;
    }

    public Campaign getCampaign() {
        return campaign;
    }

    public BusinessObjectList getMessageParamList() {
        return messageParamList;
    }

    /**
     * Reads the row by id and wraps it in a Message bound to the current campaign, so campaign
     * must be set before this runs.
     */
    private void load(Long messageId) {
        messageRow = (MessageRow) MessageTable.getInstance().getRow(
                messageId.longValue());

        message = new Message(messageRow, campaign);
        initMessage();
    }

    /**
     * Clears the message and body state only. campaign, editMode and both receiver lists keep
     * their values until the next newMessage or editMessage sets them.
     */
    public void reset() {
        message = null;
        messageRow = null;
        htmlBody = null;
        textBody = null;
        aolBody = null;
        shortTextBody = null;
        referralBody = null;
        attachmentList = null;
        additionalBodyList = null;
        messageParamList = null;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Reads go straight to the message; with no message the index reads as 0, and setSenderIndex
     * then ignores the value.
     */
    public int getSenderIndex() {
        if (message != null) {
            return message.getSelectedSenderIndex();
        }
        return 0;
    }

    public void setSenderIndex(int index) {
        if (message != null) {
            message.setSenderGivenIndex(index);
        }
    }

    public String getHtmlBodyLocation() {
        if (htmlBody != null) {
            return htmlBody.getContentURL();
        }
        return "";
    }

    /**
     * With no HTML slot yet, the first set creates a body with client id 2 on the message, so even
     * an empty URL adds a body, which save later deletes as blank. The other location setters
     * follow the same pattern with their own ids.
     */
    public void setHtmlBodyLocation(String url) {
        if (htmlBody != null) {
            htmlBody.setContentURL(url);
        } else {
            htmlBody = message.addBody(2L, url);
        }
    }

    public String getAOLBodyLocation() {
        if (aolBody != null) {
            return aolBody.getContentURL();
        }
        return "";
    }

    public void setAOLBodyLocation(String url) {
        if (aolBody != null) {
            aolBody.setContentURL(url);
        } else {
            aolBody = message.addBody(3L, url);
        }
    }

    public String getTextBodyLocation() {
        if (textBody != null) {
            return textBody.getContentURL();
        }
        return "";
    }

    public void setTextBodyLocation(String url) {
        if (textBody != null) {
            textBody.setContentURL(url);
        } else {
            textBody = message.addBody(1L, url);
        }
    }

    public String getShortTextBodyLocation() {
        if (shortTextBody != null) {
            return shortTextBody.getContentURL();
        }
        return "";
    }

    public void setShortTextBodyLocation(String url) {
        if (shortTextBody != null) {
            shortTextBody.setContentURL(url);
        } else {
            shortTextBody = message.addBody(4L, url);
        }
    }

    public String getReferralBodyLocation() {
        if (referralBody != null) {
            return referralBody.getContentURL();
        }
        return "";
    }

    public void setReferralBodyLocation(String url) {
        if (referralBody != null) {
            referralBody.setContentURL(url);
        } else {
            referralBody = message.addBody(5L, url);
        }
    }

    public int getMessageType() {
        if (message == null) {
            return 0;
        }

        // XSL is checked before dynamic, so a message with both flags reads as XSL. Only a message
        // with no flags and no parameters reads as STATIC. For example, with both flags false and
        // two parameters, neither inner branch matches and the result is 0.
        if (message.isDynamic() || message.isXSL() || hasMsgParameter()) {
            if (message.isXSL()) {
                return XSL;
            } else if (message.isDynamic()) {
                return DYNAMIC;
            }
            return 0;
        } else {
            return STATIC;
        }
    }

    public void setMessageType(int type) {
        if (message == null) {
            return;
        }

        // Each case sets both flags, so no case leaves both true. Any other value, such as 0,
        // leaves the flags unchanged.
        switch (type) {
        case STATIC:
            message.setDynamic(false);
            message.setXSL(false);
            break;
        case DYNAMIC:
            message.setDynamic(true);
            message.setXSL(false);
            break;
        case XSL:
            message.setDynamic(false);
            message.setXSL(true);
            break;
        }
    }

    private boolean hasMsgParameter() {
        BusinessObjectList params = this.message.getParameters();
        if (params.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Builds both receiver lists from the system parameter named by MailReceiverName. Available
     * names are that parameter's semicolon-separated tokens. Selected names come from the message,
     * else from the campaign's conversation, else from the whole parameter. For example, a
     * parameter "a;b" with empty message and conversation values gives both lists as a and b.
     */
    private void loadReceiver() {

        SystemParametersRow sysRow = (SystemParametersRow) SystemParametersTable
                .getInstance().getRowByName(MailReceiverName.getName());
        Debug.kcassert(sysRow != null, "System Parameter "
                + MailReceiverName.getName() + " is not available");
        String sysParameter = sysRow.getValue();

        String receivers = message.getReceiverNames();
        if (receivers == null || receivers.length() == 0) {
            ConversationRow conv = (ConversationRow) ConversationTable
                    .getInstance().getRow(campaign.getConversationID());
            if (conv != null) {
                receivers = conv.getReceiverName();
            }
            if (receivers == null || receivers.length() == 0) {
                receivers = sysParameter;
            }
        }

        selectedReceiver = Parser.getTokenList(receivers, ';');
        availableReceiver = Parser.getTokenList(sysParameter, ';');
        Debug.kcassert(availableReceiver.size() != 0,
                "Receiver name is not available");

    }

    public VArray getAvailableReceiver() {
        return availableReceiver;
    }

    public VArray getSelectedReceiver() {
        return selectedReceiver;
    }

    public VArray getAdditionalBodyList() {
        return additionalBodyList;
    }

    public void setAdditionalBodyList(VArray additionalBodyList) {
        this.additionalBodyList = additionalBodyList;
    }

    public MessageAttachmentList getAttachmentList() {
        return attachmentList;
    }

    public void setAttachmentList(MessageAttachmentList attachmentList) {
        this.attachmentList = attachmentList;
    }

    /**
     * Saves the message to the database.
     * <p>
     * 
     * @exception BusinessObjectException
     *                When the URLs are broken, you won't be able to save or
     *                update the campaign.
     */
    public void save() {
        // Validation runs before any write, so a broken URL throws BusinessObjectException with
        // nothing updated.
        validateContentUrls(createBodyList());

        getMessage().update();

        // Update the mails:
        saveMessageBody(htmlBody);
        saveMessageBody(textBody);
        saveMessageBody(aolBody);
        saveMessageBody(referralBody);
        saveMessageBody(shortTextBody);

        // Relies on initMessage having set additionalBodyList to a non-null list.
        for (int i = 0; i < additionalBodyList.size(); i++) {
            saveMessageBody((MessageBody) additionalBodyList.elementAt(i));
        }

        // Attachments
        MessageAttachmentList list = getAttachmentList();
        // Only each attachment's parameter list is updated here, not the attachments themselves.
        for (int i = 0; i < list.size(); i++) {
            MessageAttachment messageAttachment = (MessageAttachment) list
                    .elementAt(i);
            AttachmentParameterList paramList = messageAttachment
                    .getParameters();
            paramList.update();
        }
        messageParamList.update();
    }

    /**
     * Checks all URL encoded into the message bodies whether they can be
     * retrieved.
     * 
     * @throws BusinessObjectException
     *             When the URLs are broken, you won't be able to save or update
     *             the campaign.
     */
    private void validateContentUrls(VArray bodies)
            throws BusinessObjectException {
        // Dynamic messages skip URL validation entirely.
        if (!message.isDynamic()) {
            // We don't care whether the templates are
            // ok/available/readable/consistent/...
            // for messages that are of dynamic type,
            // only for those that have pre-defined URLs.
            MessageHandler handler = message.getMessageHandler();
            VArray urls = handler.validateMessageURLs(bodies);
            // The loop pairs urls.elementAt(i) with bodies.elementAt(i), so it needs one result
            // per body, in the same order. The first link with status 0 stops validation with an
            // exception naming that body's client.
            for (int iDetail = 0; iDetail < urls.size(); ++iDetail) {
                URLLink url_link = (URLLink) urls.elementAt(iDetail);
                if (url_link.getStatus() == 0) {
                    String client_name = ((MessageBody) bodies
                            .elementAt(iDetail)).getEmailClientName();
                    BusinessObjectException boe = new BusinessObjectException(
                            "The application can't validate the " + client_name
                                    + " URL.");
                    boe.setParameter("client_name", client_name);
                    throw boe;
                }
            }
        }
    }

    /**
     * Collects only bodies with a non-blank URL: the extra bodies first, then HTML, text, AOL,
     * short text and referral. Validation therefore never checks blank ones.
     */
    private VArray createBodyList() {
        VArray new_list = new VArray();

        for (int i = 0; i < additionalBodyList.size(); i++) {
            Object elem = additionalBodyList.elementAt(i);

            if (hasContentUrl((MessageBody) elem))
                new_list.addElement(elem);
        }

        if (hasContentUrl(htmlBody))
            new_list.addElement(htmlBody);
        if (hasContentUrl(textBody))
            new_list.addElement(textBody);
        if (hasContentUrl(aolBody))
            new_list.addElement(aolBody);
        if (hasContentUrl(shortTextBody))
            new_list.addElement(shortTextBody);
        if (hasContentUrl(referralBody))
            new_list.addElement(referralBody);

        return new_list;
    }

    /**
     * A null slot is skipped. A body whose URL is blank or whitespace is deleted instead of
     * updated, so clearing a location field removes that body on save.
     */
    private void saveMessageBody(MessageBody body) {
        if (body != null) {
            if (hasContentUrl(body)) {
                body.update();
            } else {
                body.deleteBody();
            }
        }
    }

    /**
     * Whitespace-only URLs count as empty: "  " trims to length 0 and returns false, as do a null
     * body and a null URL.
     */
    private boolean hasContentUrl(MessageBody body) {
        if (body == null)
            return false;
        String url = body.getContentURL();
        if (url != null) {
            url = url.trim();
        }
        return (url != null) && (url.length() > 0);
    }

    /**
     * @return the htmlBody
     */
    public MessageBody getHtmlBody() {
        return htmlBody;
    }

    /**
     * @return the textBody
     */
    public MessageBody getTextBody() {
        return textBody;
    }

    /**
     * @return the aolBody
     */
    public MessageBody getAolBody() {
        return aolBody;
    }

    /**
     * @return the shortTextBody
     */
    public MessageBody getShortTextBody() {
        return shortTextBody;
    }

    /**
     * @return the referralBody
     */
    public MessageBody getReferralBody() {
        return referralBody;
    }
}
