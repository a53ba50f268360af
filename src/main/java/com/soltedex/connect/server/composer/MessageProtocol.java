/*
 * Carries one message instance for one customer through composition and exposes it to senders. The
 * constructor keeps the TQCustomer and InstanceQueueRow and reserves three null URL slots; init()
 * must then run to copy ids, attempts, charsets, mail-merge data, flags and send-handler details
 * out of them, put real EmailUrl objects in the slots and let the subclass fill them through
 * setContent. The first getURLs call fills every URL with context, XSL XML, dynamic query
 * parameters and merged values. Encrypted event parameters in the merge table are decrypted once,
 * lazily, in getValues. Custom serialization carries the XML as UTF-8 bytes, which getXml turns
 * back into a string.
 */
package com.soltedex.connect.server.composer;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.content.InvalidFieldException;
import com.soltedex.connect.common.db.EventQueueXmlTable;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.LanguageRow;
import com.soltedex.connect.common.db.MessageBodyRow;
import com.soltedex.connect.common.db.MessageRow;
import com.soltedex.connect.common.db.SendHandlerRow;
import com.soltedex.connect.common.db.SendHandlerTable;
import com.soltedex.connect.common.db.TQCustomer;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.MessageContext;
import com.soltedex.connect.common.lib.URLEncoder;
import com.soltedex.connect.common.lib.crypto.CryptoException;
import com.soltedex.connect.common.lib.crypto.CryptoProvider;
import com.soltedex.connect.common.lib.crypto.CryptoProviderFactory;
import com.soltedex.connect.common.net.xml.KcXmlDocument;
import com.soltedex.connect.common.net.xml.KcXmlExternalEntity;
import com.soltedex.connect.common.sysparam.composer.SMSContentType;
import com.soltedex.connect.common.sysparam.composer.SendHTMLtoAOL;
import com.soltedex.connect.server.lib.EmailUrl;
import com.soltedex.connect.server.senderapi.MessageDefinition;
import com.soltedex.connect.server.service.ServiceRequest;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public abstract class MessageProtocol extends ServiceRequest implements MessageDefinition
{
  /**
   * Copied in init from the instance row; sendAttempt comes from the customer row, and 0 there
   * means the first send.
   */
  private int  executionAttempt;
  private int  sendAttempt;
  private int deliveryPriority;

  private long companyId;

  private boolean externalReadDetector = false; // use third-party read detector
  private int externalReadDetectorSamplingPercent = 0;

  private boolean isDynamic               =  false;
  private boolean isScripted              =  false;
  private boolean isXslContent            =  false;
  private boolean isFaxMessage            =  false;
  private boolean isStaging               =  false;
  private boolean isFromSeedlist          =  false;
  private boolean isArchive               =  false;
  private boolean isSingleCustomer;     // instance is created to resolve a particular customer

  private long creationDate;            // message creation time in milliseconds

  /**
   * Email client code from the customer row; init may rewrite code 3 to 2.
   */
  private long customerEmailClientId = 0;
  
  /**
   * Mail-merge values from the customer row; "evnt:" entries may hold encrypted values until
   * getValues replaces them and sets the flag below.
   */
  private Hashtable customerInfoTable;
  private boolean   isCustomerInfoTableDecrypted = false;
  private Hashtable macros;
  /**
   * Filled in init only for dynamic, XSL or event-based messages; stays null otherwise, which
   * every reader checks.
   */
  private VArray    messageParameters; 
  /**
   * Transient, so serialization carries the XML only through xmlBytes, which writeObject fills and
   * getXml empties again.
   */
  private transient String  xml;
  private byte[]  xmlBytes;
  // attachment parameters hashtable to be set with the params for all the attchments found for the Message
  // (TQCustomer object) through TQC init;
  private Hashtable<Long, Hashtable<String, MessageParameterData>> attachParams;
  // charsets for header, body and content
  private String headerCharset = null;
  private String bodyCharset = null;
  private String contentCharset = null;

  protected List<EmailUrl> contentUrls = new ArrayList<EmailUrl>();   // EmailUrl for body content
  protected MessageContext messageContext = new MessageContext();  // saves composition results
  
  protected transient TQCustomer tqc = null; // for delayed externalization
  protected transient InstanceQueueRow iqr = null;
  private VArray quietPeriods;
  
  /**
   * Stay empty unless init finds a send handler row.
   */
  String sendHandlerClassName = "";
  String sendHandlerProps = ""; 
  String sendHandlerName = "";
  
  private String channelAddress;
  
  /**
   * The three null placeholders fix the slot indexes (0 body, 1 plain text, 2 attachment) so init
   * can set them by position; index 2 and beyond are treated as attachment URLs.
   */
  public MessageProtocol(String channelName, TQCustomer tqc, 
                         InstanceQueueRow iqr) 
  {
    super(channelName);

    // Save execution context
    this.tqc = tqc;
    this.iqr = iqr;
    contentUrls.add(0, null); // token for message body
    contentUrls.add(1, null); // token for plain text body
    contentUrls.add(2, null); // token for attachment content
  }

  /**
   * Reads through tqc and iqr, which are transient, so it must run before the object is serialized
   * and can't run after deserialization.
   */
  public void init() {
    if (tqc.hasXmlBody()) 
    {
      // Loads the XML body from the event queue XML table by event queue id, only when the
      // customer row says one exists.
      xml = EventQueueXmlTable.getInstance().
      getRowById(tqc.getEventQueueID()).getXml();
      
    }
    
    // Grab cached objects from TQC and IQR
    messageContext.setInstanceId(iqr.getID());
    // The instance id must be positive.
    Debug.kcassert(messageContext.getInstanceId() > 0);
    isStaging = iqr.isStaging();
    messageContext.setCustomerId(tqc.getCustomerID());
    messageContext.setEventQueueId(tqc.getEventQueueID());
    executionAttempt = iqr.getExecutionAttempt();
    sendAttempt = tqc.getSendAttempt();
    // Real EmailUrls replace the placeholders here, before charsets are set on them and before
    // setContent uses them.
    contentUrls.set(0, new EmailUrl());
    contentUrls.set(1, new EmailUrl());
    contentUrls.set(2, new EmailUrl());
    customerInfoTable = tqc.getMailMerge();
    macros = tqc.getMailMergeMacros();
    MessageRow messageRow = iqr.getMessage();
    LanguageRow languageRow = messageRow.getLanguage();
    setHeaderCharset(languageRow.getHeaderCharset());
    setBodyCharset(languageRow.getBodyCharset());
    setContentCharset(languageRow.getContentCharset());
    // Slot 0 gets both body and content charset, slot 1 only the body charset, slot 2 only the
    // content charset.
    contentUrls.get(0).setBodyCharset(getBodyCharset());
    contentUrls.get(0).setContentCharset(getContentCharset());
    contentUrls.get(1).setBodyCharset(getBodyCharset());
    contentUrls.get(2).setContentCharset(getContentCharset());
    // Set from the recyclable flag of the instance row.
    isSingleCustomer = iqr.isRecyclable();
    creationDate = tqc.getCreationMillis();
    setCustomerEmailClientId(tqc.getEmailClientCode());
    // AOL clients (3) are treated as HTML clients (2) when configured
    if (getCustomerEmailClientId() == 3L) {
      if(SendHTMLtoAOL.getInstance().getBoolean()) {
        setCustomerEmailClientId(2L);
      }
    }    
    if(tqc.getAttachmentParams() != null) {
      // Copies the outer table; the inner per-attachment tables are still shared with the customer
      // row.
      attachParams	= new Hashtable<Long, Hashtable<String, MessageParameterData>>(tqc.getAttachmentParams());
    }
    // Runs after the slots and charsets exist so the subclass can set URLs and bodies on them;
    // handleUrlPrefix then sees those URLs.
    setContent(tqc, messageRow);
    
    // adds url mapping prefix to any message body urls if not already contains it.
    this.handleUrlPrefix(messageRow.getCampaign().getUrlPrefix());

    isScripted = messageRow.isScripted();
    isDynamic = messageRow.isDynamic();
    isXslContent = messageRow.isXslContent();
    if (isDynamic || isXslContent ||
        iqr.isEventBased()) {
      addMessageParameters(tqc.getDynamicContent());
    }
    
    // Only a recyclable instance whose customer row carries an archive indicator overrides the
    // message's own setting.
    if (iqr.isRecyclable() && tqc.hasEventQueueArchivedInd())
    {
      isArchive = tqc.getEventQueueArchivedInd();
      Debug.CMV.println("Message archive setting is overridden from kcxml. isArchive = " + 
                        isArchive + " for messageContext = " + messageContext);
    }
    else
    {
      isArchive = messageRow.isArchive();     
    }
    long sendHandlerId = iqr.getInteraction().getSendHandlerId();
    // A missing handler id or row leaves the empty defaults and isFaxMessage false; fax is
    // detected by a substring of the handler class name.
    if(sendHandlerId > 0)
    {
      SendHandlerRow sendHandlerRow = (SendHandlerRow) SendHandlerTable.getInstance().getRow(sendHandlerId);
      if(sendHandlerRow != null)
      {
        sendHandlerClassName = sendHandlerRow.getClassName();
        sendHandlerName = sendHandlerRow.getName();
        sendHandlerProps = iqr.getInteraction().getSendHandlerProps();
        isFaxMessage = sendHandlerClassName.contains("FaxSenderPlugin");
      }
    }
  }
  
  // Company ID
  public void setCompanyId(long id) {companyId = id;}
  public long getCompanyID(){return companyId;}

  public long getInstanceID(){return messageContext.getInstanceId();}

  public long getCustomerID(){return messageContext.getCustomerId();}

  public long getEventQueueID(){return messageContext.getEventQueueId();}

  public long getDomainID() {return 0;}

  /**
   * Long.toString comes first so '.' is joined as text and not added to a long; customer 42,
   * instance 7, event queue 9 give "42.7.9".
   */
  public String getContextString() {
    return Long.toString(getCustomerID()) + '.' +
           getInstanceID() + '.' +
           getEventQueueID();
  }

  public boolean isScripted(){return isScripted;}
  
  public boolean isDynamic()   {return isDynamic;}

  public boolean isXslContent(){return isXslContent;}

  public boolean isArchive() {return isArchive;}

  public boolean isSingleCustomer(){return isSingleCustomer;}

  public boolean isFirstSendAttempt() {
    return (sendAttempt==0);
  }

  public boolean isStaging() {
    return isStaging;
  }

  public int getDeliveryPriority() {
    return deliveryPriority;
  }

  public void setDeliveryPriority(int priority) {deliveryPriority = priority;}

  public MessageContext getMessageContext() {return messageContext;}

  public int getExecutionAttempt()
  {
    return executionAttempt;
  }

  public void setExecutionAttempt(int exAttempt) {
    executionAttempt = exAttempt;
  }

  public int getSendAttempt()
  {
    return sendAttempt;
  }

  public void setSendAttempt(int sa) {
    sendAttempt = sa;
  }
  
  public long getCreationDate()
  {
    return creationDate;
  }
  
  /**
   * Returns the customer info table with its values decrypted.
   */
  public Hashtable getCustomerInfoTable()
  {
    return getValues();
  }
  
  /**
   * Returns the customer info table. Encrypted event parameter values
   * ("evnt:" keys) are decrypted in place the first time this is called.
   * @return Hashtable Decrypted version of the customer table.
   */
  public Hashtable getValues()
  { 
    // Unlocked fast path once decryption is done or when there is no table.
    if (isCustomerInfoTableDecrypted || customerInfoTable == null) {
      return customerInfoTable;
    }
    synchronized(this) {
      // Recheck this value, another thread may have drop through to here before we entered the block.
      if (isCustomerInfoTableDecrypted) {
        return customerInfoTable;
      }
      // Decode values - put them back in so we do it only once
      for (Enumeration e = customerInfoTable.keys(); e.hasMoreElements();) {
        String key   = (String) e.nextElement();
        String value = (String) customerInfoTable.get(key); 
        if(key.startsWith("evnt:")) {
          String shortKey = key.substring("evnt:".length());
          value = getProperEventParameterValue(shortKey, value);    
        }
        // Keys without the "evnt:" prefix are put back with their value unchanged.
        customerInfoTable.put(key, value);
      }
      isCustomerInfoTableDecrypted = true;
    } // End synchronized block.
    
    // Encoded data is now replaced with decoded data.
    return customerInfoTable;
  }
  
  
  /**
   * "evnt:amount" arrives here as "amount"; the first parameter with that name that is marked
   * encrypted decides, a non-empty value is decrypted, and anything else comes back as given. A
   * failed decryption throws RuntimeException, which aborts getValues before the decrypted flag is
   * set.
   */
  private String getProperEventParameterValue(String paramName, String value) {
    String aValue = value;

    if (messageParameters==null) {return aValue;}

    for(int i=0; i<messageParameters.size();i++) {
      MessageParameterData mp = (MessageParameterData)messageParameters.elementAt(i);
      if(mp!=null && mp.isEncrypted() && paramName.equals(mp.getName())) {
        if(aValue!=null && aValue.length()>0) {
          try {
            CryptoProvider cp = CryptoProviderFactory.getCryptoProvider();
            aValue = cp.decryptFromBase64Encoded(aValue);
          } catch (CryptoException e) {
            throw new RuntimeException("Can't decrypt value for parameter: " + paramName, e);
          }      
        }     
        break;
      }
    }
    return aValue;
  }
  
  public Hashtable getMacros(){return macros;}

  /**
   * Transient, so it reads false again after deserialization.
   */
  private transient boolean pushed = false;
  /**
   * The first call completes the URLs; later calls return the same objects, and the array has one
   * entry per slot.
   */
  public EmailUrl[] getURLs() {
    EmailUrl[] result = new EmailUrl[contentUrls.size()];
    if( ! pushed) {
      pushDataIntoEmailUrl();  
      pushed = true;
    }
    return contentUrls.toArray(result);
  }
  public long getCustomerEmailClientId(){return customerEmailClientId;}
  protected void setCustomerEmailClientId(long id) {customerEmailClientId = id;}

  public String getCustomerEmailDomain() { return ""; }

  public boolean isInviteFriendAllowed() { return false; }

  public String getTrackerDomain() { return null; }

  public boolean useDetector() { return false; }

  public boolean useExternalReadDetector() { return externalReadDetector; }

  public boolean useReadDetector() { return false; }

  public int getExternalReadDetectorSamplingPercent() { return externalReadDetectorSamplingPercent; }
  public int getReadDetectorSamplingPercent() { return 0; }
  
  public String getSendHandlerProps() { return sendHandlerProps; }

  public String getExternalTrackerDomain() { return null; }

  public String getReferralNotes() {return "";}

  public String getExternalTrackerSuffix() { return null; }

  protected abstract void setContent(TQCustomer tqc, MessageRow messageRow);
         
  /**
   * SMSContentType 1 or 2 picks body 1 or 2; any other value sets a null body on slot 0.
   */
  public void setSMSContentURL(MessageRow message) {
    int content_type = SMSContentType.getInstance().getInt();
    MessageBodyRow body = null;
    if(content_type == 1) {
      body = message.getBody(1L, true);
    } else if (content_type == 2) {
      body = message.getBody(2L, true);          
    }
    contentUrls.get(0).setBody(body);
  }
  /**
   * Body 5 replaces the slot 0 body only when the message has one.
   */
  private void setReferralContentURL(MessageRow message) {
    MessageBodyRow body = null;
    body = message.getBody(5L, true);          
    if(body != null) {
      contentUrls.get(0).setBody(body);
    }
  }
  public Hashtable<Long, Hashtable<String, MessageParameterData>> getAttachmentParams() {
    return attachParams;
  }

  public void setAttachmentParams(Hashtable<Long, Hashtable<String, MessageParameterData>> attachParams) {
    this.attachParams = attachParams;
  }
  /**
   * Copies the table's values, not its keys, into a new array in Hashtable enumeration order; a
   * null table leaves messageParameters as it was.
   */
  private void addMessageParameters(Hashtable mps) {
    if(mps==null) return;
    messageParameters = new VArray();
    Enumeration elements = mps.elements();
    while(elements.hasMoreElements()) {
      Object element = elements.nextElement();
      messageParameters.addElement(element);
    }
  }
  /**
   * Writes one URL-encoded name=value pair per value and puts '&' before each pair whenever the
   * buffer already has text; a parameter "id" with values [1, 2] gives "id=1&id=2", and one with
   * no values adds nothing.
   */
  private void appendParameter(StringBuffer sb, MessageParameterData mpd, 
                               boolean isFirst) 
  {
    VArray values = mpd.getValues();
    
    String key = mpd.getName();
    for (int j=0; j < values.size(); j++) {
      if (sb.length() > 0) {
        sb.append('&');
      }
      sb.append(URLEncoder.encodeParameter(key)).append('=').
      append(URLEncoder.encodeParameter((String)values.elementAt(j)));
    }
  }
  private String appendParametersToUrl(String dynamicUrl, 
                                       String parameters) 
  {
    if(dynamicUrl==null) return null;
    StringBuffer result = new StringBuffer(dynamicUrl);
    result.append(dynamicUrl.indexOf('?') > 0 ? "&" : "?").append(parameters);
    return result.toString();
  }
  /**
   * One query string built from all message parameters goes on the body URL and, when it has a
   * URL, the plain text one.
   */
  private void setDynamicContentUrl() {
    if(messageParameters==null) return;
    StringBuffer sb = new StringBuffer(1024);
    for(int i=0; i<messageParameters.size(); i++) {
      MessageParameterData mpd = (MessageParameterData)messageParameters.elementAt(i);
      appendParameter(sb, mpd, (i==0));
    }
    // append parameters to the static content url
    String dynamicUrl = contentUrls.get(0).getUrl();
    contentUrls.get(0).setUrl(appendParametersToUrl(dynamicUrl, sb.toString()));
    dynamicUrl = contentUrls.get(1).getUrl();
    if(dynamicUrl==null) return;
    contentUrls.get(1).setUrl(appendParametersToUrl(dynamicUrl, sb.toString()));
  }
  @SuppressWarnings("unchecked")
  private void setDynamicAttachmentUrls() {
  	// Each attachment slot gets the query built from the parameter table stored under its
  	// attachment id; a slot whose id has no table keeps its URL.
  	for(int i=2;i<contentUrls.size();i++) {
      EmailUrl url = contentUrls.get(i);
      Hashtable<String,MessageParameterData> params = getAttachmentParams().get(url.getAttachmentID());
      if(url==null || params==null) continue;
      StringBuffer sb = new StringBuffer(1024);
      Collection<MessageParameterData> mpds = params.values();
      boolean isFirst = true;
      
      for(MessageParameterData messageParameterData : mpds) {
        this.appendParameter(sb, messageParameterData, isFirst);
        isFirst = false;
      }
      url.setUrl(this.appendParametersToUrl(url.getUrl(), sb.toString()));
    }
  }

  /**
   * Add text specified in message job(urlPrefix) to 
   * message body urls, eg add mapping prefix in the PREVIEWER url
   * if the PREVIEWER is not an absolute url.
   * @param urlPrefix
   */
  public void handleUrlPrefix(String urlPrefix) {
    if(urlPrefix==null) {
      return;
    }
    String tmpUrl = null;
    for( int i=0; i<contentUrls.size(); i++) {
      tmpUrl = contentUrls.get(i).getUrl();
      if(tmpUrl!=null && ! tmpUrl.toLowerCase().startsWith("http://") && ! tmpUrl.toLowerCase().startsWith("https://")) {
        contentUrls.get(i).setUrl(urlPrefix + tmpUrl);
      }
    }
  }
  
   /**
    * Order matters: context and XML go on first, then dynamic and attachment parameters, and
    * calculateUrl runs last with decrypted merge values and macros so it sees the finished URLs.
    * Only slots that have a URL are touched.
    */
   protected void pushDataIntoEmailUrl() {
    String lxml = null;
    
    for (int i=contentUrls.size(); --i>=0; ) {
      if (contentUrls.get(i)!=null && contentUrls.get(i).getUrl()!=null) {
        contentUrls.get(i).setCompanyId(companyId);
        contentUrls.get(i).setInstanceId(messageContext.getInstanceId());
        contentUrls.get(i).setExecAttempt(executionAttempt);
        contentUrls.get(i).setIsDynamic(isDynamic);
        if (isXslContent) {
          // The XML is built once and shared by every slot.
          if (lxml==null) {
            lxml = getXml();
          }
          contentUrls.get(i).setXml(lxml);
        }
      }
    }
    // Handle dynamic content
    if (isDynamic) {
      setDynamicContentUrl();
    }
    // Attachment URLs are completed only when an attachment slot exists and there are attachment
    // parameters.
    if( (contentUrls.size() > 3 || contentUrls.get(2) != null) && attachParams != null && attachParams.size() > 0 ) {
    	setDynamicAttachmentUrls();
    }
    for (int i=contentUrls.size(); --i>=0; ) {
      if (contentUrls.get(i)!=null && contentUrls.get(i).getUrl()!=null) {
        try {
          contentUrls.get(i).calculateUrl(getValues(), getMacros());
        } catch (InvalidFieldException e) {
          // An invalid field is logged and the remaining slots are still calculated.
          Debug.MS.println(e);
        }
      }
    }
  }

  /**
   * Decodes xmlBytes back to a string once and drops the bytes. For XSL content with parameters it
   * returns a new document of the parameters' elements, followed by the stored XML as an external
   * entity when there is one; otherwise it returns the stored XML as is.
   */
  private String getXml() {
    if(xml == null && xmlBytes != null) {
      try {
        xml = new String(xmlBytes, "UTF-8");
      } catch (UnsupportedEncodingException ex) {
        Debug.kcassert(false, ex);
      }
      xmlBytes = null;
    }
    if (isXslContent && messageParameters!=null) {
      KcXmlDocument doc = new KcXmlDocument();
      for(int i=0; i<messageParameters.size(); i++) {
        MessageParameterData mpd = (MessageParameterData)messageParameters.elementAt(i);
        doc.addChildren(mpd.getXmlElements());
      }
      if (xml!=null) {
        KcXmlExternalEntity ee = new KcXmlExternalEntity(xml);
        doc.addChild(ee);
      }
      return doc.toString();
    }
    return xml;
  }

  public String toString() {return "";}
	
  /**
   * The xml field is transient, so its UTF-8 bytes are written in its place; texts over 60000
   * bytes are logged with their size.
   */
  private void writeObject(ObjectOutputStream s) throws IOException {
	  if(xml != null) {
      xmlBytes = xml.getBytes("UTF-8");
      if(xmlBytes.length > 60000) {
        Debug.CM.println("Wow!  Large xml blob: "+ xmlBytes.length);
      }
      
	  }
	  xml = null;
	  s.defaultWriteObject();
  }
  
  public void setHeaderCharset(String s) {
	  headerCharset = s;
  }
  
  public String getHeaderCharset() {
	  return headerCharset;
  }
  
  public void setBodyCharset(String s) {
	  bodyCharset = s;
  }
  
  public String getBodyCharset() {
	  return bodyCharset;
  }
  
  public void setContentCharset(String s) {
	  contentCharset = s;
  }
  
  public String getContentCharset() {
	  return contentCharset;
  }
  
  public VArray getQuietPeriods()
  {
    return quietPeriods;
  }
  
  public void setQuietPeriods(VArray quietPeriods)
  {
    this.quietPeriods = quietPeriods;
  }

  /**
   * Get Send Handler Class Name
   * @return String value of the Send Handler Class Name.
   */
  public String getSendHandlerClassName()
  {
    return sendHandlerClassName;
  }

  /**
   * Get Send Handler Name
   * @return String value of the Send Handler Name.
   */
  public String getSendHandlerName()
  {
    return sendHandlerName;
  }
  
  public void setFromSeedlist (boolean isFromSeedlist) {
	  this.isFromSeedlist = isFromSeedlist;
  }
  
  public boolean isFromSeedlist () {
	  return this.isFromSeedlist;
  }
  
  public boolean isFaxMessage() {
    return isFaxMessage;
  }

  public void setChannelAddress(String channelAddress) {
    this.channelAddress = channelAddress;
  }
  
  public String getChannelAddress() {
    return channelAddress;
  }
}
