/*
 * Represents one message record and the data linked to it. Plain columns go through the base row's
 * typed getters and setters. Campaign, sender, reply handler, language, bodies, receiver list and
 * attachments are loaded from their tables on first use and kept in fields. The campaign and
 * sender ID setters drop the cached row when the ID changes, and switching off dynamic or XSL
 * content deletes the message's stored parameters. isDefined combines field checks with body and
 * parameter queries to decide whether the message is complete.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Parser;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.Debug;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class MessageRow extends MasterDataRow
{
    private CampaignRow campaignRow = null;
    private SenderRow senderRow = null;
    private ReplyHandlerRow handlerRow = null;
    private LanguageRow languageRow = null;
    private List<MessageAttachmentRow> attachmentRows = new ArrayList<MessageAttachmentRow>();
    private boolean attachmentsCached = false;
    private String attachmentName = null;
    private String attachmentURL = null;
    private VArray receiverNames = null;
    /**
     * Flag indexes passed to getFlag and setFlag.
     */
    private static final int FLAG_LIST_UNSUBSCRIBE = 0; 
    private static final int FLAG_REPARSE_CONTENT = 1; 

    /**
     * Named values for send_mode_override. setSendModeOverride accepts any long.
     */
    public static final int SEND_MODE_OVERRIDE_DEFAULT        = 0;
    public static final int SEND_MODE_OVERRIDE_DMS            = 1;
    public static final int SEND_MODE_OVERRIDE_MAIL_FARM      = 2;

    // Message is an audited table
    @Override
    public boolean isAuditedTable()
    {
        return true;
    }

    @Override
    protected void setRowDefaults()
    {
        setEffectiveDate(CRMTime.getCurrentDate());
        setStatus(0);
        setSenderID(0); // Val indicates that default NULL value of sender should be used....
        setReplyHandlerID(0); //Val indicates that default NULL value of replyHandler should be used...
        LanguageRow defaultLanguage = (LanguageRow)LanguageTable.getInstance().getRow(LanguageRow.DEFAULT);
        // Asserts that the default language row exists before its ID is stored as this message's
        // language.
        Debug.kcassert(defaultLanguage != null, "Default Language not available");
        setLanguageID(LanguageRow.DEFAULT); //set default language ....
    }

    public long getCampaignID()
    {
        return(getLong("campaign_id"));
    }

    public void setCampaignID(long id)
    {
        setLong("campaign_id", id);
        // The cached campaign is dropped only when it belongs to a different ID, so setCampaign's
        // own call keeps the row it has just cached.
        if(campaignRow != null && campaignRow.getID() != id)
            campaignRow = null;
    }

    public Date getEffectiveDate()
    {
        return(getDate("effective_date"));
    }

    public void setEffectiveDate(Date date)
    {
        setDate("effective_date", date);
    }

    public Date getTerminationDate()
    {
        return(getDate("termination_date"));
    }

    public void setTerminationDate(Date date)
    {
        setDate("termination_date", date);
    }

    public long getSenderID()
    {
        return(getLong("sender_id"));
    }

    public void setSenderID(long id)
    {
        setLong("sender_id",id);
        if(senderRow != null && senderRow.getID() != id)
            senderRow = null;
    }

    public String getSubject()
    {
        return(getString("subject_line"));
    }

    public void setSubject(String subject)
    {
        setString("subject_line",subject);
    }

    public long getReplyHandlerID()
    {
        return(getLong("reply_handler_id"));
    }

    public void setReplyHandlerID(long id)
    {
        setLong("reply_handler_id",id);
    }

    public boolean isReplyExpected()
    {
        // Both NONE and 0 mean no reply handling.
        return getReplyHandlerID() != ReplyHandlerRow.NONE &&
               getReplyHandlerID() != 0L;
    }


    public boolean isDynamic()
    {
        return(getIndicator("dynamic_ind"));
    }

    public void setDynamic(boolean flag)
    {
        //If message is cast off from dynamic, remove all params...
        if(isDynamic() && !flag) {
            MessageParameterTable.getInstance().deleteRows(this);
        }

        setIndicator("dynamic_ind",flag);
    }

    public boolean isDynamicSet()
    {
        return(isIndicatorSet("dynamic_ind"));
    }


    public boolean isScripted()
    {
        return(getIndicator("scripted_ind"));
    }

    public void setScripted(boolean flag)
    {
        setIndicator("scripted_ind",flag);
    }

    public boolean isScriptedSet()
    {
        return(isIndicatorSet("scripted_ind"));
    }
    
    public boolean isArchive()
    {
        return(getIndicator("archive_ind"));
    }

    public void setArchive(boolean flag)
    {
        setIndicator("archive_ind",flag);
    }

    public boolean isArchiveSet()
    {
        return(isIndicatorSet("archive_ind"));
    }

    public boolean isXslContent()
    {
        return(getIndicator("xsl_content_ind"));
    }

    public void setXslContent(boolean flag)
    {
        //If message is cast off from xsl content, remove all params...
        if(isXslContent() && !flag) {
            MessageParameterTable.getInstance().deleteRows(this);
        }

        setIndicator("xsl_content_ind",flag);
    }

    public boolean isXslContentSet()
    {
        return(isIndicatorSet("xsl_content_ind"));
    }

    @Override
    public boolean isLocked()
    {
        return(getIndicator("lockdown_ind"));
    }

    public void setLocked(boolean flag)
    {
        setIndicator("lockdown_ind",flag);
    }

    public String getReceiverNames()
    {
        return(getString("receiver_name"));
    }

    public void setReceiverNames(String receiverNames)
    {
        setString("receiver_name",receiverNames);
    }

    public CampaignRow getCampaign()
    {
        // Loaded once and given this row's user. It returns null when no campaign row is found,
        // and a later call then queries again.
        if(campaignRow == null) {
            campaignRow = (CampaignRow)CampaignTable.getInstance().getRow(getCampaignID());
            if(campaignRow != null)
                campaignRow.setUser(getUser());
        }
        return(campaignRow);
    }

    public void setCampaign(CampaignRow campaign)
    {
        // The row is cached before the ID is set, so setCampaignID finds matching IDs and keeps
        // this object.
        campaignRow = campaign;
        setCampaignID(campaignRow.getID());
    }

    public SenderRow getSender()
    {
        if(senderRow == null) {
            senderRow = (SenderRow)SenderTable.getInstance().getRow(getSenderID());
            if(senderRow != null)
                senderRow.setUser(getUser());
        }
        return(senderRow);
    }

    public void setSender(SenderRow sender)
    {
        senderRow = sender;
        setSenderID(senderRow.getID());
    }

    public VArray getReceiverAsVArray()
    {
        // The receiver_name text is split on ';' on the first call only. Later calls return the
        // same list.
        if(receiverNames == null){
        	String receivers = getReceiverNames();
            receiverNames = Parser.getTokenList(receivers, ';');
        }
        return receiverNames;
    }

    public VArray getLinks()
    {
        // Replaces each MessageItemRow in the list with its LinkRow, in place and in the same
        // positions.
        VArray list = MessageItemTable.getInstance().getLinks(this);
        for(int i = 0; i < list.size(); i++)
        {
            MessageItemRow row = (MessageItemRow)list.elementAt(i);
            list.setElementAt(row.getLink(),i);
        }
        return(list);
    }

    public VArray getConversionLinks()
    {
        return(getLinks());
    }

    public ReplyHandlerRow getHandler()
    {
        // With ID NONE no lookup is made and null is returned. With any other ID, including 0, the
        // table is queried.
        if (handlerRow == null && getReplyHandlerID() != ReplyHandlerRow.NONE)
            handlerRow = (ReplyHandlerRow)ReplyHandlerTable.getInstance().getRow(getReplyHandlerID());

        return(handlerRow);
    }

    public MessageBodyRow getBody(long emailClientID,boolean useCache)
    {
        if (useCache == false)
            return (getBody(emailClientID));

        // Searches the cached bodies one by one for the client ID and returns null if no body has
        // it.
        VArray bodies = getBodies(true);

        for(int i = 0; i < bodies.size(); i++)
        {
            MessageBodyRow row = (MessageBodyRow)bodies.elementAt(i);

            if (row.getEmailClientID() == emailClientID)
                return (row);
        }
        return(null);
    }

    public MessageBodyRow getBody(long emailClientID)
    {
        return(MessageBodyTable.getInstance().getRow(this,emailClientID));
    }

    public MessageBodyRow getBodyByContent(int contentCode,boolean useCache)
    {
        return (getBody(EmailClientRow.getEmailClientIdByContent(contentCode),useCache));
    }

    private VArray vBodies = null;
    public synchronized VArray getBodies(boolean useCache)
    {
        // Synchronized so concurrent callers fill the cache once. getBodies() without arguments
        // skips both the lock and the cache.
        if(useCache == false)
           return(getBodies());

        // using a cache is safe since
        // Rows are never added or removed
        // from an existing message but only cast off or destroyed.
        // so if a reselection is done then an row exists
        // with the same key is returned...
        if (vBodies == null) {
            vBodies = MessageBodyTable.getInstance().getRows(this);
        }
        return (vBodies);
    }

    public VArray getBodies()
    {
        return(MessageBodyTable.getInstance().getRows(this));
    }

    // primary bodies (email clients 1 and 2), optionally from the cached bodies
    public VArray getPrimaryBodies(boolean useCache)
    {
        if(useCache == false)
            return(getPrimaryBodies());
        
        // Filters the cached bodies to the default text and HTML clients and keeps the cached
        // order. It returns zero to two rows.
        VArray pBodies = new VArray();
        
        VArray bodies = getBodies(true);
        for(int i = 0; i < bodies.size(); i++)
        {
            MessageBodyRow row = (MessageBodyRow)bodies.elementAt(i);
            if (row.getEmailClientID() == EmailClientRow.CLIENT_ID_DEFAULT_TEXT ||
                row.getEmailClientID() == EmailClientRow.CLIENT_ID_DEFAULT_HTML)
            {
                pBodies.addElement(row);
            }
        }

        return (pBodies);
    }

    // separate out primary bodies from alt bodies
    public VArray getPrimaryBodies()
    {
        VArray bodies = new VArray();
        // Text body first, then HTML. Each is added only if it exists, so the result holds zero to
        // two rows.
        MessageBodyRow row = MessageBodyTable.getInstance().getRow(this,EmailClientRow.CLIENT_ID_DEFAULT_TEXT);
        if(row != null)
            bodies.addElement(row);
        row = MessageBodyTable.getInstance().getRow(this,EmailClientRow.CLIENT_ID_DEFAULT_HTML);
        if(row != null)
            bodies.addElement(row);
        return(bodies);
    }

    public MessageBodyRow createBody(long emailClientID)
    {
        // Read-only messages get no new body, and the caller receives null.
        if (isReadOnly()) return null;
        return(MessageBodyTable.getInstance().createRow(this, emailClientID));
    }

    public VArray getParameters()
    {
        return(MessageParameterTable.getInstance().getRows(this));
    }

    public MessageParameterRow createParameter()
    {
        return(MessageParameterTable.getInstance().createRow(this));
    }

    public boolean isAtleastOneParamDefined()
    {
        // Non-dynamic messages need no parameters.
        if(!isDynamic())
            return true;

        //Message is dynamic
        if(getCampaign().isEventBased())
        {
            VArray forwardEvents = EventDetailTable.getInstance().getForwardEventsRow(getCampaign().getEvent());
            if(forwardEvents != null && forwardEvents.size() > 0)
                return true;
        }

        // No dynamic message params defined.
        VArray paramRows = getParameters();
        // A dynamic message needs at least one parameter, and every parameter must have a variable
        // name. For example, two parameters where the second has no name give false.
        if(paramRows.size() < 1)
            return false;

        for(int iParam = 0; iParam < paramRows.size(); iParam++)
        {
            MessageParameterRow paramRow = (MessageParameterRow)paramRows.elementAt(iParam);
            if(paramRow.getVariableName() == null)
            {
                // every param must have a name
                return false;
            }
        }
        return true;
    }


    public boolean isDefined()
    {
        // Cheap column checks come first, so the body and parameter queries run only when they
        // pass. isDynamicSet requires the dynamic flag to have been set explicitly.
        return(getName() != null
            && getSubject() != null
            && getSenderID() > 0
            && getBodies().size() > 0
            && isDynamicSet()
            && isAtleastOneParamDefined());
    }

    public List<MessageAttachmentRow> getAttachments()
    {
        // always re-query for attachments so that the logic marking
        // old attachments for delete, new ones for insert and
        // the last attachment for update works
        initAttachments(false);
        // Returns the internal list itself, so callers see and change the same list that
        // initAttachments refills.
        return attachmentRows;
    }

    // allow a way to re-use the attachments
    public synchronized void initAttachments(boolean reUse)
    {
        // Reloads when reUse is false or the list is empty. With reUse true and rows already
        // loaded, the current list is kept.
        if( attachmentRows.isEmpty() == true || (reUse == false))
        {
            attachmentRows.clear();
            VArray rows = MessageAttachmentTable.getInstance().getRows(this);
            for(int i=0; i<rows.size(); i++)
            {
                MessageAttachmentRow row = (MessageAttachmentRow)rows.elementAt(i);
                if ((row.getAttachmentName() ==null) || (row.getAttachmentName().length()==0)) {
                    // attachment name cannot be null.
                    // The attachment is referenced through a URL which may carry
                    // the file name. Parse it and populate attachment name with that!
                    row.setAttachmentName(getAttachmentNameFromURL(row.getContentURL()));
                }  
                attachmentRows.add(row);
            }
        }
        // set the cache marker !
        if (reUse) attachmentsCached = true;
    }

    // last path segment of the URL, or the whole URL if it has no separator
    private String getAttachmentNameFromURL(String url) 
    {
        String result = null;
        // For null or "" the result is null. "docs/report.pdf" gives "report.pdf", "docs\a.txt"
        // gives "a.txt", and "report" with no separator gives the whole string. A trailing
        // separator, as in "docs/", gives "".
        if(url!=null && (!url.equals("")))   {
            int lastIndexOfForwardSlash = url.lastIndexOf("/");
            int lastIndexOfBackwardSlash = url.lastIndexOf("\\");
            if(lastIndexOfForwardSlash > lastIndexOfBackwardSlash) {
                result = url.substring(lastIndexOfForwardSlash+1);
            }
            else if(lastIndexOfForwardSlash < lastIndexOfBackwardSlash){
                result = url.substring(lastIndexOfBackwardSlash+1);
            }
            else{
                result = url;
            }
        }
        return result;
    }

    public void setLanguageID(long languageID)
    {
        setLong("language_id", languageID);
    }

    public long getLanguageID()
    {
        return getLong("language_id");
    }

    public LanguageRow getLanguage()
    {
        if(languageRow == null) {
            // Loaded on first use by the current language ID and then kept in the field.
            languageRow = (LanguageRow)LanguageTable.getInstance().getRow(getLanguageID());
        }

        return languageRow;
    }

    public boolean requiresTransportEncryption()
    {
        return(getIndicator("encryption_ind"));
    }

    public void setRequiresTransportEncryption(boolean flag)
    {
        setIndicator("encryption_ind",flag);
    }

    /**
     * Flag for an additional List-Unsubscribe message header.
     */
    
    public boolean hasListUnsubscribeHeader()
    {
        // Reads the flag at index FLAG_LIST_UNSUBSCRIBE.
        return(getFlag(FLAG_LIST_UNSUBSCRIBE));
    }
    
    public void setListUnsubscribeHeader(boolean flag)
    {        
        setFlag(FLAG_LIST_UNSUBSCRIBE, flag);
    }
    
    
    /**
     * Flag a message for reparsing in style/params.
     */
    public boolean hasReparseContentFlag()
    {        
        return(getFlag(FLAG_REPARSE_CONTENT));
    }
    
    
    public void setReparseContentFlag(boolean flag)
    {        
        setFlag(FLAG_REPARSE_CONTENT, flag);
    }

    /**
    * this returns override value defined in the db
    * 
    * @return  sendModeOverride
    */    
    public long getSendModeOverride() {
        // Returns the raw column value, which the SEND_MODE_OVERRIDE constants name.
        return getLong("send_mode_override");
    }
    
    public void setSendModeOverride(long value) {
        setLong("send_mode_override", value);
    }
    
}
