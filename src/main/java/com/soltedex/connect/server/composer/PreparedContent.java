package com.soltedex.connect.server.composer;

import com.solritra.common.lib.CRMString;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.content.ContentDecoder;
import com.soltedex.connect.common.content.DecryptAttachmentException;
import com.soltedex.connect.common.content.InvalidFieldException;
import com.soltedex.connect.common.content.InviteFriendMacro;
import com.soltedex.connect.common.content.MergeTag;
import com.soltedex.connect.common.content.MessageHandler;
import com.soltedex.connect.common.content.URLLink;
import com.soltedex.connect.common.content.UnsubscribeMeMacro;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.HtmlDecoder;
import com.soltedex.connect.common.lib.MessageContext;
import com.soltedex.connect.common.lib.crypto.CryptoException;
import com.soltedex.connect.common.lib.crypto.CryptoProvider;
import com.soltedex.connect.common.lib.crypto.CryptoProviderFactory;
import com.soltedex.connect.common.lib.crypto.LinkCryptoUtil;
import com.soltedex.connect.common.net.xml.event.KcFilePersistor;
import com.soltedex.connect.common.sysparam.composer.DisplayTextLength;
import com.soltedex.connect.common.sysparam.composer.HtmlHeaderMessage;
import com.soltedex.connect.common.sysparam.composer.SendDetectorstoAOL;
import com.soltedex.connect.common.sysparam.composer.UseBaseHref;
import com.soltedex.connect.common.sysparam.content.SubjectTagSysParam;
import com.soltedex.connect.common.sysparam.tracker.PreFillCustAddrInUnsubForm;
import com.soltedex.connect.server.aliaser.AliasedLinkCache;
import com.soltedex.connect.server.aliaser.AliasedLinkPair;
import com.soltedex.connect.server.lib.EmailUrl;
import com.soltedex.connect.server.senderapi.MessageDefinition;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

/**
 * Object to hold parsed content after it has been decoded from the source
 * or decrypted if encrypted. Content is parsed for HTTP tracked links. Content can be transformed into MsMessageBodyPart
 * with appropriate encoding.
 */
public class PreparedContent
{
	    private static final String    CRLF = "\r\n";
	    
	    /**
	     * Prefix for text-to-html transformation required for AOL clients 
	     **/	    
	    private static final String    TEXT_TO_HTML_PREFIX = "<HTML> " + CRLF + "<body> " + CRLF + "<pre> " +CRLF;
	    
	    /**
	     * Suffix for text-to-html transformation required for AOL clients 
	     **/
	    private static       String    TEXT_TO_HTML_SUFFIX = CRLF + "</pre> " +CRLF + "</body> " +CRLF +"</HTML>";
	    
	    /**
	     *  content as String, set and used in setContent() and  prepareContent()
	     */
	    private String                 content = null;

	    private byte[]                 contentBytes = null;
	    private char[]                 contentChars = null;	    
	    /**
	     *  content subject, set in setContent()
	     */
	    private String                 subject = null;

	    /**
	     *  original emailUrl, set in PreparedContent(), used in insertBase and the content summary
	     */	    
	    private String                 url = null;

	    /**
	     * Whether prepared content is an encrypted attachment.
	     */	    
	    private boolean                isEncrypted = false;
	    
	    /**
	     * set in PreparedContent(), used when parsing links
	     */	    
	    private String                 baseUrl = null;
	    
	    /**
	     * companyId from content, set in constructor, used 
	     * for link aliasing and merge tag parsing
	     */	    	    
	    private long                   companyId = -1;

	    /**
	     * content type: 1 for plain text, 2 for HTML,
	     * set in PreparedContent(), used in prepareContent 
	     * and in createBodyPart to define PartBody content config  
	     */
	    private int                    type = 1;
	    
	    /**
	     * define if links in text content are wrapped in anchor tags, used in createBodyPart.
	     */
	    private boolean                 isHTMLText = false;
	      
	    /**
	     * Whether the content is dynamic; merge tags are not parsed for dynamic content.
	     */
	    private boolean                isDynamic = false;
	    
	    
		 /**
		  * array of AliasedLinkPair objects
		  * created in postSort() for each URL and put in sortedObjects as well as here
		  */
		 private VArray                 links = null;

		 /**
		  * array of MergeTag objects 
		  * tags are created for each merge tag available in content body.
		  */		 
		 private VArray                 tags = null;	
		 
		 
		 /**
		  * Email client id of the content body,
		  * used in prepareContent & createBodyPart
		  */		 
		 private long                    bodyEmailClientId = 0;
	    
		 /**
		  *  sorted array of AliasedLinkPair, URLLink, MergeTag objects. 
		  *  Set in prepareContent(), used in postSort() and createBodyPart()
		  */
		 private VArray                 sortedObjects = null;
		 
	    /**
	     * Defines insertion point in body for detector gif
	     * Always appended to <body> of a page - before the close </body> tag
	     */	    	 	     
	    
	    private int                    detectorGifInsertionPoint;
	    private boolean                isAttachment = false;
	    private String                 attachmentName;
	    private String                 contentTypeString = null;
	    
	    /**
	     * Temp version of xml flag indicating whether the
	     * content is xml or not.
	     */
	    private boolean                isXml = false;
	    
	    /**
	     * Constructor for html and text email bodies.
	     */
        public PreparedContent(EmailUrl emailUrl, String content)
                {
                       this(emailUrl, content, false);
                       
                }

	    public PreparedContent(EmailUrl emailUrl, String content, boolean isXml)
	    {
	    	
	         this(emailUrl);  // create this object, set attributes like for emailUrl etc.
	         
	         setXml(isXml);
	         setContent( content ); // set content and subject for this object here
	         
	         // Attachments and non-parsable content skip preparation; sortedObjects and
	         // contentChars then stay null, and createBodyPart cannot be used.
	         if (!getIsAttachment() && emailUrl.isParsableContent()) 
	         {
	              prepareContent(); 
	              printContentSummary();	                    
	         }
	    }

	    /**
	     * Constructor for content given as bytes.
	     */
            public PreparedContent(EmailUrl emailUrl, byte[] contentBytes)
            {
	         this(emailUrl);  // create this object with emailUrl data
	         
		 this.contentBytes   = contentBytes;
                 
		 // Only non-attachment content is parsed; its text is decoded from the bytes as a fetched
		 // body is.
		 if (!getIsAttachment()) 
		 {
		     try
		     {
		         setContent(ContentDecoder.getContentString(contentBytes, null, type, emailUrl.getContentCharset()));
		     }
		     catch (UnsupportedEncodingException x)
		     {
		         throw new IllegalArgumentException(x.getMessage());
		     }
		     prepareContent(); 
		     printContentSummary();	                    
		 }
            }

            /**
	     * Constructor for binary attachment.
             * The resulting PreparedContent is only meant to be used 
             * in createAttachmentPart; its content is not parsed for links.
             *
             * BinaryAttachment either carries the data
             * or a file name from which the data is loaded.
             */	    
            public PreparedContent(BinaryAttachment binAttachment)
	    {
		Debug.kcassert(binAttachment.getBinaryAttachment()!=null || (binAttachment.getAttachmentFileName()!= null && binAttachment.getAttachmentFileName().length()>0), "Binary content or file name have to be present");
		
		contentBytes = binAttachment.getBinaryAttachment();

                attachmentName = binAttachment.getAttachmentName();

		contentTypeString = binAttachment.getContentType();
		
		isAttachment = true;
		
		// When only a file name is given, the bytes are read from it now, so createAttachmentPart
		// never reads the file.
		if(this.contentBytes== null)
			contentBytes = KcFilePersistor.load(binAttachment.getAttachmentFileName());
		
		this.isEncrypted = binAttachment.isEncrypted();
	    }

	    /**
	     * Constructor that sets all the class vars that are needed
	     * for parsing but doesn't do anything with the content itself.
	     */
	    private PreparedContent(EmailUrl emailUrl)
	    {
	         url            = emailUrl.getUrl();
	         baseUrl        = emailUrl.getBaseUrl();
	         type           = emailUrl.getContentType();
	         bodyEmailClientId = emailUrl.getEmailClientId();
	         companyId      = emailUrl.getCompanyId();
	         isDynamic      = emailUrl.getIsDynamic();
	         setIsAttachment(emailUrl.getIsAttachment());
	         setAttachmentName(emailUrl.getAttachmentName());
	         setContentTypeString(emailUrl.getContentTypeString());
	    }

          
	    /**
	     * Return the attachment name of the PreparedContent type 
	     */
	    
	    public String getAttachmentName()
	    {
		return attachmentName;
	    }
	    public void setAttachmentName(String name)
	    {
		attachmentName=name;
	    }
	    
	    /**
	     * Returns prepared message subject
	     */
	    public String getSubject()
	    {
	         return (subject);
	    }

	    /**
	     * Sets prepared message content & subject
	     */
	    private void setContent(String matchedContent)
	    {
	        Debug.kcassert(matchedContent != null);
	        
                int offset = SubjectTagSysParam.getInstance().getOffset();
                String leftMark = SubjectTagSysParam.getInstance().getTagLeftMark();
                String rightMark = SubjectTagSysParam.getInstance().getTagRightMark();                
                String tempString = matchedContent;
                // Only the first offset chars are searched for the subject tag; an offset of zero
                // or one past the end searches the whole content.
                if (offset > 0 && offset < matchedContent.length())
                {
                    tempString = matchedContent.substring(0, offset);
                }
                
                int startIndex = tempString.indexOf(leftMark);
                if (startIndex >= 0)
                {
                    int endStartIndex = startIndex + leftMark.length();
                    int endIndex = tempString.indexOf(rightMark, endStartIndex);
                    // An empty subject between adjacent marks fails this test, and the content is
                    // kept unchanged with no subject.
                    if (endIndex > endStartIndex)
                    {
                        subject = tempString.substring(endStartIndex, endIndex);
                        // The head comes from tempString and the tail from matchedContent, so text
                        // beyond the offset is kept; the subject markers and subject text are
                        // removed from the content.
                        content = tempString.substring(0, startIndex) + matchedContent.substring(endIndex + rightMark.length());
                        return;
                    }
                }
                
                content = matchedContent;
	    }
	    
	    /**
	     * Process prepared message content. Decode XML entities and parse & 
	     * register links. 
	     */				
	    private void prepareContent()
	    {
	        switch (type)
	        {
	            case 1: // plain text
                    if (hasXml())
                    {
                        content = HtmlDecoder.decode(content);
                    }
	                break;
	                
	            case 2: // HTML
	                content = insertHtmlHeader(content);
	                if (UseBaseHref.getInstance().getBoolean())
	                {
						content = insertBase(url, content);
	                }
	                break;

	            default:
	                break;
	        }

            // The include macro is expanded before link and tag parsing, so links and tags in the
            // included text are tracked too.
            content = MessageHandler.parseIncludeUrlMacro(content);
	        
	        VArray tagURLs = null;
	        // Client 3 is parsed as HTML whatever the content type, and client 4 gets no link
	        // tracking at all.
	        if (bodyEmailClientId == 3)
	        {
	            tagURLs = URLLink.parseUrls(content, 2, baseUrl);
	        }
	        else if(bodyEmailClientId == 4)
	        {
	            tagURLs = new VArray ();
	        }
	        else
	        {
	            tagURLs = URLLink.parseUrls(content, type, baseUrl);
	        }
	            
	        Debug.CFV.println("Links found: " + tagURLs.size());

	        sortedObjects = tagURLs;

	        // Image URLs are collected only when no base href was inserted, since a base href
	        // resolves relative images.
	        if (type == 2 && !UseBaseHref.getInstance().getBoolean())
	        {
	            VArray tagGifs = URLLink.parseGifs(content, baseUrl);
	            // sortedMerge keeps the objects in position order; createBodyPart relies on this
	            // to copy text between them.
	            sortedObjects = VArray.sortedMerge(sortedObjects, tagGifs);
	        }
	            
	        if (!isDynamic)
	        {
	            tags = MergeTag.parseTagsLocation(content, companyId);
	            sortedObjects = VArray.sortedMerge(sortedObjects, tags);
	        }

            // postSort must run before the detector insertion point is found, since it needs the
            // positions found by parsing the content.
            this.postSort();

	        if (type == 2)
	        {
	            // This may append closing tags at the end of the content but does not move earlier
	            // text, so positions found earlier stay valid.
	            content = findDetectorGifInsertionPoint(content);
	        }

          // After this, content is null: getPreparedContentAsString returns null for parsed
          // content, and only contentChars holds the body.
          contentChars = content.toCharArray();
          content = null;
	    }
	  
	    public String getPreparedContentAsString()
	    {
	        return content;
	    }

	    /**
	     * Sort through sorted array, appending MergeTag as suffix to link if they are contiguous
	     */

	    private void postSort()
	    {
		URLLink uLink, prevUrlLink = null;
		AliasedLinkPair linkIdPair;
		
		int i, sz = sortedObjects.size();
		for (i = 0; i < sz; i++)
		{
		    Object ord = sortedObjects.elementAt(i);
		    Debug.kcassert(ord != null);
		    if (ord instanceof URLLink)
		    {
		     prevUrlLink = (URLLink) ord;
		    }
		    else if (ord instanceof MergeTag)
		    {
		      if (prevUrlLink != null)
		      {
		       MergeTag mTag = (MergeTag) ord;
		       if (prevUrlLink.addMergeTag(mTag))
		       {
		    	   sortedObjects.removeElementAt(i);
		    	   i--; sz--;
		       }
		       else if (type == 1)
		       {
		            // Only plain text tries appendMergeTag once addMergeTag declines.
		            if (prevUrlLink.appendMergeTag(mTag))
		            {
		              sortedObjects.removeElementAt(i);
		              i--; sz--;
		            }
		       }
		      }
		    }
		    else {
		      // Only URLLink and MergeTag objects are expected here, since aliased pairs are
		      // created in the second loop.
		      Debug.kcassert(false);
		    }
		}
		links = new VArray();

		for (i = 0, sz = sortedObjects.size(); i < sz; i++)
		{
		    Object ord = sortedObjects.elementAt(i);
		    Debug.kcassert(ord != null);
		    if (ord instanceof URLLink)
		    {		       
				uLink = (URLLink) ord;
				if (uLink.getType() != 2)
				{
				    // Type 2 links are left as plain URLLinks and are neither aliased nor listed
				    // in links.
				    linkIdPair = AliasedLinkCache.getInstance().getID(uLink, companyId);
				    sortedObjects.setElementAt(linkIdPair, i);
					links.addElement(linkIdPair);
				}
		    }
		}
	    }

	    /**
	     * Replaces tags and alias links
	     */
            public MsMessageBodyPart createBodyPart(MessageDefinition msg) throws InvalidFieldException
            {
                 return createBodyPart((MessageProtocol) msg);
            }
            
	    public MsMessageBodyPart createBodyPart(MessageProtocol msgProtocolObj) throws InvalidFieldException
            {
                // Capacity starts at the content length plus a quarter, as room for aliased links
                // and merge values that are longer than their source text; 4000 prepared chars
                // start a 5000-char buffer.
                StringBuffer out = new StringBuffer(contentChars.length + (contentChars.length / 4));
	        
                // get domain before link encoding to check whether domain allows link encoding
                String customerDomain = msgProtocolObj.getCustomerEmailDomain();
                boolean encodeUrl = AliasedLinkCache.getInstance().domainEncodeUrl(customerDomain);
                Debug.CFV.println("message domain " + customerDomain+
                                  (encodeUrl ? " allow encode url." : " not allow encode url"));
                boolean isAOL =(bodyEmailClientId == 1 && msgProtocolObj.getCustomerEmailClientId() == 3);
                if(isAOL)
                {
                    out.append(TEXT_TO_HTML_PREFIX);
                }
                
    	    Hashtable  values = msgProtocolObj.getValues();
    	    if (values == null)
    	    {
    		values = new Hashtable();
    	    }
    	    Hashtable macros = msgProtocolObj.getMacros();
    	    if (macros == null)
    	    {
    		macros = new Hashtable();
    	    }  
    	    // merged text that a script would run, kept as data of the script (see scriptText)
    	    Hashtable scriptValues = new Hashtable();

    	    int iLastIndex = 0;
    	    
    	    for (int i = 0, iszMax = sortedObjects.size(); i < iszMax; i++)
    	    {
                    Object ord = sortedObjects.elementAt(i);
                    Debug.kcassert(ord != null);
                    if (ord instanceof MergeTag)
                    {
                        MergeTag mTag = (MergeTag) ord;
                        int iPosition = mTag.getBeginIndex();
                        Debug.kcassert(iPosition >= 0);
                        if (iPosition >= 0)
                        {
                            // Copies the literal text between the end of the previous object and
                            // the start of this tag; this relies on sortedObjects being in
                            // ascending position order with no overlap, otherwise the length goes
                            // negative.
                            out.append(contentChars,iLastIndex,iPosition-iLastIndex);                                
                            // After this, iLastIndex marks the first char after the tag, so the
                            // tag text itself is never copied and only its calculated value is
                            // written.
                            iLastIndex = mTag.getEndIndex();
                        }
                        
                        // The tag is always calculated, even when an invite-friend or unsubscribe
                        // link replaces its output.
                        String sResult = mTag.calculate(values, macros);
                        
                        boolean appendInviteFriendLink = msgProtocolObj instanceof Email &&
                            msgProtocolObj.isInviteFriendAllowed() && mTag.isMacro(new InviteFriendMacro(), macros);
                        // Invite-friend takes precedence: when both macros would match, only the
                        // invite-friend link is written.
                        boolean appendUnsubscribeMeLink = !appendInviteFriendLink && msgProtocolObj instanceof Email &&
                            ((Email) msgProtocolObj).isUnsubscribeMeAllowed() && mTag.isMacro(new UnsubscribeMeMacro(), macros);
                        if(appendInviteFriendLink)
                        {
                            // hard-coded linkId -4 from aliasedlinkcache
                            appendInviteFriendLink(out, msgProtocolObj.getMessageContext(), "-4",
                            			msgProtocolObj.getTrackerDomain(),   ((Email)msgProtocolObj).getCustomerEmailAddress());
                        }
                        else if(appendUnsubscribeMeLink)
                        {
                            MessageContext context = msgProtocolObj.getMessageContext();
                            boolean autofillEmailAddress = PreFillCustAddrInUnsubForm.getInstance().getBoolean();
                                
                            if(autofillEmailAddress)
                            {
                                // This writes to the shared message context before the unsubscribe
                                // link is built from that same context, so the address is
                                // prefilled in the link.
                                context.setCustEmailAddress(((Email)msgProtocolObj).getCustomerEmailAddress());
                            }
                            appendUnsubscribeMeLink(out, msgProtocolObj.getMessageContext(),
                                msgProtocolObj.getTrackerDomain(), autofillEmailAddress);                            
                        }
                        else
                        {
                            out.append(scriptText(sResult, msgProtocolObj.isScripted(), scriptValues));
                        }                        
                    }
					else if (ord instanceof AliasedLinkPair)
					{
                        AliasedLinkPair linkIdPair = (AliasedLinkPair) ord;
                        // Merge tags attached to this link during postSort are resolved here,
                        // before the link is aliased.
                        if(linkIdPair.containMailMerge())
                        {
                           linkIdPair.calculateMergeTag(values, macros);
                        }
                        int iPosition = linkIdPair.getPosition();
                        if (iPosition >= 0)
                        {
                            out.append(contentChars,iLastIndex,iPosition-iLastIndex);
                            iLastIndex = linkIdPair.getEndPosition();
                        }
                        // Text bodies that are HTML-wrapped or sent to the AOL client need a full
                        // anchor tag, so the alias is built in a temporary buffer first and then
                        // wrapped.
                        if(isHTMLText || isAOL)
                        {
                            StringBuffer tmpBuf = new StringBuffer(40);
                            AliasedLinkCache.getInstance().aliasURL(tmpBuf, msgProtocolObj.getMessageContext(), linkIdPair, encodeUrl,    msgProtocolObj.getTrackerDomain());                                                         
                            String linkTemp = tmpBuf.toString();
                            if(isHTMLText)
                            {
                                // For HTML text, the alias is both href and display text; for AOL,
                                // the original URL is shown, truncated to the configured display
                                // length.
                                linkTemp = formatUrl(linkTemp, linkTemp, false);
                            }
                            else if(isAOL)
                            {
                                linkTemp = formatUrl(linkTemp, linkIdPair.getUrl(), true);
                            }
                            out.append(linkTemp);
                        }
                        else
                        {
                            AliasedLinkCache.getInstance().aliasURL(out, msgProtocolObj.getMessageContext(), linkIdPair, encodeUrl,    msgProtocolObj.getTrackerDomain());
                        }
		                    
    		      }
    		      else if (ord instanceof URLLink)
    		      {
    		          URLLink img = (URLLink) ord;
    		          int iPosition = img.getPosition();
    		          Debug.kcassert(iPosition >= 0);
                          if (iPosition >= 0)
    		          {
                            out.append(contentChars,iLastIndex,iPosition-iLastIndex);
                            iLastIndex = img.getEndPosition();
    		          }
    		          if (img.containMailMerge())
    		          {
    		              img.calculateMergeTag(values, macros);
    		          }
			      // Unaliased URLLinks are embedded image references from parseGifs; they are
			      // written back with merge values applied but without tracking.
			      out.append(img.containMailMerge() ? scriptText(img.getUrl(), msgProtocolObj.isScripted(), scriptValues) : img.getUrl());
	        }
	        else {
	            Debug.kcassert(false);
	        }
	    }
	    
	    if (type == 2)
	    {
	        
	        // The customer domain is compared with "@aol.com" including the at sign, so only an
	        // exact match skips detector images, unless SendDetectorstoAOL is set.
	        if (!customerDomain.equalsIgnoreCase("@aol.com")
	            || SendDetectorstoAOL.getInstance().getBoolean()) // don't append if aol, unless configured
		    {
	            // Literal text up to the closing body tag is flushed so the detector images land
	            // just inside the body; if a link already ran past that point, they go at the
	            // current position.
	            if (iLastIndex < detectorGifInsertionPoint)
	            {
                    out.append(contentChars,iLastIndex,detectorGifInsertionPoint-iLastIndex);
		    
		    iLastIndex = detectorGifInsertionPoint;
	            }
	        
		    if(msgProtocolObj.useDetector())
		    {
		        // The string ids "-2" and "-3" are link ids passed to the alias cache for the
		        // detector images; "-2" always samples at 100 percent.
		        appendDetectorGIF(out, msgProtocolObj.getMessageContext(), "-2", 100, msgProtocolObj.getTrackerDomain());
		    }
		    if(msgProtocolObj.useReadDetector())
		    {
		        appendDetectorGIF(out, msgProtocolObj.getMessageContext(), "-3", msgProtocolObj.getReadDetectorSamplingPercent(), msgProtocolObj.getTrackerDomain());
		    }
		    
		    // external read detector
		    if(msgProtocolObj.useExternalReadDetector())
		    {
		    	appendDetectorGIF(out, msgProtocolObj.getMessageContext(), "-3",
		    		    			  msgProtocolObj.getExternalReadDetectorSamplingPercent(),
		    		    			  msgProtocolObj.getExternalTrackerDomain(),
		    		    			  msgProtocolObj.getExternalTrackerSuffix());
		    } 
		    }
	    }
	    
        // write remaining text
        
        if (iLastIndex <= contentChars.length)
        	out.append(contentChars,iLastIndex,contentChars.length-iLastIndex);
        
	    String referralNotes = msgProtocolObj.getReferralNotes();
	    if (referralNotes != null && referralNotes.trim().length() > 0)
	    {
    		//referralNotes should be added 'asis'
    		if(bodyEmailClientId == 1 && !isAOL)
                {
	    	        // For plain text bodies the notes go before everything else, followed by a
	    	        // blank line.
	    	        out.insert(0, referralNotes + CRLF + CRLF);
	    	    }
                if(isAOL)
                {
                    // The offset is the prefix length, so the notes land right after the prefix
                    // text.
                    out.insert(TEXT_TO_HTML_PREFIX.length(), referralNotes + CRLF + CRLF);
                }
                if(bodyEmailClientId == 2 || bodyEmailClientId == 5)
                {
                    // find <body> tag, insert referralNotes after <body> tag if <body> tag existed
		    int iBodyStartPosition = CRMString.indexOfIgnoreCase(out.toString(), "<body");
		    if(iBodyStartPosition != -1)
                    {
		        int iBodyEndPosition = out.indexOf(">", iBodyStartPosition);
                        if (iBodyEndPosition != -1)
                        {
                            // Notes are inserted just after the closing '>' of the opening body
                            // tag, wrapped in PRE and followed by a rule.
                            out.insert(iBodyEndPosition+1, "<PRE>"+referralNotes+"</PRE>" + CRLF + "<hr>" + CRLF);
                        }
                    }
                }
	    }
                
                if(isAOL)
                {
                    out.append(TEXT_TO_HTML_SUFFIX);
                }

            String  bodyStr = out.toString();
	    
	    boolean scriptedFlag = msgProtocolObj.isScripted();
	    // Velocity scripting
	    if (scriptedFlag)
	    {
		if (Debug.CFV.isEnabled())
		    Debug.CFV.println("Running Velocity for Content [[["+bodyStr+"]]]");
		
		VelocityContext vcontext = new VelocityContext(scriptValues);
		StringWriter vwriter = new StringWriter();
		
		boolean vresult = false;
		String voutput = null;
		long time0 = System.currentTimeMillis();
		try
		{
		    // Velocity runs on the fully built body, after links are aliased and tags merged; merged
		    // text that holds script syntax is in the body as a reference to it, so it is written
		    // out as it is.
		    vresult = Velocity.evaluate(vcontext, vwriter, msgProtocolObj.getContextString(), bodyStr);
		}
		catch (Exception x)
		{
		    // Any Velocity exception, and a false result, become an InvalidFieldException carrying
		    // only the message text.
		    throw new InvalidFieldException(x.getMessage());
		}
		if (!vresult)
		{
		    if (Debug.CFV.isEnabled())
			Debug.CFV.println("Running Velocity for Content "+msgProtocolObj.getContextString()+" returned FALSE");
		    throw new InvalidFieldException("VELOCITY ERROR");
		}
		else
		{
		    voutput = vwriter.toString();
		    long timex = System.currentTimeMillis();
		    long timeelapsed = timex-time0;
		    if (Debug.CFV.isEnabled())
			Debug.CFV.println("Ran Velocity for Content (elapsed:"+Long.toString(timeelapsed)+" ms) [[["+voutput+"]]]");
		}
		
		bodyStr = voutput;
	    }
	    
	    int contentType = type;
        // For customer client 3 the part is always marked as HTML, matching the HTML wrapping
        // applied for AOL.
        if (msgProtocolObj.getCustomerEmailClientId() == 3)
            contentType = 2;
	    
	    return new MsMessageBodyPart(bodyStr, contentType);
	}
	
	    /**
	     * Merged text for the body: in a scripted body, text that holds Velocity's '$' or '#' goes
	     * into the script's values and the body gets a reference to it, so Velocity writes it out
	     * as it is instead of running it.
	     */
	    private static String scriptText(String text, boolean scripted, Hashtable scriptValues)
	    {
	        if (!scripted || text == null || (text.indexOf('$') < 0 && text.indexOf('#') < 0))
	            return text;
	        String name = "mergeValue" + scriptValues.size();
	        scriptValues.put(name, text);
	        return "${" + name + "}";
	    }

	 /**
	  * links are set in postSort
	  */
	 public VArray getLinks()
	 {
	     return links;
 	 }
	    
 	 /**
	  * Parse HTML body for base, if absent insert one before the </HEAD> tag
	  */
	 private String insertBase(String szURL, String szBody)
	 {
	     String szBase = CRMString.parseFieldIgnoreCase(szBody,
							    "<base href=\"", "\">",
							    null, null);
	     if (szBase == null || szBase.length() <= 0) {
	         int ind = CRMString.indexOfIgnoreCase(szBody, "</HEAD>");
	         if (ind == -1) {
		     ind = CRMString.indexOfIgnoreCase(szBody, "<HTML>");
		     if (ind == -1) {
			 // With neither a </HEAD> nor an <HTML> tag, a skeleton head is put in front, and the
			 // method recurses once; the second pass always finds </HEAD>.
			 szBody = "<HTML> <HEAD> </HEAD>" + szBody;
		     }
		     else {
			 // The 6 is the length of "<HTML>", so the head goes right after the opening tag.
			 szBody = szBody.substring(0, ind + 6) +
			     " <HEAD> </HEAD>" + szBody.substring(ind + 6);
		     }
		     return(insertBase(szURL,szBody));
	         }
		 else {
		     szBody = szBody.substring(0, ind) +
		         "\n<BASE HREF=\"" + szURL + "\">\n" +
		         szBody.substring(ind);
		 }
	     }
	     return szBody;
	 }
	
	 /**
	  * Insert the configured html header comment before </HEAD>, adding a HEAD if not present
	  */
	 private String insertHtmlHeader(String szBody)
	 {
	     int    ind = CRMString.indexOfIgnoreCase(szBody, "</HEAD>");
	
	     if (ind == -1) {
	         ind = CRMString.indexOfIgnoreCase(szBody, "<HTML>");
	
	         if (ind == -1) {
		     szBody = "<HTML> <HEAD> </HEAD>" + szBody;
	         }
	         else {
		     szBody = szBody.substring(0, ind + 6) +
		         " <HEAD> </HEAD>" + szBody.substring(ind + 6);
	         }
	
	         return (insertHtmlHeader(szBody));
	     }
	
	     String szHtmlHeader = HtmlHeaderMessage.getInstance().getString();
	     // The value "none" turns the header comment off.
	     if (szHtmlHeader != null && !szHtmlHeader.equals("none")) {
	         szBody = szBody.substring(0, ind) +
		     "<!-- " + szHtmlHeader + "--> " + CRLF +
		     szBody.substring(ind);
	     }
	
	     return (szBody);
	 }
	    
	 /**
	  * Stores the index to place the Detector Gif, adding closing tags if absent,
	  * and returns the possibly changed body
	  */
	 private String findDetectorGifInsertionPoint(String szBody)
	 {
	     int isz = CRMString.indexOfIgnoreCase(szBody, "</body>");
	
	     if (isz == -1) {
	         isz = CRMString.indexOfIgnoreCase(szBody, "</HTML>");
	
	         if (isz == -1) {
		     // With neither closing tag found, both are appended and the method recurses; the
		     // second pass always finds </body>.
		     szBody = szBody + " </body> </HTML>";
	         }
	         else {
		     szBody = szBody.substring(0, isz) + 
		         " </BODY> " + szBody.substring(isz);
	         }
	
	         return(findDetectorGifInsertionPoint(szBody));
	     }
	         
	     // The index points at the "<" of the closing body tag, so detector images are written
	     // before it.
	     detectorGifInsertionPoint=isz;
	     
	     return szBody;
	 }
	 
	 private void appendDetectorGIF(StringBuffer out, MessageContext ctx, String detID, int sampling, String detectorsDomain)
	 {
	     appendDetectorGIF(out, ctx, detID, sampling, detectorsDomain, null);
	 }

	 private void appendDetectorGIF(StringBuffer out, MessageContext ctx, String detID, int sampling, String detectorsDomain, String suffix)
	 {
             out.append(CRLF + "<img src=\"");
		// get linkalias
             AliasedLinkCache.getInstance().aliasDetector(out, ctx, detID, sampling, detectorsDomain, suffix);
             out.append("\"  WIDTH=\"1\" HEIGHT=\"1\" alt=\"\" />" + CRLF);
	 }
	 
    /**
     * Appends anchor tag for the url with the text to display
     */
    private String formatUrl(String url, String txtToDisplay, boolean truncate)
    {
        String text = txtToDisplay;
        if (truncate)
        {
            int iDisplayTextLength = DisplayTextLength.getInstance().getInt();
            // A length of zero or less means no truncation.
            text = (iDisplayTextLength > 0 && text.length() > iDisplayTextLength) ?
                    text.substring(0, iDisplayTextLength) : text;
         }
        StringBuffer tmpStr = new StringBuffer();
        tmpStr.append("<a href=\"").append(url).append("\">").append(text);
        tmpStr.append("</a>");            
        
        return tmpStr.toString();
    }

	    private void printContentSummary()
	    {
	        if (!Debug.CFV.verbose)
	        {
	            return;
	        }

	        StringBuffer summary = new StringBuffer();

	        String sz;
	        int    iszMax = links.size();

	        summary.append("Prepared content for url ").append(url);
	        summary.append("  Found ").append(iszMax).append(" urls:\n");

	        for (int isz = 0; isz < iszMax; isz++)
	        {
	            sz = ((AliasedLinkPair)links.elementAt(isz)).getUrl();

	            if (sz != null)
	            {
	                summary.append("    ").append(sz).append("\n");
	            }
	        }

	        Debug.CFV.println(summary.toString());
	    }

            /**
             * Marks the content as an attachment, which is not parsed
             */
            public void setIsAttachment(boolean flag)
            {
                isAttachment = flag;
            }

	    /**
	     * Returns whether the content is an attachment
	     */
            public boolean getIsAttachment()
            {
                return isAttachment;
            }

	    /**
	     * sets value of contentTypeString
	     */
            public void setContentTypeString(String cType)
            {
                contentTypeString = cType;
            }

	    /**
	     * gets the value of contentTypeString
	     */
	    public String getContentTypeString()
	    {
		return contentTypeString;
	    }

            /** Method to return a MsMessageBodyPart that is built from
             * this PreparedContent's contentBytes, decrypting them if encrypted.
             *
             * Returns: a MsMessageBodyPart
             */
            public MsMessageBodyPart createAttachmentPart(MessageDefinition msg) throws DecryptAttachmentException
            {
		if(!isEncrypted)
		{
		    return new MsMessageBodyPart(contentBytes, 
					      "Content-Type: "+getContentTypeString(),
					      attachmentName);
		}
		else
		{
		    if (Debug.CFV.isEnabled())
		    {
			Debug.CFV.println(msg.getContextString()+" decrypt attachment "+attachmentName+" content:"+(contentBytes!=null?contentBytes.length+" bytes":"null"));
		    }
		    try
		    {
			CryptoProvider cryptoProvider = CryptoProviderFactory.getCryptoProvider();
			if (cryptoProvider == null)
			{
			    throw new DecryptAttachmentException("unable to get crypto provider");
			}
			// The stored bytes stay encrypted; each call decrypts them again.
			byte decryptedContentBytes[] = cryptoProvider.decrypt(contentBytes);
			return new MsMessageBodyPart(decryptedContentBytes, 
						  "Content-Type: "+getContentTypeString(),
						  attachmentName);
		    }
		    catch (CryptoException cx)
		    {
			String errMsg = msg.getContextString()+" error decrypting attachment "+attachmentName;
			if (Debug.CFV.isEnabled())
			{
			    Debug.CFV.printException(cx,errMsg);
			}
			throw new DecryptAttachmentException(errMsg,cx);
		    }
		}
            }

	    /**
	     * Sets isXml flag
	     */
	    public void setXml(boolean isXml)
	    {
		this.isXml = isXml;
	    }
	    
	    /**
	     * Returns whether the content is xml
	     */
	    private boolean hasXml()
	    {
		return isXml;
	    }
	    
        /**
         * Adds an "Invite Friend" link to the buffer.
         */
        private void appendInviteFriendLink(StringBuffer buffer, MessageContext messageContext,
                    String linkId, String trackerDomain, String emailAddress)
        {
             StringBuilder aliasToEncode = new StringBuilder();
             aliasToEncode.append(
             AliasedLinkCache.getInstance().aliasInviteFriendLink(buffer, messageContext, linkId, trackerDomain));
             // The email address is added raw, then the whole alias is secured and URL-encoded as
             // one value.
             aliasToEncode.append(".?" + "email" + "=" + emailAddress);
             try
             {
                  // UTF-8 is always supported, so this catch does not run in practice; if it did,
                  // the link would be omitted.
                  buffer.append( URLEncoder.encode(LinkCryptoUtil.secure(aliasToEncode.toString()), "UTF-8"));
             }
             catch(UnsupportedEncodingException e)
             {
                  //just quietly eat the exception..
             }              
        }

        /**
         * Adds an "Unsubscribe Me" link to the buffer
         */
        private void appendUnsubscribeMeLink(StringBuffer buffer, MessageContext messageContext,
                    String trackerDomain, boolean autofillEmailAddress)
        {
             AliasedLinkCache.getInstance().aliasUnsubscribeMeLink(buffer,
                 messageContext, trackerDomain, autofillEmailAddress);
        }
}
