/*
 * Backs the message-content page of a campaign: it takes the message from CampNavigator, renders
 * its form fields (name, subject, sender, content URLs per email client, type radios, option
 * checkboxes, receivers, mail farm, language, SMPP options, attachments) and writes submitted
 * values back to the Message and its Interaction. The constructor caches the message's five fixed
 * bodies and its additional-body list in fields. saveContentUrls and saveContentUrlForSMS update
 * or replace those cached bodies, and createBodyList and validateContentUrls read them afterwards.
 * updateObject records the requested next page and may rewrite it before calling the ListPage
 * version, and setValues reads that recorded page, so updateObject must run before setValues in
 * the same request. saveInfo is a lighter store used by the processEvent handlers, and
 * alertMessage turns BusinessObjectException reason codes into alerts or confirmations.
 */
package com.soltedex.connect.gui.camp;

import com.solritra.common.lib.Parser;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.NameIDCouple;
import com.soltedex.connect.common.bl.admin.MailFarm;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.common.bl.conversation.MessageAttachment;
import com.soltedex.connect.common.bl.conversation.MessageAttachmentList;
import com.soltedex.connect.common.bl.conversation.MessageBody;
import com.soltedex.connect.common.content.MessageUrls;
import com.soltedex.connect.common.content.MessageValidator;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.ConversationTable;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.DepartmentRow;
import com.soltedex.connect.common.db.DepartmentTable;
import com.soltedex.connect.common.db.LanguageRow;
import com.soltedex.connect.common.db.LanguageTable;
import com.soltedex.connect.common.db.MailFarmRow;
import com.soltedex.connect.common.db.MailFarmTable;
import com.soltedex.connect.common.db.MessageRow;
import com.soltedex.connect.common.db.ReplyHandlerRow;
import com.soltedex.connect.common.db.ReplyHandlerTable;
import com.soltedex.connect.common.db.SmppServerRow;
import com.soltedex.connect.common.db.SmppServerTable;
import com.soltedex.connect.common.db.SystemParametersRow;
import com.soltedex.connect.common.db.SystemParametersTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.lib.CompareByString;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.common.sysparam.composer.SendHTMLtoAOL;
import com.soltedex.connect.common.sysparam.composer.UseDirectDelivery;
import com.soltedex.connect.common.sysparam.receiver.MailReceiverName;
import com.soltedex.connect.gui.html.HashSelect;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.GoEvent;
import com.soltedex.connect.gui.lib.ListCreateObjectEvent;
import com.soltedex.connect.gui.lib.ListEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.ListSelectAndGoEvent;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.LockDownOverrideEvent;
import com.soltedex.connect.gui.lib.UIEvent;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * A ListPage whose list is the message's attachment list (set in the constructor) and whose edited
 * object is the message itself.
 */
public class MessageContent2Page extends ListPage
{
  public static final String P_SUBJECT = "subject";
  public static final String P_SENDER = "sender";
  public static final String P_HTML = "html";
  public static final String P_TEXT = "text";
  public static final String P_AOL = "aol";
  public static final String P_SHORT_TEXT = "shorttext";
  public static final String P_REFERRAL = "referral";
  public static final String P_PARAM = "param";
  public static final String P_NAME_PREFIX = "name";
  /**
   * Values of the P_PARAM radio group; the switch statements in setValues and saveInfo map each
   * one to the dynamic, scripted and XSL flags, and isUrlUsedInDifferentMesType switches on the
   * same numbers 1 to 3 as literals.
   */
  public static final int STATIC = 1;
  public static final int DYNAMIC = 2;
  public static final int XSL = 3;
  public static final int SCRIPTED = 4;
  public static final String P_ARCHIVE = "archive";
  /**
   * Each *_VALUE constant is the value its checkbox submits when ticked; getBoolParam only sees
   * the parameter when the box is checked, and reads false otherwise.
   */
  public static final String P_ARCHIVE_VALUE = "1";
  
  public static final String P_ENCRYPTION = "encryption";
  public static final String P_ENCRYPTION_VALUE = "1";
  
  public static final String P_LIST_UNSUBSCRIBE = "listUnsubscribe";
  public static final String P_LIST_UNSUBSCRIBE_VALUE = "1";
  public static final String P_REPARSE_CONTENT = "reparseContent";
  public static final String P_REPARSE_CONTENT_VALUE = "1";
  public static final String P_SMPP_DLVRRCPT = "smppDlvrRcpt";
  public static final String P_SMPP_DLVRRCPT_VALUE = "1";
  private static final long REPLY_HANDLER_STATUS = 7L;
  
    /**
     * Field initialisers run in declaration order, so locale must stay above every I18n.get field
     * below, which all resolve their text once per page instance with this browser locale.
     */
    private Locale locale = Localizer.getBrowserLocale();
    private final String CONTENT_URL_ALERT_MSG = I18n.get("message.content.error.url", locale);
    private final String ATTACHMENT_CONTENT_URL_ALERT_MSG = I18n.get("message.content.attachment.error.url", locale);
    private final String NON_SMS_ONLY_CONTENT_URL_ALERT_MSG =  I18n.get("message.content.error.htmlText", locale);

    private final String SENDER_NAME_NOT_AVAILABLE = I18n.get("message.content.error.sender.not.available", locale);
  
  public static final String P_HEADERCHARSET = "hdrcharset";
  public static final String P_BODYCHARSET = "bodycharset";
  public static final String P_ATTACHMENTCHARSET = "atchcharset";

    
    private final String ATTACHMENT_NAME_ALERT_MSG = I18n.get("message.content.attachment.error.uniqueName", locale);
    private final String ATTACHMENT_SAVE_ALERT_MSG = I18n.get("message.content.attachment.error.saveDefinition", locale);
    
    private final String WARNING_VALID_POSITION = I18n.get("message.content.attachment.error.position", locale);

    public static final String P_ATTACHMENT_URL = "attachmentUrl";
  public static final String P_ATTACHMENT_NAME = "attachmentName";
  public static final String P_ATTACHMENT_POSITION = "attachmentPosition";
  /**
   * Attachment built from the attachment form fields by saveContentUrls; the getMessageAttachment*
   * accessors read it, and it is reset to null after an attachment is added successfully so those
   * fields render empty again.
   */
  private MessageAttachment _mAttachment = null;
  /**
   * The message's attachment list, also handed to ListPage with setList; updateObject picks the
   * selected attachment from it by the event's index.
   */
  private MessageAttachmentList _mAttachments = null; 
  
  public static final String P_RECEIVER = "receiver";
  public static final String P_RECEIVER_LEFT = "receiverLeft";
  public static final String P_RECEIVER_RIGHT = "receiverRight";
  
  /**
   * Both receiver lists are filled by loadReceiver from semicolon-separated names;
   * getHtmlReceiverLeft removes the selected names from availableReceiver in place.
   */
  public VArray availableReceiver;
  public VArray selectedReceiver;
  
  private Campaign camp = null;// campaign object
  private Interaction _mInter = null;//campaign_interaction object
  private Message _mMessage = null;//message_master object
  private CampNavigator _mNav = null;
  /**
   * Additional bodies beyond the five fixed ones; entry i is edited through the form field
   * P_NAME_PREFIX + i (name0, name1, ...), and each save replaces this field with a compacted list
   * of the bodies that kept a URL.
   */
  private VArray _mBodyList = null;
  private MessageBody _mHtmlBody = null;
  private MessageBody _mTextBody = null;
  private MessageBody _mAOLBody = null;
  private MessageBody _mShortTextBody = null;
  private MessageBody _mReferralBody = null;
  
  /**
   * Set only when the message is new; the first successful updateObject marks the interaction's
   * URLs as validated once and clears it.
   */
  private boolean _mIfNeedSetMsg = false;
  /**
   * Next page recorded by updateObject and read by setValues to decide whether content must be
   * present.
   */
  String m_NextPage = null;
  /**
   * SMPP message mode chosen by getHtmlSmppMsgModes; stays -1 until that method runs, and
   * getSmppDlvrRcptCheckbox only uses it when it is above zero, so the mode dropdown should be
   * rendered before the receipt checkbox.
   */
  int _mSmppMsgMode = -1;
    
    String content_name_msg = I18n.get("message.content.label.content.name", locale);
    
    String content_invalid_message = I18n.get("message.content.error.url.invalid", locale);
    
    String content_invalid_message_suffix = I18n.get("message.content.error.url.invalid.for", locale);
    
    /**
     * The confirmation text takes the localised no-content-name text as its argument, so both keys
     * are resolved together.
     */
    String save_msg = I18n.get("campaign.confirm.changePage", locale, 
                               I18n.get("campaign.confirm.changePage.noContentName", locale));
    
    String  content_msg = I18n.get("message.content.label.define", locale);
    
    String sms_content_msg = I18n.get("message.content.label.defineShort", locale);
    
    String short_text_msg = I18n.get("message.content.label.confirmExceed", locale);
  
  public static final String P_MAILFARM = "mailfarm";
  public static final String P_LANGUAGE = "language";
  public static final String P_SMPPSERVER = "smppServer";
  public static final String P_SMPPMSGMODE = "smppMsgMode";
  public static final String P_SEND_MODE_OVERRIDE = "sendModeOverride";

  /**
   * Single space stored as subject for SMS-only interactions, which have no subject field.
   */
  public static final String EMPTY_SUBJECT = " ";
  
  private String senderSelectedWarning;
  /**
   * Create message page object
   * @param nav campaign navigator
   * @param request http request
   */
  public MessageContent2Page(CampNavigator nav, HttpServletRequest request)
  {
    super(nav,request);
    camp = nav.getCampaign();
    _mInter = nav.getInteraction();
    // A Message selected in the navigator takes precedence over the interaction's own message;
    // only in that case is the campaign's department row attached to it.
    Object obj = nav.getSelectedObject();
    if(obj != null && (obj instanceof Message))
    {
        _mMessage =(Message) obj;
        _mMessage.setDeptRow((DepartmentRow)DepartmentTable.getInstance().getRow(camp.getDepartmentID()));
    }
    else
        _mMessage = this._mInter.getMessage();
    // With no message every body and list field stays null; most accessors dereference _mMessage,
    // so they are meant for the case where a message was found.
    if(_mMessage != null)
    {
        _mBodyList = _mMessage.getAdditionalBodies();
        _mHtmlBody = _mMessage.getHtmlBody();
        _mTextBody = _mMessage.getTextBody();
        _mAOLBody = _mMessage.getAOLBody() ; 
        _mShortTextBody = _mMessage.getShortTextBody();
        _mReferralBody = _mMessage.getReferralBody();
        
        _mAttachments = _mMessage.getMessageAttachments();
        
        // ListPage works on the attachment list, so list events (select, create, delete) address
        // attachments by index.
        setList(_mAttachments);
       
        setObject(_mMessage);
        _mNav = nav;
        if(_mMessage.isNewObject())
        {
            _mIfNeedSetMsg = true;
            
        } 
    }
    // campaign type 5 needs the reply handler check
    if(camp.getType() == Campaign.SUBSCRIBE_CAMPAIGN)
    {
        // Runs before loadReceiver; it needs _mMessage and, for double-permission campaigns, the
        // current user's company.
        replyHandlerCheck();
    }
    
    if(_mMessage != null)
    {
    	loadReceiver();
    }
  }
  /**
   * Get user given message name
   * @return user given message name
   */
  public String getName()
  {
	// A null name is returned as an empty string so the input field renders blank.
	String name = _mMessage.getName();
	if (name == null) {
	  name = "";
	}
    return name;
  }
  /**
   * Get message subject. Sender company name may be included.
   * @return subject
   */
  public String getSubject()
  {
    String subject = _mMessage.getSubject();
    if (subject==null) 
      return "";
    else
      return subject;
  }
  /**
   * Gets the URL of the content as defined within this instance of MessageProfile page.
   *
   * @return the URL
   */
  public String getHtmlBodyLocation()
  {
    // An absent body yields an empty string rather than null; the same pattern holds for every
    // body location getter and setter below, and the setters do nothing when the body does not
    // exist.
    if (_mHtmlBody != null)
        return (_mHtmlBody.getContentURL());
    return "";
  }
  /**
   * Sets the URL of the content for the respective content type.
   * @param url new URL
   */
  public void setHtmlBodyLocation(String url)
  {
    if (_mHtmlBody != null)
      _mHtmlBody.setContentURL(url);
  }
  /**
   * Gets the URL of the AOL HTML content as defined within this instance of MessageProfile page.
   *
   * @return the URL
   */
  public String getAOLBodyLocation()
  {
    if (_mAOLBody != null)
      return (_mAOLBody.getContentURL());
    return "";
  }
  /**
   * Sets the URL of the AOL HTML for the respective content type.
   * @param url new URL
   */
  public void setAOLBodyLocation(String url)
  {
    if (_mAOLBody != null)
      _mAOLBody.setContentURL(url);
  }
  /**
   * HTML name input field w. current name.
   * @return html input field
   */
  public String getHtmlMessageName()
  {
    return getHtmlNameValue(P_NAME_PREFIX,getName());
  }
  /**
   * HTML name input field with subject.
   * @return html input field
   */
  public String getHtmlSubject()
  {
    return getHtmlNameValue(P_SUBJECT,getSubject());
  }
  /**
   * Get HTML input field for the html content location.
   * @return html input field
   */
  public String getHtmlContent()
  {
    return getHtmlNameValue(P_HTML,getHtmlBodyLocation());
  }
  /**
   * Get HTML input field for the HTML content location for AOL.
   * @return html input field
   */
  public String getAOLContent()
  {
    return getHtmlNameValue(P_AOL,getAOLBodyLocation());
  }
  /**
   * Get HTML input field for the text content location.
   * @return html input field
   */
  public String getTextContent()
  {
    return getHtmlNameValue(P_TEXT,getTextBodyLocation());
  }
  /**
   * Get HTML input field for the short text content location.
   * @return html input field
   */
  public String getShortTextContent()
  {
    return getHtmlNameValue(P_SHORT_TEXT,getShortTextBodyLocation());
  }
  /**
   * Get HTML input field for the referral content location.
   * @return html input field
   */
  public String getReferralContent()
  {
    return getHtmlNameValue(P_REFERRAL,getReferralBodyLocation());
  }
  /**
   * Get html radiobox for selecting the message type.
   * @param type message type selector
   * @return html radiobox string
   */
  public String getHtmlType(int type)
  {
    // The static and scripted radios both require isStatic, which is false when the message has
    // parameters even if no type flag is set; for example a message with one parameter and no
    // flags has none of the four radios checked.
    boolean checked = false;
    if(type == STATIC && isStatic() && !isScripted())
      checked = true;
    else if(type == SCRIPTED && isStatic() && isScripted())
      checked = true;
    else if(type == DYNAMIC && _mMessage.isDynamic())
      checked = true;
    else if(type == XSL && _mMessage.isXSL())
       checked = true;
    return getHtmlNameValue(P_PARAM, type,checked,false);
  }
  /**
   * Gets the URL of the content as defined within this instance of MessageProfile page.
   *
   * @return the URL
   */
  public String getTextBodyLocation()
  {
    if(_mTextBody != null)
        return _mTextBody.getContentURL();
    return "";
  }
   /**
   * Sets the URL of the content for the respective content type.
   * @param url new URL
   */
  public void setTextBodyLocation(String url)
  {
    if(_mTextBody != null)
      _mTextBody.setContentURL(url);
  }
   /**
   * Gets the URL of the content as defined within this instance of MessageProfile page.
   *
   * @return the URL
   */
  public String getShortTextBodyLocation()
  {
    if(_mShortTextBody != null)
        return _mShortTextBody.getContentURL();
    return "";
  }
   /**
   * Sets the URL of the content for the respective content type.
   * @param url new URL
   */
  public void setShortTextBodyLocation(String url)
  {
    if(_mShortTextBody != null)
      _mShortTextBody.setContentURL(url);
  }
   /**
   * Gets the URL of the content as defined within this instance of MessageProfile page.
   *
   * @return the URL
   */
  public String getReferralBodyLocation()
  {
    if(_mReferralBody != null)
        return _mReferralBody.getContentURL();
    return "";
  }
   /**
   * Sets the URL of the content for the respective content type.
   * @param url new URL
   */
  public void setReferralBodyLocation(String url)
  {
    if(_mReferralBody != null)
      _mReferralBody.setContentURL(url);
  }
  /**
   * Dropdown list with sender names
   * @return dropdown string
   */
  public HtmlSelect getSenderSelect()
  {
      // Option values are the positions in the sender name list, and setValues stores the
      // submitted position back with setSenderGivenIndex.
      HtmlSelect select = new HtmlSelect();
      VArray names = _mMessage.getSenderNameList();
      for(int i=0;i<names.size();i++)
          select.addElement((String)names.elementAt(i),i);
      int selected_index = _mMessage.getSelectedSenderIndex();
      // Cleared on every render so a warning from an earlier render does not linger once a valid
      // sender is selected.
      setSenderSelectedWarning(null);
      if(selected_index >= 0)
          select.setSelectedIndex(selected_index);
      else
      {
          MessageRow mr = _mMessage.getMessageRow();
          if(mr != null)
          {
        	  // A negative index with a stored sender ID above zero means the saved sender is not
        	  // in the offered list; the warning is filled with that ID and the sender's name, or
        	  // "?" when the sender object is missing.
        	  if (mr.getSenderID() > 0) {
                  setSenderSelectedWarning(String.format(SENDER_NAME_NOT_AVAILABLE, 
                		  mr.getSenderID(), 
                		  mr.getSender() != null ? mr.getSender().getName() : "?"));
        	  }
          } else {
              // Without a message row the warning is filled with the negative selected index
              // itself and "?".
              setSenderSelectedWarning(String.format(SENDER_NAME_NOT_AVAILABLE, 
              		  _mMessage.getSelectedSenderIndex(), "?"));
          }
      }
      return select;
  }
  /**
   * Save settings to the program. Saving depends on the next page,
   * becausde it's necessary to do messages analysis
   * @param ev page event
   * @return true on success
   */
  protected boolean updateObject(UIEvent ev)
  {
    // Nothing to save without a message, so navigation is allowed to proceed.
    if (_mMessage==null) 
      return true;
    if(_mNav != null)
    {
        _mNav.setSelectedObject(_mMessage);
        _mNav.setMessage(_mMessage);
    }
 
        
    if(ev instanceof GoEvent || ev instanceof ListSelectAndGoEvent )
    {
        if(ev  instanceof ListSelectAndGoEvent )
        {
            ListSelectAndGoEvent levt = (ListSelectAndGoEvent)ev;
            // The attachment chosen in the list is handed to the navigator for the next page,
            // using the index carried by the event.
            _mNav.setSelectedAttachment((MessageAttachment)_mAttachments.elementAt(levt.getIndex()));
        }
        
        String next_page = ev.getNextPage();
        // The page is recorded before it may be rewritten below; both possible rewrites are in the
        // set setValues checks, so its content check applies either way.
        saveNextPageInformation(next_page);  
        // Either links page is redirected according to the type: a submitted P_PARAM of 2
        // (DYNAMIC) goes to messageManualLinks.jsp, any other submitted type to messageLinks.jsp,
        // and without the parameter the message's current dynamic flag decides.
        if(next_page.equals("messageLinks.jsp") || next_page.equals("messageManualLinks.jsp")){
            if(this.isQueryParamExist(P_PARAM)){
                if(this.getIntParam(P_PARAM)==DYNAMIC)
                    ((GoEvent)ev).setNextPage("messageManualLinks.jsp");
                else
                    ((GoEvent)ev).setNextPage("messageLinks.jsp");      
            }else{
                if(_mMessage.isDynamic())
                    ((GoEvent)ev).setNextPage("messageManualLinks.jsp");
                else
                    ((GoEvent)ev).setNextPage("messageLinks.jsp");
            }
        }
    }
        
    
    // The ListPage update; only when it returns true is the message attached to the interaction
    // and the campaign updated below.
    boolean ret = super.updateObject(ev);

    if(ret)
    {
       
         if(_mIfNeedSetMsg)
         {
            _mInter.setUrlsValidated(true);
            _mIfNeedSetMsg = false;
         }
        _mInter.setMessage(_mMessage);
        // The message is attached to the interaction before the campaign update so the update sees
        // the edited message.
        this.camp.update();
        
        // Display a warning message for trailing/leading spaces in URL's - Start
        List<String> list = new ArrayList<String>();
        // Compares the raw parameter with its trimmed length; for example an html value of "
        // a.html" and a text value of "b.txt " add both names, and the alert ends with "[html,
        // text]" from List.toString.
        if(this.getStringParam(this.P_HTML).trim().length() != this.getStringParam(this.P_HTML).length()){
            list.add(this.P_HTML);
        }
        if(this.getStringParam(this.P_TEXT).trim().length() != this.getStringParam(this.P_TEXT).length()){
            list.add(this.P_TEXT);
        }
        if(this.getStringParam(this.P_AOL).trim().length() != this.getStringParam(this.P_AOL).length()){
            list.add(this.P_AOL);
        }
        if(this.getStringParam(this.P_SHORT_TEXT).trim().length() != this.getStringParam(this.P_SHORT_TEXT).length()){
            list.add(this.P_SHORT_TEXT);
        }
        if(this.getStringParam(this.P_ATTACHMENT_URL).trim().length() != this.getStringParam(this.P_ATTACHMENT_URL).length()){
            list.add(this.P_ATTACHMENT_URL);
        }

        if(this.getStringParam(this.P_REFERRAL).trim().length() != this.getStringParam(this.P_REFERRAL).length()){
            list.add(this.P_REFERRAL);
        }
        
        if(list.size() > 0){
            ev.alert(I18n.get("message.content.warning", locale) + list.toString());
        }
        // Display a warning message for trailing/leading spaces in URL's - End

        return ret;
    }
    // A failed ListPage update stops here without the campaign update or the whitespace warning.
    return false;
  }


  public void setValues() throws BusinessObjectException 
  {
    if (_mMessage==null) 
      return;
    // The URLs are read untrimmed here; saveContentUrls trims its own copies, while the checks in
    // this method and validateContentUrls use these raw values.
    final String name = getStringParam(P_NAME_PREFIX);
    final String html = getStringParam(P_HTML);
    final String text = getStringParam(P_TEXT);
    final String aol = getStringParam(P_AOL);
    final int type = getIntParam(P_PARAM);
    try
    {
        // A rejected name becomes reason 1, which alertMessage turns into a stay-or-discard prompt
        // for new messages and an alert for existing ones.
        _mMessage.setName(name);
    }
    catch (BadValueException e)
    {
        // reason 1: no content name
        throw new BusinessObjectException("", 1);
    }
    if(_mInter.isSMSOnly() == false)
    {
        String subject = getStringParam(P_SUBJECT);
        _mMessage.setSubject(subject);
        int sender_index = getIntParam(P_SENDER);
        _mMessage.setSenderGivenIndex(sender_index);
        // Outside SMS-only mode either an HTML or a text URL is required; an AOL URL alone does
        // not satisfy this check.
        if(MessageValidator.urlNotEmpty(text) == false && MessageValidator.urlNotEmpty(html) == false)
        {
            throw new BusinessObjectException(NON_SMS_ONLY_CONTENT_URL_ALERT_MSG);
        }
        saveContentUrls();
    }
    else
    {
        _mMessage.setSubject(EMPTY_SUBJECT);
        saveContentUrlForSMS();
    }
    // Captured before the switch changes the flags, so the test after the switch can tell a
    // message that just became dynamic from one that already was.
    boolean ORIGINAL_MESSAGE_IS_DYNAMIC = _mMessage.isDynamic() && _mMessage.isDynamicSet();
    switch(type)
    {
        case STATIC:
            _mMessage.setDynamic(false);
            _mMessage.setScripted(false);
            _mMessage.setXSL(false);
            break;
        case DYNAMIC:
            _mMessage.setDynamic(true);
            _mMessage.setScripted(false);
            _mMessage.setXSL(false);
            break;
        case XSL:
            _mMessage.setDynamic(false);
            _mMessage.setScripted(false);
            _mMessage.setXSL(true);
            break;
        case SCRIPTED:
            _mMessage.setDynamic(false);
            _mMessage.setScripted(true);
            _mMessage.setXSL(false);
            break;
        // A missing or unknown type value leaves all three flags unchanged.
        default:
            break;
    }
    // Switching a message to dynamic deletes its items via deleteItems; a message that was already
    // dynamic with the flag set keeps them.
    if(_mMessage.isDynamic() && !ORIGINAL_MESSAGE_IS_DYNAMIC)
        _mMessage.deleteItems(_mMessage);
    
    _mMessage.setRequiresTransportEncryption(getBoolParam(P_ENCRYPTION, false));
    _mMessage.setSendModeOverride(getIntParam(P_SEND_MODE_OVERRIDE));
    //get the selected checkbox value
    _mMessage.setListUnsubscribeHeader(getBoolParam(P_LIST_UNSUBSCRIBE, false));
    _mMessage.setReparseContentFlag(getBoolParam(P_REPARSE_CONTENT, false));  
    _mMessage.setArchive(getBoolParam(P_ARCHIVE, false));
    // Content presence is only enforced when leaving for the links or stage pages; this relies on
    // updateObject having recorded the next page earlier in the request.
    if(getNextPageInformation().equals("messageLinks.jsp") ||
        getNextPageInformation().equals("messageStage.jsp") ||
        getNextPageInformation().equals("messageManualLinks.jsp"))
    {
        // sending mode 1 is SMS only; reasons 10/11: missing text/html resp. SMS content
        if((_mInter.getMsgSendingMode() != 1) &&
           html.equals("") && text.equals("") && aol.equals(""))
        {
            throw new BusinessObjectException("",10);
        }
        // _mShortTextBody has already been refreshed by saveContentUrls or saveContentUrlForSMS
        // above, so this sees the submitted short text rather than the stored one.
        if((_mInter.getMsgSendingMode() == 1) && (_mShortTextBody == null))
        {
            throw new BusinessObjectException("",11);
        }
    }
    // Mail farm selection is only read when direct delivery is off; a submitted value of 0 keeps
    // the interaction's current farm, and language 0 below likewise keeps the current language.
    if(isMultipleMailFarmEnabled())
    {
        long farm = getLongParam(P_MAILFARM);
        if(farm != 0L)
            _mInter.setMailFarmID(farm);
    }
    long language = getLongParam(P_LANGUAGE);
    if(language != 0L)
    	_mMessage.setLanguageID(language);
    
    // The hidden receiver field holds names joined by ';' (see getHtmlReceiver); an empty value
    // rejects the save with a localised message and no reason code.
    String receivers = getStringParam(P_RECEIVER);
    if(receivers != null && receivers.length() >=1)
    {
    	_mMessage.setReceiverNames(receivers);
    }
    else
    {
        throw new BusinessObjectException(I18n.get("message.content.label.selectReceiver", locale));
    }
    
    String smppServerSender = getStringParam(P_SMPPSERVER);
    if(smppServerSender.length() > 0)
    {
        // The SMPP value has the form "serverId:senderId", so "5:12" sets server 5 and sender 12,
        // while a bare "5" sets server 5 and sender 0; a non-numeric part throws
        // NumberFormatException from Long.parseLong.
        StringTokenizer st = new StringTokenizer(smppServerSender, ":");
        String firstID = st.nextToken();
        _mInter.setSmppServerId(Long.parseLong(firstID));
        if(st.hasMoreTokens())
            _mInter.setSmppSenderId(Long.parseLong(st.nextToken()));
        else
            _mInter.setSmppSenderId(0L);
    
        // The message mode and delivery receipt are only stored when an SMPP server was submitted;
        // an empty mode string would fail in Integer.parseInt.
        String msgMode = getStringParam(P_SMPPMSGMODE);
        _mInter.setSmppMsgMode(Integer.parseInt(msgMode));
        _mInter.setSmppDlvrRcptFlag(getBoolParam(P_SMPP_DLVRRCPT, false));
    }
    
    // Runs last so the validator sees the bodies, flags and receivers already written above.
    validateContentUrls();
  }
  
  private void replyHandlerCheck() 
  {
  	// When the campaign uses double permissions the handler registered for the double-permissions
  	// handler class and the user's company replaces the message's handler; otherwise the current
  	// ID is written back unchanged.
  	long reply=_mMessage.getReplyHandlerID();
          if (camp.isDblPermissons())
          {
              ReplyHandlerRow row = ReplyHandlerTable.getInstance().getRowByClassAndCompany("com.soltedex.connect.server.receiver.ActiveDblPermissionsHandler",nav.getUser().getCompanyID());
              _mMessage.setReplyHandlerID(row.getID() );
          }
          else
          {
              _mMessage.setReplyHandlerID(reply );
          }
      
  }
  
  /**
   * Save settings to the program. Store changes before executing operation.
   * @param ev page event
   */
  public void saveInfo(UIEvent ev)
  {
    // Unlike setValues this path accepts an empty name, does not check the next page, and does not
    // store mail farm, language, send mode or SMPP server; it is what the processEvent handlers
    // call before list operations.
    if (_mMessage==null) 
      return;
    final String name = getStringParam(P_NAME_PREFIX);
    // Order is html, text, AOL, short text, referral; getOneUrlUsedInDifferentMesType reports the
    // first conflicting URL in this order.
    final String[] contentUrls = {getStringParam(P_HTML), getStringParam(P_TEXT), getStringParam(P_AOL),getStringParam(P_SHORT_TEXT),getStringParam(P_REFERRAL)};
    final int type = getIntParam(P_PARAM);
    if (name != null && name.length() > 0)
    {
        _mMessage.setName(name); 
    }
    else
    {
        // An empty submitted name keeps the stored one; the alert appears only when a stored name
        // exists, and a message without any name gets no alert here.
        if(_mMessage.getName() != null && _mMessage.getName().length() > 0)
            ev.alert(content_name_msg);
    }  
    //true if the message is dynamic and its dynamic flag was set
    boolean ORIGINAL_MESSAGE_IS_DYNAMIC = _mMessage.isDynamic() && _mMessage.isDynamicSet();
    switch(type)
    {
        case STATIC:
            _mMessage.setDynamic(false);
            _mMessage.setScripted(false);
            _mMessage.setXSL(false);
            break;
        case DYNAMIC:
            _mMessage.setDynamic(true);
            _mMessage.setScripted(false);
            _mMessage.setXSL(false);
            break;
        case XSL:
            _mMessage.setDynamic(false);
            _mMessage.setScripted(false);
            _mMessage.setXSL(true);
            break;
            
        case SCRIPTED:
            _mMessage.setDynamic(false);
            _mMessage.setScripted(true);
            _mMessage.setXSL(false);
            break;
        default:
            break;
    }
    if(_mInter.isSMSOnly() == false)
    {
        String subject = getStringParam(P_SUBJECT);
        _mMessage.setSubject(subject);
        int sender_index = getIntParam(P_SENDER);
        _mMessage.setSenderGivenIndex(sender_index);
        
        // Same HTML-or-text requirement as setValues; BusinessObjectException is thrown without a
        // throws clause here, so the callers catch it directly.
        if(MessageValidator.urlNotEmpty(contentUrls[0]) == false && MessageValidator.urlNotEmpty(contentUrls[1]) == false)
        {
            throw new BusinessObjectException(NON_SMS_ONLY_CONTENT_URL_ALERT_MSG);
        }
        saveContentUrls();
    }
    else
    {
        _mMessage.setSubject(EMPTY_SUBJECT);
        saveContentUrlForSMS();
        // In SMS-only mode the delivery receipt flag is stored here as well, while setValues
        // stores it only when an SMPP server was submitted.
        _mInter.setSmppDlvrRcptFlag(getBoolParam(P_SMPP_DLVRRCPT, false));
    }

    // Only a warning: the type change is still applied even when one of the URLs is used by a
    // message of another type.
    String urlUsedInDifferentMesType = getOneUrlUsedInDifferentMesType(type, contentUrls);
    if(urlUsedInDifferentMesType.equals("") == false)
        ev.alert(I18n.get("message.content.label.changeMessageType", locale, urlUsedInDifferentMesType));
        
    if(_mMessage.isDynamic() && !ORIGINAL_MESSAGE_IS_DYNAMIC)
        _mMessage.deleteItems(_mMessage);
    
    _mMessage.setArchive(getBoolParam(P_ARCHIVE, false));
    _mMessage.setRequiresTransportEncryption(getBoolParam(P_ENCRYPTION, false));

    String receivers = getStringParam(P_RECEIVER);
    if(receivers != null && receivers.length() >=1)
    {
        _mMessage.setReceiverNames(getStringParam(P_RECEIVER));
    }
    else
    {
    	throw new BusinessObjectException(I18n.get("message.content.label.selectReceiver", locale));
    }
  }


    /**
     * Returns the first of the given urls which is already used in a different message type.
     * @param type  new message type
     * @param contentUrls urls that will be associated with the new message type.
     * @return the first such url, or an empty string
     */
    private String getOneUrlUsedInDifferentMesType(int type, String[] contentUrls)
    {
        // Empty URLs are skipped and the first match wins; for example with type 2 and URLs {"",
        // "t.txt"} where t.txt belongs to a non-dynamic message elsewhere, the result is "t.txt".
        String result = "";
        String currentUrl = "";
        for(int i = 0; i < contentUrls.length; i++)
        {
            currentUrl = contentUrls[i];
            if(!currentUrl.equals("") && isUrlUsedInDifferentMesType(currentUrl, type))  {
                result = currentUrl;
            	break;
            }
        }
        return result;
    }

    private boolean isUrlUsedInDifferentMesType(String contentURL, int newMessageTypeForSameUrl) {
        long counter = 0L;
        // Cases 1 to 3 match STATIC, DYNAMIC and XSL: a static URL conflicts with XSL or dynamic
        // messages, a dynamic URL with any non-dynamic message, an XSL URL with any non-XSL
        // message; SCRIPTED and any other type leave the counter at 0 and so report no conflict.
        switch (newMessageTypeForSameUrl)
        {
            case 1:
                 counter = getCountUrlInDifferentMesType(contentURL, "and (XSL_CONTENT_IND = 'Y' OR DYNAMIC_IND = 'Y')");
                break;
            case 2: 
            	counter = getCountUrlInDifferentMesType(contentURL, "and DYNAMIC_IND != 'Y'");
            	break;
            case 3: 
            	counter = getCountUrlInDifferentMesType(contentURL, "and XSL_CONTENT_IND != 'Y'");
            	break;
        }
    	return counter > 0;
    }

    public  long getCountUrlInDifferentMesType(String contentURL, String extraFilterForType)
    {
     int rows = 0;
     // Counts bodies using the URL in other messages, leaving out the current message ID and the
     // campaign and message status codes listed, and appends the caller's type filter as literal
     // SQL text; the URL itself is bound as a parameter.
     String query = "select count(*)\n"+
					"from MESSAGE_MASTER mm, MESSAGE_BODIES mb\n"+
					" where mm.MESSAGE_ID = mb.MESSAGE_ID\n"+
					" and mb.CONTENT_URL = ?\n"+
					" and campaign_id not in (select CAMPAIGN_ID from CAMPAIGN_MASTER where STATUS_CODE = " + 3  + " or STATUS_CODE = " + 9999 +")\n" +
					" and mm.STATUS_CODE != " + 9999 + " and mm.MESSAGE_ID != " + _mMessage.getID() + " " + extraFilterForType;
     TransactionManager tm = Database.getDB().getTransactionManager(); 
     try{
	     Statement stmt = tm.createStatement();
	     // The prepared statement is opened on the connection of a statement created by the
	     // transaction manager, and both are closed after the count is read.
	     PreparedStatement pstmt = stmt.getConnection().prepareStatement(query);
	     pstmt.setString(1, contentURL);
	     ResultSet rs = null;
	     rs = pstmt.executeQuery(); 
	
	     // count(*) yields one row; its int value is widened to the long return type.
	     if(rs.next())
	         rows = rs.getInt(1);
	     rs.close();
	     pstmt.close();
	     stmt.close();
	     return rows;
     }catch(SQLException ex){
    	 // The SQL error is passed to the transaction manager's handler and escalated; 0 is
    	 // returned only if escalate returns normally.
    	 tm.handleException(ex).escalate();
    	 return 0L;
     }
     finally{
      // The transaction manager is closed on both the success and the error path.
      tm.close();
     }
    }
    
    /**
     * Store Content URLs from screen
     */
    private void saveContentUrls()throws BusinessObjectException 
    {
        // URLs are trimmed before being compared and stored, so " a.html" and "a.html" count as
        // the same URL here.
        final String html = getStringParam(P_HTML).trim();
        final String text = getStringParam(P_TEXT).trim();
        final String aol = getStringParam(P_AOL).trim();
        final String shorttext = getStringParam(P_SHORT_TEXT).trim();

        final String attachmentPosition = getStringParam(P_ATTACHMENT_POSITION);
        final String attachmentUrl = getStringParam(P_ATTACHMENT_URL).trim();
        final String attachmentName = getStringParam (P_ATTACHMENT_NAME);
    
        final String referral = getStringParam(P_REFERRAL).trim();
        
        // Update Interaction's status and Message, if needed
        Message msg = _mInter.getMessage();
        // Validation state is only reset when the page's message is the interaction's current
        // message, compared by ID.
        if(msg != null && _mMessage.getID() == msg.getID()){
            // Old locations must be read from the cached bodies before the blocks below overwrite
            // them; for example changing html from "a.html" to "b.html" clears the links,
            // merge-tag and URL validation flags.
            String old_html = getHtmlBodyLocation();
            String old_text = getTextBodyLocation();
            String old_aol = getAOLBodyLocation();
            String old_shorttext = getShortTextBodyLocation();
            String old_referral = getReferralBodyLocation();
            if(isUrlChanged(old_html, html) 
                   || isUrlChanged(old_text, text) 
                   || isUrlChanged(old_aol, aol)
                   || isUrlChanged(old_shorttext, shorttext) 
                   || isUrlChanged(old_referral, referral)){
                _mInter.setLinksValidated(false);
                _mInter.setMergeTagsValidated(false);
                _mInter.setUrlsValidated(false);
            } 
        }
        // email client ids: 1 text, 2 html, 3 AOL, 4 short text, 5 referral
        if(MessageValidator.urlNotEmpty(html))
        {
            if(_mHtmlBody != null)
                _mHtmlBody.setContentURL(html);
            else
                _mHtmlBody = _mMessage.addBody(2L,html);
        }
        else
        {
            if(_mHtmlBody != null)
                _mMessage.deleteBodyByEmailClientID(2L);
            _mHtmlBody = null;
           
        }
        if(MessageValidator.urlNotEmpty(text))
        {
            if(_mTextBody != null)
                _mTextBody.setContentURL(text);
            else
                _mTextBody = _mMessage.addBody(1L,text);
        }
        else
        {
            if(_mTextBody != null)
                _mMessage.deleteBodyByEmailClientID(1L);
            _mTextBody = null;
        }
        if(MessageValidator.urlNotEmpty(aol))
        {
            if(_mAOLBody != null)
                _mAOLBody.setContentURL(aol);
            else
                _mAOLBody = _mMessage.addBody(3L,aol);
        }
        else
        {
            if(_mAOLBody != null)
                _mMessage.deleteBodyByEmailClientID(3L);
            _mAOLBody = null;
        }
        
        // A fresh attachment is built from the form on every save but not added to the message
        // here; only addAttachment adds one, and this object just feeds the attachment input
        // fields.
        _mAttachment = new MessageAttachment(_mMessage.getMessageRow());
        _mAttachment.setAttachmentName(attachmentName);
        _mAttachment.setContentURL(attachmentUrl);
        
        // A missing or non-numeric position is ignored, leaving the attachment's default position.
        try{
            int x = Integer.parseInt(attachmentPosition);
            _mAttachment.setPosition(x); 
        }catch(Exception ex){}
        
        if(MessageValidator.urlNotEmpty(shorttext))
        {
            if(_mShortTextBody != null)
                _mShortTextBody.setContentURL(shorttext);
            else
                _mShortTextBody = _mMessage.addBody(4L,shorttext);
        }
        else
        {
            if(_mShortTextBody != null)
                _mMessage.deleteBodyByEmailClientID(4L);
            _mShortTextBody = null;
        }
        if(MessageValidator.urlNotEmpty(referral))
        {
            if(_mReferralBody != null)
                _mReferralBody.setContentURL(referral);
            else
                _mReferralBody = _mMessage.addBody(5L,referral);
        }
        else
        {
            if(_mReferralBody != null)
                _mMessage.deleteBodyByEmailClientID(5L);
            _mReferralBody = null;
        }

        // Bodies whose field is empty are deleted and dropped; for example with three bodies and
        // name1 empty the new list is [body0, body2], so on the next render body2 is edited
        // through name1.
        VArray temp_body_list = new VArray();
        for(int i = 0; i < _mBodyList.size(); i++)
        { 
            String param = P_NAME_PREFIX + (new Integer(i)).toString();
            String addition_url = getStringParam(param);
            MessageBody body = (MessageBody)_mBodyList.elementAt(i);
            if(MessageValidator.urlNotEmpty(addition_url))
            {
                // Update Interaction's status and Message, if needed
                String old_url = body.getContentURL();
                Message inter_msg = _mInter.getMessage();
                // A changed additional URL resets link and URL validation but not merge-tag
                // validation, unlike the fixed bodies above.
                if(msg != null && isUrlChanged(old_url, addition_url) && (_mMessage.getID() == inter_msg.getID())){
                    _mInter.setLinksValidated(false);
                    _mInter.setUrlsValidated(false);
                }
                body.setContentURL(addition_url);
                temp_body_list.addElement(body);
            }
            else
            {
                body.deleteBody();
                _mBodyList.setElementAt(null,i);
            }
        }
        _mBodyList = temp_body_list;
    }
    
   /**
    * copy of method saveContentUrls; Changes: insert only the MESSAGE_TEXT
    * @throws com.soltedex.connect.common.bl.BusinessObjectException
    */
   private void saveContentUrlForSMS()throws BusinessObjectException 
    {
        // SMS variant: only the short text body and the additional bodies are updated; the HTML,
        // text, AOL and referral bodies are left as stored.
        final String shorttext = getStringParam(P_SHORT_TEXT).trim();
        Message msg = _mInter.getMessage();
        
         if(msg != null && _mMessage.getID() == _mInter.getMessage().getID()){
            String old_shorttext = getShortTextBodyLocation();
            if(isUrlChanged(old_shorttext, shorttext) ){
                _mInter.setLinksValidated(false);
                _mInter.setMergeTagsValidated(false);
                _mInter.setUrlsValidated(false);
            } 
         }
        // email client id 4: short text
        if(MessageValidator.urlNotEmpty(shorttext))
        {
            if(_mShortTextBody != null)
                _mShortTextBody.setContentURL(shorttext);
            else
                _mShortTextBody = _mMessage.addBody(4L,shorttext);
        }
        else
        {
            if(_mShortTextBody != null)
                _mMessage.deleteBodyByEmailClientID(4L);
            _mShortTextBody = null;
        }
        // Same compaction of the additional bodies as in saveContentUrls, keyed by the name0,
        // name1, ... fields.
        VArray temp_body_list = new VArray();
        for(int i = 0; i < _mBodyList.size(); i++)
        { 
            String param = P_NAME_PREFIX + (new Integer(i)).toString();
            String addition_url = getStringParam(param);
            MessageBody body = (MessageBody)_mBodyList.elementAt(i);
            if(MessageValidator.urlNotEmpty(addition_url))
            {
                // Update Interaction's status and Message, if needed
                String old_url = body.getContentURL();
                Message inter_msg = _mInter.getMessage();
                if(msg != null && isUrlChanged(old_url, addition_url) && (_mMessage.getID() == inter_msg.getID())){
                    _mInter.setLinksValidated(false);
                    _mInter.setUrlsValidated(false);
                }
                body.setContentURL(addition_url);
                temp_body_list.addElement(body);
            }
            else
            {
                body.deleteBody();
                _mBodyList.setElementAt(null,i);
            }
        }
        _mBodyList = temp_body_list;
    }
 
    /**
     * Null-aware comparison: (null, "") and ("a", null) count as changed, while (null, null) and
     * ("a", "a") do not.
     */
    private boolean isUrlChanged(String old_url, String new_url)
    {
        if(old_url==null){
            if(new_url != null){
                return true;
            }
        }else{
            if(new_url == null){
                return true;
            }else if(!old_url.equals(new_url)){
                return true;
            }
        }
        return false;
    }

    private void validateContentUrls()throws BusinessObjectException 
    {
    	Interaction interaction = _mInter;
    	Message message = _mMessage;
        final String html = getStringParam(P_HTML);
        final String text = getStringParam(P_TEXT);
        final String aol = getStringParam(P_AOL);
        final String attachmentUrl = getStringParam(P_ATTACHMENT_URL);   
        final String attachmentName = getStringParam(P_ATTACHMENT_NAME);
        final String shorttext = getStringParam(P_SHORT_TEXT);
        final String referral = getStringParam(P_REFERRAL);
        
       
        // A full save is refused while either attachment field holds text, so an attachment has to
        // be added, or its fields cleared, before the message itself is saved.
        if( (attachmentName != null && attachmentName.length()>0) || (attachmentUrl!=null && attachmentUrl.length()>0) ){
            throw new BusinessObjectException(ATTACHMENT_SAVE_ALERT_MSG);
        }
        
        // The flat list holds the bodies as updated by the save methods, additional ones first.
        VArray bodies = createBodyList();
        VArray additionalBodies = _mBodyList;
        List<String> additionalUrls = null;
        // Additional URLs are taken from the kept bodies, which saveContentUrls or
        // saveContentUrlForSMS already set from their form fields, so they stay paired with the
        // bodies after the list was compacted.
        for(int i = 0; i < additionalBodies.size(); i++)
        { 
            MessageBody body = (MessageBody)additionalBodies.elementAt(i);
            String addition_url = body != null ? body.getContentURL() : null;
            if (body != null) {
        		// Only non-null bodies contribute, so additionalUrls stays null when no additional
        		// body is left.
        		body.getEmailClientName();
        		if (null == additionalUrls) {
	        		additionalUrls = new ArrayList<String>();
        		}
        		additionalUrls.add(addition_url);
            }
        }
        
    	List<String> attachmentUrls = null;
        MessageUrls messageUrls = new MessageUrls(bodies, html, text, aol,
    		shorttext, referral, additionalUrls, attachmentUrls);
    	// Built with the campaign row, interaction, message and browser locale; its
    	// BusinessObjectException reasons are what alertMessage interprets.
    	MessageValidator messageValidator = new MessageValidator(this.camp.getCampaignRow(), interaction, message, locale);
    	messageValidator.validateContentUrls(messageUrls);
        return;
    }
    
     
    
    /**
     * Creates a flat list of all message bodies
     * @return list of bodies
     */
    private VArray createBodyList()
    {
        // Null entries are skipped, then the fixed bodies are appended in the order html, text,
        // AOL, short text, referral when present.
        VArray new_list = new VArray();
        for(int i = 0; i < _mBodyList.size(); i++)
        {
                Object elem = _mBodyList.elementAt(i);
                if(elem != null)
                    new_list.addElement(elem);
        }
      
        if(_mHtmlBody != null)
            new_list.addElement(_mHtmlBody);
        if(_mTextBody != null)
            new_list.addElement(_mTextBody);
        if(_mAOLBody != null)
            new_list.addElement(_mAOLBody);
        if(_mShortTextBody != null)
            new_list.addElement(_mShortTextBody);
        if(_mReferralBody != null)
            new_list.addElement(_mReferralBody);

        return new_list;
    }
  
  /**
   * Return the MessageBodies
   */
  public VArray getAdditionalBodyInfo()
  {
      return _mMessage.getAdditionalBodies();
  }

    /**
     * Return true when the message has parameters
     * 
     */

    private boolean hasMsgParameter()
    {
        BusinessObjectList params = _mMessage.getParameters();
        if(params.size()>0)
            return true;
        return false;
    }
  /**
   * Return true when message is static
   * @return static/dynamic info
   */
  public boolean isStatic()
  {
    // A message with parameters counts as non-static even when its dynamic and XSL flags are off.
    if(_mMessage.isDynamic() || _mMessage.isXSL() || hasMsgParameter())
      return false;
    return true;
  }
  /**
   * Return true when message is scripted
   * @return scripting info
   */
  public boolean isScripted()
  {
    return _mMessage.isScripted();
  }
  /**
   * Return html checkbox with encryption settings
   * @return html checkbox string
   */
  public String getEncryptionCheckbox()
  {
  	// Each checkbox getter passes name, submitted value, checked state and disabled flag to
  	// getHtmlNameValue; these checkboxes are never disabled, and the checked state mirrors the
  	// message's stored flag.
  	boolean disabled = false;
  	String name = P_ENCRYPTION;
  	String val = P_ENCRYPTION_VALUE;
  	boolean checked;
  	if (_mMessage.requiresTransportEncryption())
  		checked = true;
  	else
  		checked = false;
  		
  	return getHtmlNameValue(name, val, checked, disabled);
  }
  
  public String getHtmlSendModeOverridesDropdown() 
  {
    // The options come from the message's possible send mode overrides, with the stored override
    // preselected; setValues reads the choice back as an int.
    HashSelect select = new HashSelect(_mMessage.getPossibleSendModeOverrides());
    select.allElements();
    select.setSelectedValue(_mMessage.getSendModeOverride());
    return select.getHTML();
  }
  
  public String getListUnsubscribeCheckbox()
  {
  	boolean disabled = false;
  	String name = P_LIST_UNSUBSCRIBE;
  	String val = P_LIST_UNSUBSCRIBE_VALUE;
  	boolean checked;
  	if (_mMessage.hasListUnsubscribeHeader())
  		checked = true;
  	else
  		checked = false;
  		
  	return getHtmlNameValue(name, val, checked, disabled);
  }

  public String getReparseContentCheckbox()
  {
  	boolean disabled = false;
  	String name = P_REPARSE_CONTENT;
  	String val = P_REPARSE_CONTENT_VALUE;
  	boolean checked;
  	if (_mMessage.hasReparseContentFlag())
  		checked = true;
  	else
  		checked = false;
  		
  	return getHtmlNameValue(name, val, checked, disabled);
  }
  public String getArchiveCheckbox()
  {
  	boolean disabled = false;
  	String name = P_ARCHIVE;
  	String val = P_ARCHIVE_VALUE;
  	boolean checked;
  	if (_mMessage.isArchive())
  		checked = true;
  	else
  		checked = false;
  		
  	return getHtmlNameValue(name, val, checked, disabled);
  }
  /**
   * Alert user about exception. If in some page user started to create a message, but the action was cancelled without
   * entering the name, the program either warn user or ask him to disacard data
   * @param ev page event
   * @param ex exception
   * @return true if the operation may go on
   */
  protected boolean alertMessage(UIEvent ev, Exception ex)
  {
    // reason 1: no content name
    if(_mMessage.isNewObject() && ((BusinessObjectException)ex).getReason() == 1)
    {
      // Leaving for the parameter overview or new-content page with an unnamed new message keeps
      // the user on this page with the name alert.
      if(ev.getNextPage().equals("messageParamOverview.jsp") || ev.getNextPage().equals("messageNewContent.jsp"))
      {
         ev.alertAndStay(content_name_msg);
         return false;
      }
      else
      {
        // Any other target asks for confirmation; a cancel answer clears the navigator's selected
        // object, and the method returns false either way.
        if(!ev.confirm(save_msg, UIEvent.STAY_IF_OK))
          if(ev.getMsgResponse() == UIEvent.E_MSG_RESPONSE_CANCEL)
             _mNav.setSelectedObject(null);
        return false;
      }
    }
    else if(ev.getNextPage().equals("messageLinks.jsp") || 
            ev.getNextPage().equals("messageStage.jsp") ||
            ev.getNextPage().equals("messageManualLinks.jsp"))
    {
      if(((BusinessObjectException)ex).getReason() == 10)
      {
        ev.alertAndStay(content_msg);
        return false;
      }
      if(((BusinessObjectException)ex).getReason() == 11)
      {
         ev.alertAndStay(sms_content_msg);
         return false;
      }

    }
    if(_mMessage.isNewObject() == false && ((BusinessObjectException)ex).getReason() == 1)
    {
      ev.alertAndStay(content_name_msg);
        return false;
    }
    // reason 2: invalid url
    if(((BusinessObjectException)ex).getReason() == 2)
    {
        String client_name = (String)(((BusinessObjectException)ex).getParameter("client_name"));
        if (client_name != null && client_name.length() > 0) {
          ev.alertAndStay(content_invalid_message + content_invalid_message_suffix + client_name);
        } else {
          ev.alertAndStay(content_invalid_message);
        }
        return false;
    }
    // Reasons 3, 12, 13 and 14 show the exception's own message and keep the user on the page.
    if(((BusinessObjectException)ex).getReason() == 3)
    {
        ev.alertAndStay(ex.getMessage());
        return false;
    }
    // reason 14: mail farm not TLS capable
    if(((BusinessObjectException)ex).getReason() == 14)
    {
    	ev.alertAndStay(ex.getMessage());
    	return false;
    }
    
    // reason 4: short text exceeds the limit, ask for confirmation
    if(((BusinessObjectException)ex).getReason() == 4)
    {
        // An over-long short text is not fatal: an OK answer returns true and the operation
        // continues, a cancel answer keeps the user here.
        ev.confirm(short_text_msg, UIEvent.STAY_IF_CANCEL);
        if(ev.getMsgResponse() == UIEvent.E_MSG_RESPONSE_CANCEL)
            return false;
        else
            return true;
    }
    if(((BusinessObjectException)ex).getReason() == 12 || ((BusinessObjectException)ex).getReason() == 13)
    {
        ev.alertAndStay(ex.getMessage());
        return false;
    }
    // Any other error on a new message drops it from the navigator selection and shows the
    // no-content confirmation; existing messages fall back to the ListPage handling.
    if(_mMessage.isNewObject())
    {
        _mNav.setSelectedObject(null);
        ev.confirm(I18n.get("business.object.exception.noContentConfirm", loc), UIEvent.STAY_IF_OK);
        return false;
    }
    else
    {
        return super.alertMessage(ev, ex);
    }
  }
  /**
   * Get displayed message
   * @return message object
   */
  public Message getMessage()
  {
    return _mMessage;
  }
  /**
   * Return true when xsl content type is selected with radiobox
   * @return xsl info
   */
  public boolean isXSLChoosen()
  {
    return _mMessage.isXSL();
  }
  /**
   * return true when dynamic content type is choosen with radiobox
   * @return dynamic info
   */
  public boolean isDynamicChoosen()
  {
    return _mMessage.isDynamic();
  }
  /**
   * Event processing. Stores the entered values and selects the message;
   * errors are shown only for existing messages.
   * @param ev event to process
   */
  public void processEvent(UIEvent ev)
  {
    try
    {
      // The message is reselected only after saveInfo succeeds; errors are swallowed for new
      // messages.
      saveInfo(ev);
      _mNav.setSelectedObject(_mMessage);
    }
    catch(BusinessObjectException ex)
    {
      String msg = ex.getMessage();
      if(_mMessage.isNewObject() == false)
        ev.alert(msg);
    }
  }
  /**
   * Save context information with event. This information is used for building
   * urls (e.g. cancel message, save content creation).
   * @param next_page next created page
   */
  private void saveNextPageInformation(String next_page)
  {
    // Stored on the page instance because setValues, which reads it, receives no event.
    m_NextPage = next_page;
  }
  /**
   * Get saved next page information
   * @return saved page from event
   */
  private String getNextPageInformation()
  {
    return m_NextPage;
  }
  /**
   * Get attachment url html input field
   * @return html string
   */
  public String getAttachmentUrl()
  {
    return getHtmlNameValue(P_ATTACHMENT_URL, getMessageAttachmentLocation());
  } 

  /**
   * Get attachment name html input field
   * @return html string
   */
  public String getAttachmentName()
  {
    return getHtmlNameValue(P_ATTACHMENT_NAME, getMessageAttachmentName());
  } 
  
  /**
   * Get attachment position html input field
   * @return html string
   */
  public String getAttachmentPosition()
  {
    return getHtmlNameValue(P_ATTACHMENT_POSITION, getMessageAttachmentPosition());
  }

  /**
   * These values come from _mAttachment, which only exists after saveContentUrls ran on this page
   * instance, so they are empty on a fresh page.
   */
  public String getMessageAttachmentLocation()
  {
    if(_mAttachment != null)
        return _mAttachment.getContentURL();
    return "";
  }
  
  public void setMessageAttachmentLocation(String url)
  {
    if(_mAttachment != null)
      _mAttachment.setContentURL(url);
  }
  
  public String getMessageAttachmentName()
  {
    if(_mAttachment != null)
        return _mAttachment.getAttachmentName();
    return "";
  }
  
  public void setMessageAttachmentName(String name)
  {
    if(_mAttachment != null)
      _mAttachment.setAttachmentName( name);
  }
  
  public String getMessageAttachmentPosition()
  {
    if(_mAttachment != null)
        return String.valueOf(_mAttachment.getPosition());
    return "";
  }
  
  public void setMessageAttachmentPosition(int  position)
  {
    if(_mAttachment != null)
      _mAttachment.setPosition(position);
  }
  
  public boolean isMultipleMailFarmEnabled()
  {
    // Multiple mail farms are offered only when the direct-delivery parameter is off; the same
    // test decides whether setValues reads P_MAILFARM.
    return !UseDirectDelivery.getInstance().getBoolean();
  }
  
  public String getHtmlMailFarm()
  {
    HtmlSelect select = new HtmlSelect();
    DataRowArray array = MailFarmTable.getInstance().getRowsWithDefault(nav.getUser());
    MailFarmRow row = null;
    long selectedMailFarm;
    
    // A new interaction or one without a mail farm preselects farm ID 1; if no listed row matches
    // the chosen ID, no option is marked selected.
    if(_mInter != null && _mInter.isNewObject() == false && _mInter.getMailFarm() != null)
        selectedMailFarm = _mInter.getMailFarmID();
    else
        selectedMailFarm =  1L;
    if(array != null && array.size() > 0)
    {
        for(int i=0; i<array.size(); i++)
        {
            row = (MailFarmRow)array.elementAt(i);
        
            // Options are added in array order, so list position i matches option index i for
            // setSelectedIndex.
            select.addElement(row.getName(), row.getID());
            if (row.getID() == selectedMailFarm)
                select.setSelectedIndex(i); 
        }
        return select.getHTML();
    }
    return "";
  }
  /**
   * A missing farm raises an exception with no reason code; a farm that lacks TLS when TLS is
   * required raises reason 14, which alertMessage shows while staying on the page.
   */
  private void checkFTLSCompatibility(MailFarm mailfarm, boolean ftlsRequired)  {
	  if (null == mailfarm) {
          throw new BusinessObjectException(I18n.get("message.content.error.mailfarm.not.available", locale));
	  }
	  if (ftlsRequired) {
		  if (!mailfarm.isTLSCapable()) { throw new BusinessObjectException(I18n.get("message.content.error.mailfarm.not.tls.capable", locale), 14); }
	  }
  }
  
  public String getHtmlLanguage()
  {
    HtmlSelect select = new HtmlSelect();
    DataRowArray array = LanguageTable.getInstance().getRowsWithDefault(nav.getUser());
    LanguageRow row = null;
    long selectedLanguage;
    boolean selectedLanguageDisabled = true;
    
    // Preselection order: the language of an existing message when set, then the campaign's
    // language, then ID 1.
    if(_mMessage != null && _mMessage.isNewObject() == false && _mMessage.getLanguageID() != 0L)
        selectedLanguage = _mMessage.getLanguageID();
    else if(camp != null && camp.getLanguageID() != 0L)
        selectedLanguage = camp.getLanguageID();
    else
        selectedLanguage =  1L;
    if(array != null && array.size() > 0)
    {
        for(int i=0; i<array.size(); i++)
        {
            row = (LanguageRow)array.elementAt(i);
        
            select.addElement(row.getName(), row.getID());
            if (row.getID() == selectedLanguage) {
                selectedLanguageDisabled = false;
                select.setSelectedIndex(i); 
            }
        }
        
        // When the chosen language is not among the user's rows it is looked up and appended, so
        // for example a message with language 7 outside the list still shows 7 as selected.
        if(selectedLanguageDisabled)
        {
            row = (LanguageRow)LanguageTable.getInstance().getRow(selectedLanguage);
            select.addElement(row.getName(), selectedLanguage);
            select.setSelectedValue(selectedLanguage);
        }
        return select.getHTML();
    }
    return "";
  }
  
  /*
   * Returns the html input field holding the selected receiver names of the message
  */
  public String getHtmlReceiver()
  {
	   String receiver = "";
	   // Joins the selected names with ';', so ["A", "B"] becomes "A;B", the format setValues
	   // stores and loadReceiver splits again.
	   for (int i = 0; i < selectedReceiver.size(); i++)
	   {
		   if(i == 0)
			   receiver = (String)selectedReceiver.elementAt(i);
		   else
			   receiver = receiver +";"+ (String)selectedReceiver.elementAt(i);
	   
	   }
	   return getHtmlNameValue(P_RECEIVER, receiver);
  }

  /*
   * Returns the html list box with the available receiver names for the message
  */
  public String getHtmlReceiverLeft()
  {
    HtmlSelect select = new HtmlSelect();
    // Selected names are removed from availableReceiver itself, so the two list boxes never show
    // the same name; the remaining names are sorted by string before being added.
    for (int i = 0; i < selectedReceiver.size(); i++)
    {
    	availableReceiver.removeElement(selectedReceiver.elementAt(i));
    }
    CompareByString compare = new CompareByString(); 
    availableReceiver.sort(compare, true);
     for(int i = 0; i < availableReceiver.size(); i++)
     {
    	 String temp = (String)availableReceiver.elementAt(i);
         select.addElement(temp , temp);
     }
     // Index -1 leaves no option selected, in both receiver list boxes.
     select.setSelectedIndex(-1);
     return select.getHTML();
  }
  public String getHtmlReceiverRight()
  {
	HtmlSelect select = new HtmlSelect();
	CompareByString compare = new CompareByString(); 
	// Sorting changes selectedReceiver itself, so getHtmlReceiver called afterwards joins the
	// names in sorted order.
	selectedReceiver.sort(compare, true);
	for(int i = 0; i < selectedReceiver.size(); i++)
	{
	    String temp = (String)selectedReceiver.elementAt(i);
	    select.addElement(temp , temp);
	}
   select.setSelectedIndex(-1);
   return select.getHTML();
  }
  private void loadReceiver()
  {
    // The mail receiver system parameter must exist; its semicolon-separated value is both the
    // last fallback for the selection and the full list of available names.
    SystemParametersRow sysRow = (SystemParametersRow)SystemParametersTable.getInstance().getRowByName(MailReceiverName.getName());
    Debug.kcassert(sysRow != null,"System Parameter " + MailReceiverName.getName() + " is not available");
    String sysParameter = sysRow.getValue();
    String receivers = _mMessage.getReceiverNames();
    // Fallback chain for the selection: the message's own receivers, then the conversation's
    // receiver name, then the whole system parameter value; for example a new message in a
    // conversation without receiver names starts with every available name selected.
    if(receivers == null || receivers.length() == 0)
    {
    	ConversationRow conv = (ConversationRow)ConversationTable.getInstance().getRow(camp.getConversationID());
    	if(conv != null)
    	{
    		receivers = conv.getReceiverName();
        }    	
    	if(receivers == null || receivers.length() == 0)
        {
    		receivers = sysParameter;
    	}
    }

    selectedReceiver = Parser.getTokenList(receivers,';');
    
    availableReceiver = Parser.getTokenList(sysParameter,';');
    
    Debug.kcassert(availableReceiver.size() != 0,"Receiver name is not available");
  }
  public boolean isSmppRequired()
  {
    // Send modes 0 and 3 need no SMPP server; every other mode does.
    int sendMode = _mInter.getMsgSendingMode();
    if(sendMode == 0 ||
       sendMode == 3)
        return false;
    else
        return true;
  }
  
  public String getHtmlSmppServerSenders()
  {
    HtmlSelect select = new HtmlSelect();
    Hashtable serverSenderMap = SmppServerTable.getInstance().getSmppServerSenderMap(nav.getUser());
    // A submitted selection wins over the stored IDs, which are combined into the same
    // "serverId:senderId" form the options use.
    String selectedSmpp = getStringParam(P_SMPPSERVER);
    if(selectedSmpp.equals(""))
      selectedSmpp = _mInter.getSmppServerId() + ":" + _mInter.getSmppSenderId();
    if(serverSenderMap != null && serverSenderMap.size() > 0)
    {
        // Hashtable key order is unspecified, so the order of servers in the dropdown is not
        // fixed.
        Enumeration e = serverSenderMap.keys();
        boolean defaultSmppPresent = false;
        String selectedValue = "";
        
        while(e.hasMoreElements())
        {
            NameIDCouple server = (NameIDCouple)e.nextElement();
            // The default server gets no per-sender options; it is remembered and added once as
            // "Default" at the front after the loop.
            if(server.getID() == InteractionRow.DEFAULT_SMPP_SERVER)
            {
                defaultSmppPresent = true;
                continue;
            }
            VArray senders = (VArray)serverSenderMap.get(server);
            for(int i=0; i<senders.size(); i++)
            {
                NameIDCouple sender = (NameIDCouple)senders.elementAt(i);
                String serverSender = server.getName() + "-" + sender.getName();
                String strServerSenderID = server.getID() + ":" + sender.getID();
                select.addElement(serverSender, strServerSenderID);
                if(strServerSenderID.equals(selectedSmpp))
                    selectedValue = strServerSenderID;
            }
        }
        if(defaultSmppPresent)
        {
            select.insertElementAt(0, "Default", 1);
            // When no server-sender pair matched the selection, "1" is selected, the value
            // expected for the "Default" entry.
            if(selectedValue.length() == 0)
                selectedValue = "1";
        }
        select.setSelectedValue(selectedValue);
    }
    
    return select.getHTML();
  }
  public String getHtmlSmppMsgModes()
  {
    VArray serverMsgModes = new VArray();
    long serverID = 0L;

    // The server ID comes from the first part of a submitted "serverId:senderId" value, or from
    // the interaction when nothing was submitted.
    String selectedSmpp = getStringParam(P_SMPPSERVER);
    if(selectedSmpp.equals(""))
      serverID = _mInter.getSmppServerId();
    else
    {
        StringTokenizer st = new StringTokenizer(selectedSmpp, ":");
        serverID = Long.parseLong(st.nextToken());
    }
    // Without a positive server ID only a single SMSC-default mode with ID 0 is offered.
    if(serverID > 0L)
    {
        serverMsgModes = SmppServerTable.getInstance().getSmppServerMsgModes(serverID);
    }
    else
        serverMsgModes.addElement(new NameIDCouple(SmppServerRow.MODE_SMSC_DEFAULT_NAME, 0));
    HtmlSelect select = new HtmlSelect(serverMsgModes);
    String selectMsgMode = this.getStringParam(P_SMPPMSGMODE);
    if(selectMsgMode.equals(""))
        select.setSelectedValue(_mInter.getSmppMsgMode());
    else
        select.setSelectedValue(selectMsgMode);
    // An unmatched mode selects the first option, so the dropdown always shows one mode.
    if(select.getSelectedIndex() < 0)
        select.setSelectedIndex(0);
    // Remembered for getSmppDlvrRcptCheckbox, which renders later in the same request.
    _mSmppMsgMode = select.getValueAsInt(select.getSelectedIndex());
    return select.getHTML();
  }
  
  public boolean isSmppDlvrRcptAllowed() {
	    int smppMode = _mInter.getSmppMsgMode();
	    if(smppMode == 1 ||
	       smppMode == 2) // no delivery receipts for message modes 1 and 2
	        return false;
	    else
	        return true;
  }
  
  public String getSmppDlvrRcptCheckbox() {
	  	boolean disabled = false;
	  	String name = P_SMPP_DLVRRCPT;
	  	String val = P_SMPP_DLVRRCPT_VALUE;
	    
	  	// Mode precedence: submitted value, then the mode cached by getHtmlSmppMsgModes when above
	  	// zero, then the interaction's stored mode.
	  	String selectedMode = this.getStringParam(P_SMPPMSGMODE);
	  	int smppMsgMode = 0;
	  	if(!selectedMode.equals(""))
	  		smppMsgMode = Integer.parseInt(selectedMode);
	  	else if(_mSmppMsgMode > 0)
	  		smppMsgMode = _mSmppMsgMode;
	  	else
	  		smppMsgMode = _mInter.getSmppMsgMode();
	  	
	  	// Modes 1 and 2 disable the checkbox, but its checked state still mirrors the
	  	// interaction's stored receipt flag.
	  	if(smppMsgMode == 1 ||
	  		smppMsgMode == 2)
	  		disabled = true;
	  	
	  	boolean checked;
		if (_mInter.isSmppDlvrRcptSet()) {
			checked = true;
		} else {
			checked = false;
		}
			  		
	  	return getHtmlNameValue(name, val, checked, disabled);
	  }

  public boolean isSMSOnly() {
		// Sending mode 1 is the SMS-only mode also tested in setValues and alertMessage.
		return _mInter.getMsgSendingMode() == 1;
	}

  public void processEvent(ListCreateObjectEvent ev)
  {
      {
        System.out.println("uuu Alex: changed method processEvent by adding try catch");
        // The attachment is added first and the rest of the form saved afterwards; _mAttachment is
        // cleared only when both succeed, because saveInfo rebuilds it from the form and clearing
        // it empties the attachment fields on the next render.
        boolean successfulAdded = false;
        try
        {
          addAttachment(ev);
          successfulAdded = true;
        }
        catch(BusinessObjectException ex)
        {
          String msg = ex.getMessage();
          ev.alert(msg); 
        }
        try
        {
          saveInfo(ev);
          if (successfulAdded)
          {
        	  _mAttachment = null;
          }
        }
        catch(BusinessObjectException ex)
        {
          String msg = ex.getMessage();
          ev.alert(msg);
        }
        
        // The whitespace warning is shown even when adding the attachment failed.
        if(this.getStringParam(this.P_ATTACHMENT_URL).trim().length() != this.getStringParam(this.P_ATTACHMENT_URL).length())
        {
            ev.alert(I18n.get("message.content.warning.attachment", locale));
        }
      }
  }
  
  public void processEvent(ListEvent ev){
      System.out.println("wwwAlex: remove attachment");
      {
        try
        {
          // The form is saved first, and the attachment at the event's index is removed even if
          // that save failed.
          saveInfo(ev);
        }
        catch(BusinessObjectException ex)
        {
          String msg = ex.getMessage();
          ev.alert(msg);
        }
        
        removeMessageAttachment(ev.getParam1AsInt());
     
      }
  }
  
    private void addAttachment(ListCreateObjectEvent ev)
    {
       
        // Checks run in order: position must parse as an int, then the URL must be non-empty and
        // start correctly, then a name is required; for example position "abc" is reported even
        // when the URL is empty.
        final String attachmentUrl = getStringParam(P_ATTACHMENT_URL).trim();
        final String attachmentName = getStringParam(P_ATTACHMENT_NAME).trim();
        final String attachmentPosition = getStringParam(P_ATTACHMENT_POSITION).trim();
        int position=0;
        try{
        	position = Integer.parseInt(attachmentPosition);
        }catch(Exception ex)
        {
        	throw new BusinessObjectException(WARNING_VALID_POSITION);
        }
        if(MessageValidator.urlNotEmpty(attachmentUrl) && MessageValidator.urlStartWrong(attachmentUrl) == false)
        {
           //attachment name is required
           if(attachmentName != null && attachmentName.length()>0){
               getMessage().addAttachment(position, attachmentUrl, attachmentName);
           }else
           {
          	   throw new BusinessObjectException(ATTACHMENT_NAME_ALERT_MSG);
           }
        }else{
        	   throw new BusinessObjectException(ATTACHMENT_CONTENT_URL_ALERT_MSG);
        }
    }
    
      
  public void removeMessageAttachment(int index)
  {
    getMessage().deleteAttachment(index);
  }         
  
    /**
     * Return true when the XSL debug view may be offered for the given body location.
     */
  public boolean allowXSLDebug(String bodyLocation){
      // XSL debugging is offered only for dynamic or XSL messages that are already saved and only
      // for a non-empty body location.
      if(!isDynamicChoosen() && !isXSLChoosen()){
        return false;
      }
      Message message= this.getMessage();
      if(message==null){
        return false;
      }
      if(message.isNewObject()){
        return false;
      }
      if("".equals(bodyLocation)){
        return false;
      }
      return true;
  }
  
  public String getXSLDebugUrl(long bodyId){
    // Builds a javascript link carrying the campaign, message and body IDs to the debug page.
    return "javascript:gotoSeamPage('../camp2/XSLMessageDebug.seam?campId="+camp.getID()+"&msgId="+this.getMessage().getID()+"&bodyId="+bodyId+"')";
  }
  
  public boolean allowContentEdit(){
      Message message= this.getMessage();
      if(message==null){
          return false;
      }
      if(message.isNewObject()){
          return false;
      }
      return true;
  }
  
  public String getContentEditUrl(long bodyId){
      // Returns click-handler code; for a new message it returns an alert instead, localised with
      // the request's locale rather than the browser locale used elsewhere.
      if(this.allowContentEdit()){
          return "gotoSeamPage('../camp2/EditMessageContentBody.seam?campId="+camp.getID()+"&msgId="+this.getMessage().getID()+"&bodyId="+bodyId+"');return false;";
      }        
      return "alert('"+I18n.get("message.content.error.not.saved", this.getRequest().getLocale())+"')";
  }
  
  public boolean showAOLContent(){
	  // The AOL content field is shown only when the SendHTMLtoAOL parameter is off.
	  return !SendHTMLtoAOL.getInstance().getBoolean();
  }
  
	public String getSenderSelectedWarning() {
		// Set by getSenderSelect, so it only reflects the current state after the sender dropdown
		// has been rendered.
		return senderSelectedWarning;
	}


	public void setSenderSelectedWarning(String value) {
		this.senderSelectedWarning = value;
	}

 /** 
   * Lock/Unlock page to change the values
   */
    public void processEvent(LockDownOverrideEvent ev)
    {
        try
        {
          // A parameter of 1 saves the page through updateObject before the ListPage handling; the
          // boolean result of updateObject is not checked.
          if(ev.getParam1AsInt()==1)
              updateObject(ev);
                  
          super.processEvent(ev);
        }
        catch(BusinessObjectException ex)
        {
          String msg = ex.getMessage();
          ev.alert(msg);
        }
    }
}
