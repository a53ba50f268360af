package com.soltedex.connect.common.bl.conversation;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.bl.NameIDCouple;
import com.soltedex.connect.common.bl.admin.Language;
import com.soltedex.connect.common.content.MessageHandler;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.DepartmentRow;
import com.soltedex.connect.common.db.DepartmentTable;
import com.soltedex.connect.common.db.EmailClientRow;
import com.soltedex.connect.common.db.EmailClientTable;
import com.soltedex.connect.common.db.HashCode;
import com.soltedex.connect.common.db.LinkRow;
import com.soltedex.connect.common.db.MessageAttachmentRow;
import com.soltedex.connect.common.db.MessageBodyRow;
import com.soltedex.connect.common.db.MessageItemTable;
import com.soltedex.connect.common.db.MessageParameterRow;
import com.soltedex.connect.common.db.MessageRow;
import com.soltedex.connect.common.db.MessageTable;
import com.soltedex.connect.common.db.SenderRow;
import com.soltedex.connect.common.db.SenderTable;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.Hashtable;
import java.util.List;

/**
 * This class represents logical messages. A message contains one or more bodies (text,
 * html, aol).<BR>
 *
 */
public class Message extends MasterBusinessObject {
    /**
     * Cached sender rows for the department and user; getSelectedSenderIndex and
     * setSenderGivenIndex index into this same array, so it must match the order of the names
     * returned by getSenderNameList.
     */
    private DataRowArray _mSenderList = null;
    private MessageHandler _mMsgHandler = null;
    private MessageAttachmentList _mAttachmentList;
    private DepartmentRow deptRow;
    private BusinessObjectList _mParametersList;
    /**
     * Resolved once per instance from the browser locale at construction time, so a later locale
     * change is not reflected here.
     */
    public final String notSet =
            I18n.get("not.set", Localizer.getBrowserLocale(), new Object[0]);

    /**
     * Constructor
     *
     * @param campaign campaign business object
     * @throws BusinessObjectNotCreatedException if object could not be created
     */
    public Message(Campaign campaign) throws BusinessObjectNotCreatedException {
        // The campaign ID is set after super so the new row already exists when it is written.
        super(MessageTable.getInstance(), campaign);
        deptRow = (DepartmentRow) DepartmentTable.getInstance().getRow(campaign.getDepartmentID());
        getMessageRow().setCampaignID(campaign.getID());
        UserRow user = campaign.getUser();
        _mSenderList = SenderTable.getInstance().getRowsByDepartment(deptRow, user);
        // The handler is bound to the row it is given, so it must be created after the row is in
        // place.
        _mMsgHandler = new MessageHandler(getMessageRow());
        _mAttachmentList = new MessageAttachmentList(this);
        // Registered as a dependent so that the attachments are handled together with the message.
        addToDependentList(_mAttachmentList);

    }

    /**
     * Constructor
     *
     * @param dataRow  message row
     * @param campaign campaign business object
     */
    public Message(MessageRow dataRow, Campaign campaign) {
        super(dataRow, campaign);
        deptRow = (DepartmentRow) DepartmentTable.getInstance().getRow(campaign.getDepartmentID());
        UserRow user = campaign.getUser();
        _mSenderList = SenderTable.getInstance().getRowsByDepartment(deptRow, user);
        _mMsgHandler = new MessageHandler(dataRow);
        _mAttachmentList = new MessageAttachmentList(this);
        addToDependentList(_mAttachmentList);

    }

    /**
     * Get the MessageHandler object
     * @return MessageHandler
     */
    public MessageHandler getMessageHandler() {
        return _mMsgHandler;
    }

    /**
     * Get reply handler ID
     * @return long
     */
    public long getReplyHandlerID() {
        MessageRow row = getMessageRow();
        return row.getReplyHandlerID();
     }

    /**
     * Set reply handler ID
     * @param id long
     */
    public void setReplyHandlerID(long id) {
        MessageRow row = getMessageRow();
        row.setReplyHandlerID(id);
    }

    /**
     * Get message row
     * @return MessageRow
     */
    public MessageRow getMessageRow() {
        return (MessageRow) getDataRow();
    }

    /**
     * Get subject
     * @return String
     */
    public String getSubject() {
        MessageRow row = getMessageRow();
        return row.getSubject();
    }

    /**
     * Get receiver names
     * @return String
     */
    public String getReceiverNames() {
        MessageRow row = getMessageRow();
        return row.getReceiverNames();
    }

    /**
     * Get subject for display
     * @return String
     */
    public String getSubjectForDisplay() {
        return getSubject();
    }

    /**
     * Set subject
     * @param subject String
     */
    public void setSubject(String subject) {
        MessageRow row = getMessageRow();
        row.setSubject(subject);
    }

    /**
     * Set receiver names
     * @param receivers String
     */
    public void setReceiverNames(String receivers) {
        MessageRow row = getMessageRow();
        row.setReceiverNames(receivers);
    }

    /**
     * get all the bodies for this message
     * @return VArray - all the bodies as MessageBody objects
     */
    public VArray getBodies() {
        // Each call wraps the rows in new MessageBody objects and registers every one as a
        // dependent, so repeated calls add more dependents each time.
        MessageRow msg_row = getMessageRow();
        VArray message_list = new VArray();
        VArray msg_body_rows = msg_row.getBodies();
        for (int i = 0; i < msg_body_rows.size(); i++) {
            MessageBodyRow the_row = (MessageBodyRow) msg_body_rows.elementAt(i);
            MessageBody body = new MessageBody(the_row);
            message_list.addElement(body);
            addToDependentList(body);
        }
        return message_list;
    }

    /**
     * Get a list of additional bodies
     * @return VArray
     */
    public VArray getAdditionalBodies() {
        VArray list = new VArray();
        VArray msg_bodies = getBodies();
        for (int i = 0; i < msg_bodies.size(); i++) {
            MessageBody body = (MessageBody) msg_bodies.elementAt(i);
            // built-in clients: 1 text, 2 html, 3 aol, 4 short text, 5 referral
            if (body.getEmailClientID() == 3L ||
                    body.getEmailClientID() == 1L ||
                    body.getEmailClientID() == 2L ||
                    body.getEmailClientID() == 5L ||
                    body.getEmailClientID() == 4L) {
                continue;
            }
            list.addElement(body);
        }
        return list;
    }

    /**
     * Get message html body
     * @return MessageBody
     */
    public MessageBody getHtmlBody() {
        return getBodyByEmailClientID(2L);
    }

    /**
     * Get message AOL body
     * @return MessageBody
     */
    public MessageBody getAOLBody() {
        return getBodyByEmailClientID(3L);
    }

    /**
     * Get message primary text body
     * @return MessageBody
     */
    public MessageBody getTextBody() {
        return getBodyByEmailClientID(1L);
    }

    /**
     * Get message short text body
     * @return MessageBody
     */
    public MessageBody getShortTextBody() {
        return getBodyByEmailClientID(4L);
    }

    /**
     * Get message referral body
     * @return MessageBody
     */
    public MessageBody getReferralBody() {
        return getBodyByEmailClientID(5L);
    }

    /**
     * Get message body using given email client
     * @param email_client_id long
     * @return MessageBody
     */
    private MessageBody getBodyByEmailClientID(long email_client_id) {
        // Returns the first body with a matching client ID, or null if there is none; it goes
        // through getBodies, so it also registers dependents.
        VArray msg_bodies = getBodies();
        for (int i = 0; i < msg_bodies.size(); i++) {
            MessageBody body = (MessageBody) msg_bodies.elementAt(i);
            if (body.getEmailClientID() == email_client_id) {
                return body;
            }
        }
        return null;
    }

    /**
     * Return sender names as Vector
     * @return VArray
     */
    public VArray getSenderNameList() {
        VArray name_list = new VArray();
        // Reloads the sender list so that later index lookups see the same order as the names
        // returned here.
        _mSenderList = SenderTable.getInstance().getRowsByDepartment(deptRow, getUser());
        if (_mSenderList == null) { return name_list; }
        for (int i = 0; i < _mSenderList.size(); i++) {
            SenderRow sender = (SenderRow) _mSenderList.elementAt(i);
            // Null entries are skipped, so a name's position in this list can differ from its
            // index in the sender list when nulls are present.
            if (sender == null) { continue; }
            String name = sender.getName();
            name_list.addElement(name);
        }
        return name_list;
    }

    /**
     * Get selected sender's index
     */
    public int getSelectedSenderIndex() {
        // Returns -1 when there is no sender list or when the message's sender is not in it.
        if (_mSenderList == null) { return -1; }
        long sender_id = getMessageRow().getSenderID();
        for (int i = 0; i < _mSenderList.size(); i++) {
            SenderRow sender = (SenderRow) _mSenderList.elementAt(i);
            // Unlike getSenderNameList, a null entry in the list here would throw.
            if (sender.getID() == sender_id) { return i; }
        }
        return -1;
    }

    /**
     * Get the name of the selected sender
     */
    public String getSelectedSenderName() {
        SenderRow row = getMessageRow().getSender();
        // Returns the localized "not set" text instead of null when no sender is assigned.
        if (row == null) { return notSet; }
        return row.getName();
    }

    /**
     * Set the sender given the list index
     */
    public void setSenderGivenIndex(int i) {
        if (_mSenderList == null) { return; }
        // Indexes at or beyond the list size are ignored; a negative index is not checked here.
        if (i >= _mSenderList.size()) { return; }
        SenderRow sender = (SenderRow) _mSenderList.elementAt(i);
        getMessageRow().setSender(sender);
    }

    /**
     * Return list of all EmailClients available in the system that are not currently attached to the message. The list is returned as Vector of NameIDCouples.
     */
    public VArray getNotUsedEmailClientList() {
        VArray list = new VArray();
        DataRowArray clients = EmailClientTable.getInstance().getRows();
        VArray bodies = getBodies();
        for (int i = 0; i < clients.size(); i++) {
            boolean if_add = true;
            EmailClientRow this_client = (EmailClientRow) clients.elementAt(i);
            String this_client_name = this_client.getName();
            long client_id = this_client.getID();
            // Client ID 5 is not excluded here, unlike in getAdditionalBodies, so it can be
            // offered when it has no body.
            if (client_id == 3L ||
                    client_id == 2L ||
                    client_id == 1L ||
                    client_id == 4L) {
                continue;
            }

            for (int body_index = 0; body_index < bodies.size(); body_index++) {
                MessageBody body = (MessageBody) bodies.elementAt(body_index);
                long body_client_id = body.getEmailClientID();
                if (client_id == body_client_id) {
                    if_add = false;
                    break;
                }
            }
            if (if_add) {
                NameIDCouple couple = new NameIDCouple(this_client_name, client_id);
                list.addElement(couple);
            }
        }
        return list;
    }

    /**
     * Add a new body to the message. The caller must supply the email client ID and the URL for the content body to be added.
     * @param email_client_id long
     * @param body_url String
     * @return MessageBody
     */
    public MessageBody addBody(long email_client_id, String body_url) {
        // The new body is created against the message row and registered as a dependent; it is not
        // added to the list that getBodies returns.
        MessageBody body = new MessageBody(getMessageRow(), email_client_id);
        body.setContentURL(body_url);
        addToDependentList(body);
        return body;
    }

    /**
    * Return total number of bad links
    * @return int
    */
    public int getBadLinkCount() {
        int bad = 0;
        VArray bodies = getBodies();
        for (int i = 0; i < bodies.size(); i++) {
            MessageBody body = (MessageBody) bodies.elementAt(i);
            bad += body.getBadLinkCount();
        }
        return bad;
    }

    /**
     * Return total number of good links
     * @return int
     */
    public int getGoodLinkCount() {
        int good = 0;
        VArray bodies = getBodies();
        for (int i = 0; i < bodies.size(); i++) {
            MessageBody body = (MessageBody) bodies.elementAt(i);
            good += body.getGoodLinkCount();
        }
        return good;
    }


    /**
     * Returns total number of bad image links.
     * @return int
     */
    public int getBadImageCount() {
        int bad = 0;
        VArray bodies = getBodies();
        for (int i=0; i<bodies.size(); i++)
        {
            MessageBody body = (MessageBody)bodies.elementAt(i);
            bad+=body.getBadImageCount();
        }
        return bad;
    }

    /**
     * Return total number of bad merge tags in the message
     * @return int
     */
    public int getBadMergeTagCount() {
        VArray bodies = getBodies();
        int bad = 0;
        for (int i = 0; i < bodies.size(); i++) {
            MessageBody body = (MessageBody) bodies.elementAt(i);
            bad += body.getBadMergeTagCount();
        }
        return bad;
    }

    /**
     * Validate links of a message.
     */
    public void validateLinks() {
        VArray bodies = getBodies();
        for (int i = 0; i < bodies.size(); i++) {
            MessageBody body = (MessageBody) bodies.elementAt(i);
            body.validateLinks(_mMsgHandler);
        }
     }

    /**
     * Validates images in the message.
     */
    public void validateImages() {
        VArray bodies = getBodies();
        for (int i = 0; i < bodies.size(); i++) {
            MessageBody body = (MessageBody) bodies.elementAt(i);
            body.validateImages(_mMsgHandler);
        }
    }

    /**
     * Validate subjects merge tags list
     * @return VArray
     */
    public VArray getValidateSubjectMergeTag() {
        // A null or empty subject gives an empty list without asking the handler.
        if (getSubject() == null || getSubject().length() == 0) { return new VArray(); }
        return _mMsgHandler.getSubjectMergeTags();
    }

    /**
     * Validate senders merge tags list
     * @return VArray
     */
    public VArray getValidatedSenderNameMergeTags() {
        return _mMsgHandler.getSenderMergeTags();
    }

    /**
     * Validate merge tags of a message
     */
    public void validateMergeTags() {
        // The return value is ignored; the call is made only for whatever the handler does while
        // validating.
        getValidateSubjectMergeTag();
        VArray bodies = getBodies();
        for (int i = 0; i < bodies.size(); i++) {
            MessageBody body = (MessageBody) bodies.elementAt(i);
            body.validateMergeTags(_mMsgHandler);
        }
    }

    /**
     * Validate all items of a message
     */
    public void validateAllItems() {
        // Runs links, then merge tags, then images, each across every body.
        validateLinks();
        validateMergeTags();
        validateImages();
    }

    /**
     * Get message parameter list
     * @return BusinessObjectList
     */
    public BusinessObjectList getParameters() {
        BusinessObjectList param_list = new BusinessObjectList();
        VArray row_list = getMessageRow().getParameters();
        for (int i = 0; i < row_list.size(); i++) {
            MessageParameterRow param = (MessageParameterRow) row_list.elementAt(i);
            param_list.addObjectToList(new MessageParameter(param, this));
        }
        return param_list;
    }

    /**
     * Get message parameter list
     * @return BusinessObjectList
     */
    public BusinessObjectList getMessageParameters() {
        // Built once and then cached, so parameter rows added to the message row later do not
        // appear in the cached list.
        if (_mParametersList == null) {
            _mParametersList = getParameters();
            addToDependentList(_mParametersList);
        }
        return _mParametersList;
    }

    /**
     * Check if message is scripted
     * @return boolean
     */
    public boolean isScripted() {
        return getMessageRow().isScripted();
    }

    /**
     * Check if the scripted flag is set
     * @return boolean
     */
    public boolean isScriptedSet() {
        return getMessageRow().isScriptedSet();
    }

    /**
     * Set scripted
     * @param flag boolean
     */
    public void setScripted(boolean flag) {
        getMessageRow().setScripted(flag);
    }

    /**
     * Check if message is dynamic
     * @return boolean
     */
    public boolean isDynamic() {
        return getMessageRow().isDynamic();
    }

    /**
     * Check if the dynamic flag is set
     * @return boolean
     */
    public boolean isDynamicSet() {
        return getMessageRow().isDynamicSet();
    }

    /**
     * Set dynamic
     * @param flag boolean
     */
    public void setDynamic(boolean flag) {
        getMessageRow().setDynamic(flag);
    }

    /**
     * Check whether it is XSL content
     * @return boolean
     */
    public boolean isXSL() {
        return getMessageRow().isXslContent();
    }

    /**
     * Set XSL content
     * @param isXSL boolean
     */
    public void setXSL(boolean isXSL) {
        getMessageRow().setXslContent(isXSL);
    }

    public void deleteItems(Message msg) {
        MessageItemTable.getInstance().deleteMessageItems(getMessageRow());
    }

    /**
     * Parse message items
     */
    public void parseMsgItems() {
        try {
            _mMsgHandler.parseItems();
        }
        catch (MalformedURLException ex) {
            if (Debug.BL.isEnabled()) { Debug.BL.printException(ex, "error parsing content"); }
        }
        catch (UnsupportedEncodingException ie) {
            if (Debug.BL.isEnabled()) { Debug.BL.printException(ie, "UnsupportedEncodingException " + ie + "- do nothing"); }
        }
        catch (IOException ex) {
            if (Debug.BL.isEnabled()) { Debug.BL.printException(ex, "error parsing content"); }
        }
    }

    /**
     * Returns true if bodies are parsed.
     * @return boolean
     */
    public boolean isParsed() {
        VArray bodies = getBodies();

        for (int i = 0; i < bodies.size(); i++) {
            MessageBody body = (MessageBody) bodies.elementAt(i);
            // A message with no bodies counts as parsed.
            if (body.isParsed() == false) return false;
        }
        return true;
    }

    /**
     * Get list of links
     * @return VArray
     */
    public VArray getLinks() {
        VArray link_rows = getMessageRow().getLinks();
        return createLinkArrayFromLinkRow(link_rows);
    }

    private VArray createLinkArrayFromLinkRow(VArray link_rows) {
        VArray links = new VArray();
        for (int i = 0; i < link_rows.size(); i++) {
            LinkRow row = (LinkRow) link_rows.elementAt(i);
            // Null link rows are skipped.
            if (row != null) {
                Link link = new Link(row);
                links.addElement(link);
            }
        }
        return links;
    }

    /**
     * Set the locked flag
     */
    public void setLocked(boolean flag) {
        getMessageRow().setLocked(flag);
    }

    /**
     * Delete body using a given email client
     * @param id long
     */
    public void deleteBodyByEmailClientID(long id) {
        MessageRow msg_row = getMessageRow();
        VArray msg_body_rows = msg_row.getBodies();
        for (int i = 0; i < msg_body_rows.size(); i++) {
            MessageBodyRow body = (MessageBodyRow) msg_body_rows.elementAt(i);
            // Deletes every body row with the given client ID, not only the first one.
            if (body.getEmailClientID() == id) { body.delete(); }
        }
    }

    public void setArchive(boolean archive) {
        getMessageRow().setArchive(archive);
    }

    public boolean isArchive() {
        return getMessageRow().isArchive();
    }

     /**
     * If true, then the contents of the email will be encrypted
     *
    */
    public void setRequiresTransportEncryption(boolean archive) {
        getMessageRow().setRequiresTransportEncryption(archive);
    }

    /**
     * If true, then the contents of the email will be encrypted
     *
    */
    public boolean requiresTransportEncryption() {
        return getMessageRow().requiresTransportEncryption();
    }

    /**
     * Set whether the message has a list unsubscribe header
     *
    */
    public void setListUnsubscribeHeader(boolean unsubscribe) {
        getMessageRow().setListUnsubscribeHeader(unsubscribe);
    }

    /**
     * Return whether the message has a list unsubscribe header
     *
    */
    public boolean hasListUnsubscribeHeader() {
        return getMessageRow().hasListUnsubscribeHeader();
    }

    /**
     * Set value for the reparse content flag
     * @param value boolean
     */
    public void setReparseContentFlag(boolean value) { getMessageRow().setReparseContentFlag(value); }

    /**
     * Return value of the reparse content flag
     * @return boolean
     */
    public boolean hasReparseContentFlag() { return getMessageRow().hasReparseContentFlag(); }

    /**
     * Add a MessageAttachment
     * @return MessageAttachment
     */
    public MessageAttachment addAttachment(int pos, String attachment_url, String attachment_name) {
        MessageAttachmentList attachments = getMessageAttachments();
        // Valid positions run from 1 to size+1, where size+1 means append; for example, with 2
        // attachments, positions 1 to 3 are accepted.
        if (pos <= 0 || pos > attachments.size()+1) { throw new BusinessObjectException(I18n.get("campaign.edit.error.attachment.position", Localizer.getBrowserLocale(), new Object[0])); }
        for (int i = 0; i < attachments.size(); i++) {
          MessageAttachment a = (MessageAttachment) attachments.elementAt(i);
          // Names are compared without regard to case, so "A.pdf" and "a.pdf" count as the same
          // name.
          if (attachment_name.equalsIgnoreCase(a.getAttachmentName())) { throw new BusinessObjectException(I18n.get("campaign.edit.error.attachment.exists", Localizer.getBrowserLocale(), new Object[0])); }
        }
        MessageAttachment attachment = new MessageAttachment(getMessageRow());
        attachment.setContentURL(attachment_url);
        attachment.setAttachmentName(attachment_name);
        // Shifts every attachment at or after pos up by one so that positions stay unique. For
        // example, inserting at 2 into positions 1, 2, 3 gives 1, 3, 4, and the new attachment
        // takes 2.
        for (int i = 0; i < attachments.size(); i++) {
          MessageAttachment a = (MessageAttachment) attachments.elementAt(i);
          if (pos <= a.getPosition()) { a.setPosition(a.getPosition()+1); }
        }
        attachment.setPosition(pos);
        _mAttachmentList.addObjectToList(attachment);
        addToDependentList(attachment);
        // The list is re-sorted because the new attachment was appended at the end rather than at
        // its position.
        _mAttachmentList.arrangeByPosition();
        return attachment;
    }

    /**
     * Get MessageAttachmentList
     * @return MessageAttachmentList
     */
    public MessageAttachmentList getMessageAttachments() {
        return _mAttachmentList;
    }

    /**
     * Delete all attachments
     */
    public void deleteAttachments() {
        MessageRow msg_row = getMessageRow();
        List<MessageAttachmentRow> attachmentRows = msg_row.getAttachments();
        if (attachmentRows == null) { return; }
        for (int i = 0; i < attachmentRows.size(); i++) {
            MessageAttachmentRow attachmentRow = attachmentRows.get(i);
            attachmentRow.delete();
        }
        // The list is replaced so it reflects the deleted rows; the old list stays in the
        // dependents.
        _mAttachmentList = new MessageAttachmentList(this);
    }

    /**
     * Delete attachment
     * @param idx int
     */
    public void deleteAttachment(int idx) {
        // New messages remove the attachment only from the list, using false for the second
        // argument; saved messages use the one-argument form.
        if (isNewObject()) {
            _mAttachmentList.deleteElement(idx, false);
        } else {
            _mAttachmentList.deleteElement(idx);
        }
    }

    /**
     * Set language
     * @param languageID long
     */
    public void setLanguageID(long languageID) { getMessageRow().setLanguageID(languageID); }

    /**
     * Get languageID
     * @return long
     */
    public long getLanguageID() { return getMessageRow().getLanguageID(); }

    /**
     * Get language BL from language ID
     * @return Language
     */
    public Language getLanguage() {
        long languageID = getLanguageID();
        // A language ID of 0 means that no language is set, so null is returned.
        if (languageID == 0) {
            return null;
        }
        return new Language(languageID);
    }

    public void setDeptRow(DepartmentRow deptRow) {
        this.deptRow = deptRow;
    }


    public long getSendModeOverride() {
        return this.getMessageRow().getSendModeOverride();
    }


    public void setSendModeOverride(long value) {
        this.getMessageRow().setSendModeOverride(value);
    }

    /**
     * Returns possible send mode overrides in form of a Hashtable
     * @return Hashtable
     */
    public Hashtable getPossibleSendModeOverrides() {
        return new HashCode("send_mode_override", "MESSAGE_MASTER");
    }

}
