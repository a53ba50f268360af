/*
 * Builds the per-recipient email state for one queued instance. The constructor reads the
 * list-unsubscribe flag. init() then copies the customer address and fax number, sender, subject,
 * encodings, mail farm, signing settings, read-detector sampling and event-queue attachments from
 * the customer and instance rows, and drops both rows. setContent picks which stored message
 * bodies fill contentUrls slots 0 and 1 and puts attachment URLs from slot 2 onward. The calculate
 * methods replace the subject and sender with merge-tag results, and the getters, including the
 * name-keyed getSpecificProperty, expose the final values.
 */
package com.soltedex.connect.server.composer;

import com.solritra.common.lib.Parser;
import com.solritra.common.lib.VArray;
import com.solritra.smtp.protocol.SmtpSendable;
import com.soltedex.connect.common.content.InvalidFieldException;
import com.soltedex.connect.common.content.MergeTag;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.EmailClientRow;
import com.soltedex.connect.common.db.EmailClientTable;
import com.soltedex.connect.common.db.EventQueueAttachmentRow;
import com.soltedex.connect.common.db.EventQueueAttachmentTable;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.LanguageRow;
import com.soltedex.connect.common.db.MailFarmRow;
import com.soltedex.connect.common.db.MessageAttachmentRow;
import com.soltedex.connect.common.db.MessageBodyRow;
import com.soltedex.connect.common.db.MessageRow;
import com.soltedex.connect.common.db.RecvDomainRow;
import com.soltedex.connect.common.db.SenderRow;
import com.soltedex.connect.common.db.TQCustomer;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.cm.ExternalReadDetectorSamplingPercent;
import com.soltedex.connect.common.sysparam.cm.IncludeEmailDetector;
import com.soltedex.connect.common.sysparam.cm.ReadDetectorSamplingPercent;
import com.soltedex.connect.common.sysparam.composer.DomainsNotSupportMPA;
import com.soltedex.connect.common.sysparam.composer.EmailSigningAlgorithm;
import com.soltedex.connect.common.sysparam.composer.EnableSigning;
import com.soltedex.connect.common.sysparam.composer.ReceiverDomainSelector;
import com.soltedex.connect.common.sysparam.composer.SigningKey;
import com.soltedex.connect.common.sysparam.composer.UseDirectDelivery;
import com.soltedex.connect.common.sysparam.receiver.MailReceiverDomainName;
import com.soltedex.connect.common.sysparam.receiver.MailReceiverName;
import com.soltedex.connect.common.sysparam.tracker.ExternalTrackerServerURL;
import com.soltedex.connect.common.sysparam.tracker.ExternalTrackerURLSuffix;
import com.soltedex.connect.server.lib.EmailUrl;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class Email extends MessageProtocol
{
    /**
     * Returns the class-wide value loaded in the static initializer, the same for every instance;
     * setExternalReadDetector treats an empty string as no external tracker.
     */
    public String getExternalTrackerDomain()
    {
        return externalTrackerDomain;
    }

    // Options for processing this content.
    private boolean includeDetector = false;
    /** internal read detector */
    private boolean readDetector = true;
    /**
     * Holds the percentage given to setReadDetector, which turns it into the per-email on/off
     * decision held in readDetector.
     */
    private int readDetectorSamplingPercent = 100;
    /** external read detector */
    private boolean externalReadDetector = false;
    /**
     * Stays 0 when there is no external tracker domain, because setExternalReadDetector returns
     * before storing the percentage.
     */
    private int externalReadDetectorSamplingPercent = 0;

    /**
     * These three mail-farm fields are filled only by init, only when direct delivery is off and
     * the interaction's mail farm has an ID other than 1; otherwise they keep false and null.
     */
    private boolean useMultipleMailFarm = false;
    private String mailFarmName;
    private VArray vHosts;

    /** DMS, aka Direct Delivery.
     * When false, the interaction's mail farm (if not the default one) is used.
     */
    public static boolean isDMS = false; // default - false
    
    /** The customer's email address. */
    private String customerEmailAddress = null;
    
    /** The customer's FAX number. */
	private String faxNumber;

    private String senderName;
    private String senderAddress;
    private String subjectLine;
    /** Subject line, with variables filled in. */
    private String calculatedSubjectLine = null;
    private String trackerDomain;

    /**
     * Flag indicating whether this email carries attachments.
     */
    private boolean hasAttachment = false;

    private boolean hasListUnsubscribeHeader = false;

    /**
     * Copied from the message's language row in init and exposed through the getter without
     * further checks.
     */
    private int headerEncoding = 0;

    private int bodyEncoding = 0;

    // Domains not supporting MPA; customers on these domains get a single body
    public static VArray vdomainsNotSupportMpa = new VArray();

    static
    {
        // Replaces the empty list from the field initializer at class load; domainSupportMpa
        // compares each entry against the end of a lower-cased address.
        vdomainsNotSupportMpa = DomainsNotSupportMPA.getInstance().getArray();
    }
    
    /** DMS
     * <br>Direct delivery switch helps changing 
     *  the behaviour of composer if the contract is 
     *  Direct Mail Service and the traffic is handled 
     *  by a direct SMTP from composer. 
     */
	static 
	{
		// The parameter is registered, then read once here, so every Email created afterwards sees
		// the same isDMS value.
		UseDirectDelivery.getInstance().registerImmutableCached();
		isDMS = UseDirectDelivery.getInstance().getBoolean();	
	}

    // Not null, so an empty value means no external tracker domain.
    private static String externalTrackerDomain = "";

    private static String externalTrackerSuffix = null;

    static 
    {
        // Overwrites the "" from the field initializer with the parameter value, and the value is
        // trimmed only when it is not null.
        externalTrackerDomain = ExternalTrackerServerURL.getInstance().getString();
        ExternalTrackerServerURL.getInstance().registerImmutableCached();
        if (externalTrackerDomain != null)
        {
            externalTrackerDomain = externalTrackerDomain.trim();
        }
        externalTrackerSuffix = ExternalTrackerURLSuffix.getInstance().getString();
    }

    private boolean inviteFriendAllowed = false;

    private boolean unsubscribeMeAllowed = false;

    /**
     * Global switch read once at class load; init clears doSignEmails when this is false, even if
     * the receiver domain and the conversation both ask for signing.
     */
    private static boolean enableSigning = false;

    /**
     * Decided only in init; isSigningEnabled and getSpecificProperty("SigningEnabled") report this
     * value.
     */
    private boolean doSignEmails = false;

    // Signing data
    private String signingKey = "";

    private String selector = "";

    /**
     * For a non-default receiver domain this comes from the domain row; for the default domain it
     * comes from the system parameter, where a value of 0 or less turns signing off.
     */
    private int signingAlg = 0;

    // Referral notes
    private String referralNotes = null;

    /**
     * Becomes true only after calculateSender has accepted an address from the event values.
     */
    private boolean fromAddressChanged = false;

    /**
     * Use a random number generator to pick receiver names
     */
    private static Random random = new Random();

    static
    {
        enableSigning = EnableSigning.getInstance().getBoolean();
    }

    /**
     * Constructor for special messages.
     * 
     * @param tqc
     *            table queue customer record
     * @param iqr
     *            instance queue row
     */
    public Email(TQCustomer tqc, InstanceQueueRow iqr)
    {
        // The base class receives the channel name "Email" together with both rows; init later
        // reads the rows through the tqc and iqr fields.
        super("Email", tqc, iqr);

        hasListUnsubscribeHeader = iqr.getInteraction().getMessage()
                .hasListUnsubscribeHeader();
    }

    /**
     * Fills out the email specific member fields.
     */
    public void init()
    {    	
    	// /// EXITS the method early
    	// /// Because not found.
        if (tqc == null)
        {
            // Leaves every field at its declared default, so for example readDetector stays true,
            // and super.init() is not run either.
            return;
        }
        // Read before super.init() so that the value is already set while the base class
        // initializes.
        referralNotes = tqc.getReferralNotes();

        super.init();

        this.setCustomerEmailAddress(tqc.getActiveEmailAddress());
        this.setCustomerFaxNumber(tqc.getFaxNumber());

        ConversationRow cRow = iqr.getInteraction().getCampaign()
                .getConversation();

        // With direct delivery on, the mail-farm fields are never set and isMultipleMailFarm stays
        // false.
        if (!isDMS)
        {
	        // Multiple MailFarm support.
	        MailFarmRow mfRow = iqr.getInteraction().getMailFarm();
	
	        // A mail farm with ID 1 is handled like having no mail farm row at all.
	        if (mfRow != null && mfRow.getID() != 1)
	        {
	            useMultipleMailFarm = true;
	            mailFarmName = mfRow.getName();
	            vHosts = mfRow.getServerList();
	        }
        }// DMS

        boolean convSignEmails = cRow.isSignEmails();

        RecvDomainRow recvDomainRow = cRow.getReceiverDomainRow();

        String recvDomainInfo = "";
        // A named receiver domain needs only a non-empty private key on its row; the algorithm and
        // selector are then copied from that row without further checks.
        if (recvDomainRow != null && !recvDomainRow.getName().equals("Default"))
        {
            recvDomainInfo += "Receiver Domain: " + recvDomainRow.getName();
            signingKey = recvDomainRow.getPrivateKey();
            // The key alone decides here, while the conversation flag decides whether signing is
            // actually switched on or only logged as disabled.
            if (signingKey != null && signingKey.length() > 0)
            {
                if (convSignEmails)
                {
                    doSignEmails = true;
                    signingAlg = recvDomainRow.getSigningAlg();
                    selector = recvDomainRow.getSelector();
                    recvDomainInfo += " ;signingAlg=" + signingAlg + " ;selector = "
                            + selector;
                } else
                {
                    recvDomainInfo += "; signing for conversation "
                            + cRow.getName() + " is disabled";
                }
            } else
            {
                recvDomainInfo += "; signing is disabled for this domain";
            }
            // The receiver domain name given to the message context is always set, whether or not
            // signing is enabled.
            messageContext.setReceiverDomain(recvDomainRow.getName());
        } else
        {
            // The default domain takes its key, selector and algorithm from system parameters. All
            // three must be usable, e.g. a key and selector with algorithm 0 still leave signing
            // off.
            recvDomainInfo += "Receiver Domain: Default";
            messageContext.setReceiverDomain(MailReceiverDomainName
                    .getInstance().getString());
            signingKey = SigningKey.getInstance().getString();
            selector = ReceiverDomainSelector.getInstance().getString();
            signingAlg = EmailSigningAlgorithm.getInstance().getInt();
            if (signingKey.length() > 0 && selector.length() > 0
                    && signingAlg > 0)
            {
                if (convSignEmails)
                {
                    doSignEmails = true;
                    recvDomainInfo += " ;signingAlg=" + signingAlg
                            + " ;selector = " + selector;
                } else
                {
                    recvDomainInfo += "; signing for conversation "
                            + cRow.getName() + " is disabled";
                }
            } else
            {
                recvDomainInfo += "; signing is disabled for default domain";
            }
        }
        Debug.CMV.println("Receiver domain info: " + recvDomainInfo);

        // Checked last so that the global switch can override the decision made from the domain
        // and the conversation.
        if (doSignEmails && !enableSigning)
        {
            Debug.CM.println("Not signing outgoing emails because "
                    + "the system parameter \"EnableSinging\" is set to false");
            doSignEmails = false;
        }

        // Must run before iqr is cleared at the end of init, because getRandomReceiverName reads
        // the message through iqr.
        messageContext.setReceiverName(getRandomReceiverName());
        trackerDomain = cRow.getTrackerDomain();

        // The referral notes will override the email params
        // from MessageRow
        if (referralNotes == null)
        {
            referralNotes = tqc.getReferralNotes();
        }

        MessageRow messageRow = iqr.getMessage();

        // If message is set to requiring encrypted transport then add some
        // flair to the email.
        if(messageRow.requiresTransportEncryption()) {
        	encryption = SmtpSendable.Encryption.TLS;
        }

        sendModeOverride  = messageRow.getSendModeOverride();

        // Override the params
        SenderRow senderRow = messageRow.getSender();
        setSenderName(senderRow.getName());
        // A referral forwards the message, so a subject "Offer" becomes "FW: Offer"; the prefix
        // stays in front when calculateSubjectLine later fills the merge tags.
        if (referralNotes != null)
        {
            setSubjectLine("FW: " + messageRow.getSubject());
        } else
        {
            setSubjectLine(messageRow.getSubject());
        }

        LanguageRow languageRow = messageRow.getLanguage();
        setHeaderEncoding(languageRow.getHeaderEncoding());
        setBodyEncoding(languageRow.getBodyEncoding());
        
        // Staging instances force 100 percent, so test sends always carry both detectors; other
        // instances use the sampling parameters.
        setReadDetector(iqr.isStaging()? 100 : ReadDetectorSamplingPercent.getInstance().getInt());
        setExternalReadDetector(iqr.isStaging()? 100 : ExternalReadDetectorSamplingPercent.getInstance().getInt());
        setInviteFriendAllowed(iqr);
        setUnsubscribeMeAllowed(iqr);

        // An event queue ID of 0 means there is no event, so there are no event attachments to
        // load.
        if (messageContext.getEventQueueId() != 0)
        {
            VArray attachments = EventQueueAttachmentTable.getInstance()
                    .getAttachmentsByEventQueueId(
                            messageContext.getEventQueueId());
            for (int i = 0; i < attachments.size(); i++)
            {
                EventQueueAttachmentRow attachment = (EventQueueAttachmentRow) attachments
                        .elementAt(i);
                // Attachments with a URL are appended to contentUrls without setting
                // hasAttachment; binary ones go into binaryAttachments and do set it.
                if (attachment.getContentUrl() != null
                        && attachment.getContentUrl().length() > 0)
                {
                    EmailUrl emailUrl = new EmailUrl();
                    emailUrl.setAttachmentName(attachment.getAttachmentName());
                    emailUrl.setAttachment(attachment.getContentUrl().trim());
                    contentUrls.add(emailUrl);
                } else if (attachment.getAttachmentContent() != null)
                {
                    binaryAttachments.add(new BinaryAttachment(attachment
                            .getContentType(), attachment.getAttachmentName(),
                            attachment.getFilename(), attachment
                                    .getAttachmentContent(), attachment
                                    .isEncrypted()));
                    setHasAttachment(true);
                } else
                {
                    // Only logs through the assertion helper; the attachment is skipped and the
                    // loop goes on.
                    Debug.kcassert(false,
                            "Attachment should have either binary or URL content.");
                }
            }
        }

        // After this the customer and instance rows are no longer available, so any later use of
        // tqc or iqr in this object would dereference null.
        tqc = null; // no longer need
        iqr = null; // no longer need

        Debug.CMV.println("Email: " + this.toString());
    }

    public String getCustomerFaxNumber()
    {
		return faxNumber;
	}
    
    public void setCustomerFaxNumber(String fn)
    {
		faxNumber = fn;
	}
    
    public String getTrackerDomain()
    {
        return trackerDomain;
    }

    /**
     * Filled only by init from event-queue attachments; callers get a read-only view of it through
     * the getter.
     */
    private List<BinaryAttachment> binaryAttachments = new ArrayList<BinaryAttachment>();

    public List<BinaryAttachment> getBinaryAttachments()
    {
        // Return an immutable view of the binary attachments.
        return Collections.unmodifiableList(binaryAttachments);
    }

    /** Calculate the value of {@link #subjectLine}. */
    public void calculateSubjectLine() throws InvalidFieldException
    {
        // Stores the result separately so that getSubjectLine returns the filled-in subject from
        // then on while the raw template stays in subjectLine.
        calculatedSubjectLine = MergeTag.calculateRawData(subjectLine, this
                .getValues(), this.getMacros());
    }

    // No setter for sender
    private String calculatedSenderName = null;

    /**
     * Resolves the sender name template, then for event-driven sends takes the From address from
     * the event value evnt:FromEmailAddress. The address check is loose: it requires an '@' that
     * comes before the last '.'.
     */
    public void calculateSender() throws InvalidFieldException
    {
        calculatedSenderName = MergeTag.calculateRawData(senderName, this
                .getValues(), this.getMacros());

        if (this.getValues() != null && messageContext.getEventQueueId() != 0)
        {
            senderAddress = (String) (this.getValues().get("evnt:FromEmailAddress"));

            if (senderAddress != null)
            {
                int index1 = senderAddress.indexOf('@');
                int index2 = senderAddress.lastIndexOf('.');

                if (index1 == -1 || index2 == -1 || index1 > index2)
                {
                    String errorMsg = MessageFormat.format(
                            "Email address is not valid: {0}", new Object[]
                            { senderAddress });
                    throw new InvalidFieldException(errorMsg);
                }

                // A missing event value leaves senderAddress and this flag as they were, so
                // getFromAddress falls back to the message context.
                fromAddressChanged = true;
            }
        }
    }

    public String getSubjectLine()
    {
        // Before calculateSubjectLine has run this returns the raw template, which may still hold
        // merge tags.
        if (calculatedSubjectLine != null)
        {
            return calculatedSubjectLine;
        }
        return subjectLine;
    }

    protected void setSubjectLine(String s)
    {
        subjectLine = s;
    }

    /**
     * Return the domain for the primary customer email address, that is,
     * everything from the '@' on. Returns the empty string if no domain is
     * specified, or if no email address is supplied
     */
    public String getCustomerEmailDomain()
    {
        if (customerEmailAddress == null)
        {
            return "";
        }
        int index = customerEmailAddress.indexOf("@");
        if (index > -1)
        {
            return customerEmailAddress.substring(index);
        } else
        {
            return "";
        }
    }

    public String getCustomerEmailAddress()
    {
        return customerEmailAddress;
    }

    private void setCustomerEmailAddress(String s)
    {
        customerEmailAddress = s;
    }

    public String getSenderName()
    {
        if (calculatedSenderName != null)
        {
            return calculatedSenderName;
        }
        return senderName;
    }

    private void setSenderName(String s)
    {
        senderName = s;
    }

    public String getRandomReceiverName()
    {
        // The message's own receiver names take precedence; the semicolon-separated system
        // parameter is used only when the message has none.
        VArray receiverNames = iqr.getMessage().getReceiverAsVArray();
        if (receiverNames == null || receiverNames.size() == 0) //pick ReceiverName from system parameter list
        {
            receiverNames = Parser.getTokenList(MailReceiverName
                    .getInstance().getString(), ';');
            Debug.CM
                    .println("Using Receiver name from system parameter for email: "
                            + this.toString());
        }
        Debug.kcassert(receiverNames.size() != 0,
                "Receiver name not available");
        // With "A;B;C" the list has 3 names and random.nextInt(3) picks index 0, 1 or 2; a single
        // name skips the random draw.
        return receiverNames.size() == 1 ? (String) receiverNames.elementAt(0)
                : (String) receiverNames.elementAt(random.nextInt(receiverNames
                        .size()));
    }

    public boolean useDetector()
    {
        // Fax messages never get a detector, whatever the flag says; the flag itself is set only
        // by setContent.
        return includeDetector && !isFaxMessage();
    }

    /**
     * Turn the detector on or off.
     */
    private void setIncludeDetector(boolean flag)
    {
        includeDetector = flag;
    }

    public boolean useReadDetector()
    {
        return readDetector && !isFaxMessage();
    }

    public int getReadDetectorSamplingPercent()
    {
        return readDetectorSamplingPercent;
    }

    /**
     * Change the type of detection for outgoing email.
     */
    private void setReadDetector(int flag)
    {
    	// 0 and 100 are fixed answers. Any other value is a per-email random draw: at 25,
    	// Math.random() gives a value in [0,1) and the detector is on when it is at most 0.25, so
    	// for about a quarter of emails.
    	readDetectorSamplingPercent = flag;
    	
    	switch(readDetectorSamplingPercent)
    	{
    		case 0:
    			readDetector = false;
    			break;
    			
    		case 100:
    			readDetector = true;
    			break;
    		
    		default:
    			double rand = Math.random();
    			if(rand <= (double)readDetectorSamplingPercent/100)
    			{
    				readDetector = true;
    			}
    			else
    			{
    				readDetector = false;
    			}
    			break;
    	}
    }

    public boolean useExternalReadDetector()
    {
        return externalReadDetector && !isFaxMessage();
    }

    public int getExternalReadDetectorSamplingPercent()
    {
        return externalReadDetectorSamplingPercent;
    }
    
	/**
	 * Name-based access for code that only holds the base type; names match case-insensitively,
	 * booleans and ints come back boxed, and unknown names return null.
	 */
	public Object getSpecificProperty(String propertyName)
	{
		if ("SigningEnabled".equalsIgnoreCase(propertyName)) {
			return isSigningEnabled();
		} else if ("EmailSigningAlg".equalsIgnoreCase(propertyName)) {
			return getEmailSigningAlg();
		} else if ("SigningKey".equalsIgnoreCase(propertyName)) {
			return getSigningKey();
		} else if ("FromAddress".equalsIgnoreCase(propertyName)) {
			return getFromAddress();
		} else if ("binaryAttachments".equalsIgnoreCase(propertyName)) {
			return getBinaryAttachments();
		} else if ("hasAttachment".equalsIgnoreCase(propertyName)) {
			return hasAttachment();
		} else if ("attachmentsUrls".equalsIgnoreCase(propertyName)) {
			return getAttachmentsUrls();
		} else if ("customerEmailAddress".equalsIgnoreCase(propertyName)) {
			return getCustomerEmailAddress();
		} else if ("isMultipleMailFarm".equalsIgnoreCase(propertyName)) {
			return isMultipleMailFarm();
		} else if ("mailFarmName".equalsIgnoreCase(propertyName)) {
			return getMailFarmName();
		} else if ("mailFarmServers".equalsIgnoreCase(propertyName)) {
			return getMailFarmServers();
		} else if ("faxNumber".equalsIgnoreCase(propertyName)) {
			return getCustomerFaxNumber();
		} else {
			return null;
		}
	}

	/**
	 * Only "subjectLine" is handled and any other name is ignored; a null value would throw
	 * NullPointerException from toString().
	 */
	public void setSpecificProperty(String propertyName, Object propertyValue)
	{
		if ("subjectLine".equalsIgnoreCase(propertyName)) {
			setSubjectLine(propertyValue.toString());
			return;
		}
	}

	/**
	 * Lets callers trigger the merge-tag calculation by name; unknown names do nothing and raise
	 * no error.
	 */
	public void calculateSpecificProperty(String propertyName) throws InvalidFieldException
	{
		if ("subjectLine".equalsIgnoreCase(propertyName)) {
			calculateSubjectLine();
			return;
		} else if ("sender".equalsIgnoreCase(propertyName)) {
			calculateSender();
			return;
		}
	}

    /**
     * Change the type of detection for outgoing email.
     */
    private void setExternalReadDetector(int flag)
    {
        // Without an external tracker domain the detector is forced off and the percentage field
        // keeps its old value.
        if ("".equals(getExternalTrackerDomain()))
        {
            externalReadDetector = false;
            return;
        }
        externalReadDetectorSamplingPercent = flag;
    	switch(externalReadDetectorSamplingPercent)
    	{
    		case 0:
	    		externalReadDetector = false;
	    		break;
	    		
	    	case 100:
	    		externalReadDetector = true;
    			break;
    		
    		default:
    			double rand = Math.random();
    			if(rand <= (double)externalReadDetectorSamplingPercent/100)
    			{
    				externalReadDetector = true;
    			}
    			else
    			{
    				externalReadDetector = false;
    			}
    			break;
    	}
    }

    /** Setup the URLs depending on type of message sent. */
    protected void setContent(TQCustomer tqc, MessageRow message)
    {
        // Chooses the bodies in three passes. First primary bodies by client and domain, then a
        // second pass when the message has more than one body in total, then the referral body.
        // Later passes overwrite slot 0, so the referral body wins. Message attachments are placed
        // last.
        setCompanyId(message.getCampaign().getCompanyID());

        // Email content formats.
        VArray bodies = message.getPrimaryBodies(true);

        // Expects one or two primary bodies, which fill slots 0 and 1; the slot accesses below
        // assume contentUrls already holds those entries.
        Debug.kcassert(bodies.size() != 0 && bodies.size() <= 2);

        Debug.CMV.println("customer email client id is: "
                + getCustomerEmailClientId());

        // With one primary body the client's own body is used when it exists, otherwise that
        // single body; the detector is switched off in both cases.
        if (bodies.size() == 1)
        {
            // if there is only mimeType=0, then display it irrespective
            // of customer client setting. If non zero mimeType, then try
            // to deliver (for mms,txt,html mime type)
            MessageBodyRow body = message.getBody(getCustomerEmailClientId(),
                    true);
            if (body == null)
            {
                // Only mime type = 0 exists.
                contentUrls.get(0).setBody(
                        (MessageBodyRow) bodies.firstElement());
            } else
            {
                contentUrls.get(0).setBody(body);
            }
            setIncludeDetector(false);
        } else // If both exist, send both - simplicity and flexibility.
        {
            String domain = getCustomerEmailAddress();
            // Outgoing MIME Bodies
            if (getCustomerEmailClientId() == 2L)
            {
                if (domainSupportMpa(domain))
                {
                    contentUrls.get(0).setBody(
                            (MessageBodyRow) bodies.elementAt(0)); // html
                    contentUrls.get(1).setBody(
                            (MessageBodyRow) bodies.elementAt(1)); // text
                } else
                {
                    MessageBodyRow body = message.getBody(
                            getCustomerEmailClientId(), true);
                    contentUrls.get(0).setBody(body);
                }
            }
            else if(getCustomerEmailClientId() == 3L){
            	
            	// If no body exists for this client ID, the body for client ID 1 is used instead,
            	// and slot 1 stays empty.
            	MessageBodyRow body = 
            		message.getBody(getCustomerEmailClientId(), true);
            	
            	if(body != null)
            	{
            		contentUrls.get(0).setBody(body);
            	}
            	else
            	{
            		// backwards compatibility
            		body = message.getBody(1L, true);
            		contentUrls.get(0).setBody(body);
            	}
            }
            else
            {
                MessageBodyRow body = message.getBody(
                        getCustomerEmailClientId(), true);
                // When the client has its own body, only that body is sent, in slot 0.
                if (body != null)
                {
                    contentUrls.get(0).setBody(body);
                } else
                {
                    // Customer is not preference-listed.
                    EmailClientRow emailClient = (EmailClientRow) EmailClientTable
                            .getInstance().getRow(getCustomerEmailClientId(),
                                    true);

                    // A known client that lacks MPA support, or a domain without
                    // MPA support, gets a single body matching the client.
                    if (emailClient != null
                            && (!emailClient.isMpaSupported()
                            || !domainSupportMpa(domain)))
                    {
                        // A body with the client's content type is used; if none exists, the first
                        // primary body is used instead.
                        body = message.getBodyByContent(emailClient
                                .getContentType(), true);
                        if (body != null)
                        {
                            contentUrls.get(0).setBody(body);
                        } else
                        {
                            // Fall back to the first primary body.
                            contentUrls.get(0).setBody(
                                    (MessageBodyRow) bodies.elementAt(0));
                        }
                    } else
                    {
                        contentUrls.get(0).setBody(
                                (MessageBodyRow) bodies.elementAt(0)); // html
                        contentUrls.get(1).setBody(
                                (MessageBodyRow) bodies.elementAt(1)); // text
                        // Only client ID 0, which receives both bodies here, takes the
                        // IncludeEmailDetector parameter; every other path leaves the detector
                        // flag unchanged or off.
                        if (getCustomerEmailClientId() == 0L)
                        {
                            setIncludeDetector(IncludeEmailDetector
                                    .getInstance().getBoolean());
                        }
                    }
                }
            }
        }
        
        // Uses all bodies, not only the primary ones, so this pass can override the choice above
        // even when there was one primary body.
        if(message.getBodies(true).size() > 1)
        {
            EmailClientRow emailClient = (EmailClientRow) EmailClientTable
            .getInstance().getRow(getCustomerEmailClientId(),
                    true);
        	// Matches either the client ID 4 itself or a known client whose content type is 4.
        	if(getCustomerEmailClientId() == 4L || 
        			(emailClient != null && emailClient.getContentType() == 4L))
        	{
        		MessageBodyRow body = message.getBody(4L, true);
        		if (body != null)
        		{
        			contentUrls.get(0).setBody(body);
        		}
        		else if(bodies.size() > 1)
        		{
        			/** SMS is waiting for the URL and not the content */
        			setSMSContentURL(message);
        		}
        		else
        		{
        			contentUrls.get(0).setBody((MessageBodyRow)bodies.elementAt(0));
        		}
        		// All three detector flags are forced off after the sampling made in init, so no
        		// detector goes out on this path.
        		setIncludeDetector(false);
        		readDetector = false;
        		externalReadDetector = false;
        	}
        }

        if (referralNotes != null)
        {
            setReferralContentURL(message);
            Debug.MSV.println("Sending referral Content");
        }

        // Locks the shared message row while its attachment list is read, so that other threads
        // synchronizing on the same row do not run alongside this loop.
        synchronized (message)
        {
            List<MessageAttachmentRow> maRows = message.getAttachments();

            for (int i = 0; i < maRows.size(); i++)
            {
                MessageAttachmentRow row = maRows.get(i);
                String url = row.getContentURL();

                // Rows without a URL are skipped, and for client ID 4 no message attachment is
                // added at all.
                if (url != null && !url.equals("")
                		/** SMS is waiting for the URL and not the content */
                        && getCustomerEmailClientId() != 4L)
                {
                    // Slots 0 and 1 are reserved for bodies, so attachment row i goes to slot i+2.
                    // For example, with 2 entries and i = 0, one empty EmailUrl is added to make
                    // slot 2.
                    while (contentUrls.size() <= (i + 2))
                    {
                        EmailUrl newUrl = new EmailUrl();
                        contentUrls.add(newUrl);
                    }

                    contentUrls.get(i + 2).setContentCharset(
                            getContentCharset());

                    contentUrls.get(i + 2).setAttachmentName(
                            row.getAttachmentName());

                    contentUrls.get(i + 2).setAttachment(url.trim());

                    contentUrls.get(i + 2).setAttachmentID(row.getID());

                    setHasAttachment(true);
                }
            }
            // The event queue is checked only when no message attachment was added, so event URL
            // attachments also mark the email as having attachments.
            if (!hasAttachment())
            {
                // Check if Event Queue has attachments
                if (EventQueueAttachmentTable.getInstance()
                        .getAttachmentUrlsByEventQueueId(
                                messageContext.getEventQueueId()).size() > 0)
                {
                    setHasAttachment(true);
                }
            }
        }
    }
    
    /**
     * Use the referral body, if the message has one, as the primary content.
     */
    private void setReferralContentURL(MessageRow message)
    {
    	MessageBodyRow body = null;
    	// Body ID 5 replaces slot 0 only when it exists; otherwise the content chosen earlier
    	// stays.
    	body = message.getBody(5L, true);
    	if (body != null) {
    		contentUrls.get(0).setBody(body);
    	}
    }

    /**
     * @return The from address. If a sender address was calculated from the
     *         event values, return that. If not, return the default from address.
     */
    public String getFromAddress()
    {
        return this.getFromAddress(false);
    }

    public String getFromAddress(boolean getOriginalFromAddr)
    {
    	// true bypasses the event-supplied sender and returns the message context's address.
    	if(getOriginalFromAddr)
    	{
    		return getMessageContext().getFromAddress();
    	}    	
    	
        // A blank sender address such as "  " counts as absent, so the context address is
        // returned.
        String fromAddress = 
        	( (senderAddress != null)&&(!senderAddress.trim().equals(""))) 
        	? senderAddress : null;
        	
        return (fromAddress != null) ? fromAddress :
            getMessageContext().getFromAddress();
    }

    public String getFromAddressWithoutTrackID()
    {
        // Same fallback as getFromAddress, but the context's address without the tracking ID is
        // used as the default.
        String fromAddress = 
        	( (senderAddress != null)&&(senderAddress.trim().equals("")) )
        	? null : senderAddress;
        	
        return (fromAddress != null) ? fromAddress :
            getMessageContext().getFromAddressWithoutTrackID();
    }
    
    /**
     * Function to check if a domain could technically support MPA or not.
     * Function would check against a stored list to determine if a domain
     * supports MPA or not.
     */
    private boolean domainSupportMpa(String domainName)
    {
        // An empty or null address counts as supporting MPA, so both bodies can be sent.
        if (domainName == null || domainName.length() == 0)
        {
            return true;
        }
        domainName = domainName.toLowerCase();

        // Walks the list from the end; the first suffix match returns false.
        for (int i = vdomainsNotSupportMpa.size(); i-- > 0;)
        {
            String dom = (String) vdomainsNotSupportMpa.elementAt(i);
            if (domainName.endsWith(dom))
            {
                return false;
            }
        }
        return true;
    }

    public String toString()
    {
        // Builds the log line printed by init, with the message context, execution attempt, body
        // slots, attachment slots, receiver name and signing flag.
        StringBuffer sb = new StringBuffer("Email: ");
        sb.append(getMessageContext()).append("; ea=").append(
                getExecutionAttempt());
        sb.append("; url1 = ").append(
                contentUrls.get(0) != null ? contentUrls.get(0) : "none");
        sb.append("; url2 = ").append(
                contentUrls.get(1) != null ? contentUrls.get(1) : "none");
        for (int i = 2; i < contentUrls.size(); i++)
        {
            sb.append("; Attachment url = ").append(
                    contentUrls.get(i) != null ? contentUrls.get(i) : "none");
        }
        sb.append("; Receiver Name = ").append(
                getMessageContext().getReceiverName());
        sb.append("; Sign Emails = ").append(isSigningEnabled());
        return sb.toString();
    }

    public void setHasAttachment(boolean flag)
    {
        hasAttachment = flag;
    }

    /**
     * @return All the attachment URLs, each followed by ';'.
     */
    public String getAttachmentsUrls()
    {
        // Only slots from index 2 are used, so body URLs are never included; e.g. two attachments
        // give "u1;u2;" with a trailing ';'.
        StringBuffer sb = new StringBuffer();
        for (int i = 2; i < contentUrls.size(); i++)
        {
            if (contentUrls.get(i) != null)
            {
                sb.append(contentUrls.get(i).getUrl()).append(';');
            }
        }
        return sb.toString();
    }

    public boolean hasAttachment()
    {
        return hasAttachment;
    }

    public boolean isMultipleMailFarm()
    {
        return useMultipleMailFarm;
    }

    public String getMailFarmName()
    {
        return mailFarmName;
    }

    public VArray getMailFarmServers()
    {
        return vHosts;
    }

    /** Set value of header encoding */
    public void setHeaderEncoding(int encoding)
    {
        headerEncoding = encoding;
    }

    /** Get value of header encoding */
    public int getHeaderEncoding()
    {
        return headerEncoding;
    }

    /** Set value of body encoding */
    public void setBodyEncoding(int encoding)
    {
        bodyEncoding = encoding;
    }

    /** Get value of body encoding */
    public int getBodyEncoding()
    {
        return bodyEncoding;
    }

    public boolean isSigningEnabled()
    {
        return doSignEmails;
    }

    public String getSigningKey()
    {
        return signingKey;
    }

    public int getEmailSigningAlg()
    {
        return signingAlg;
    }

    public String getDomainSelector()
    {
        return selector;
    }

    public boolean isInviteFriendAllowed()
    {
        return inviteFriendAllowed;
    }

    private void setInviteFriendAllowed(InstanceQueueRow iqr)
    {
        // Only turns the flag on; it is never reset to false, so the flag stays false for
        // interaction type 3 or other campaign types.
        int messageType = iqr.getInteraction().getType();
        int campaignType = iqr.getInteraction().getCampaign().getType();

        // Invite a friend link is allowed for interactions of type other
        // than 3 in campaigns of type 1, 2 or 3
        if ((messageType != 3)
                && ((campaignType == CampaignRow.STANDARD_CAMPAIGN)
                        || (campaignType == CampaignRow.PERIODIC_CAMPAIGN) || (campaignType == CampaignRow.EVENT_CAMPAIGN)))
        {
            inviteFriendAllowed = true;
        }
    }

    public boolean isUnsubscribeMeAllowed()
    {
        return unsubscribeMeAllowed;
    }

    private void setUnsubscribeMeAllowed(InstanceQueueRow iqr)
    {
        // Unlike the invite flag, the interaction type plays no part here; only the campaign type
        // counts.
        int campaignType = iqr.getInteraction().getCampaign().getType();

        // Unsubscribe me link is allowed for campaigns of type 1, 2 or 3
        if ((campaignType == CampaignRow.STANDARD_CAMPAIGN)
                || (campaignType == CampaignRow.PERIODIC_CAMPAIGN) || (campaignType == CampaignRow.EVENT_CAMPAIGN))
        {
            unsubscribeMeAllowed = true;
        }
    }

    public String getReferralNotes()
    {
        return this.referralNotes;
    }

    public boolean hasFromAddressChanged()
    {
        return fromAddressChanged;
    }

    public String getExternalTrackerSuffix()
    {
        return externalTrackerSuffix;
    }

    /**
     * Gets the number of binary attachments.
     */
    public int getBinaryAttachmentCount()
    {
        return binaryAttachments.size();
    }

    /**
     * Test whether or not the email content is valid.
     * @return True if the email content contains data which is needed for sending the email.
     */
    public boolean isValid() {
    	// Only the customer address decides validity; a null or whitespace-only address means the
    	// email cannot be sent.
    	if(getCustomerEmailAddress() != null && !getCustomerEmailAddress().trim().equals("")) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Field to indicate if the channel instance requires encryption.
     */
    private SmtpSendable.Encryption encryption = SmtpSendable.Encryption.NONE;
    
	public SmtpSendable.Encryption getEncryption() {
    	return encryption;
    }
    
    public void setEncryption(SmtpSendable.Encryption enc) {
    	// SSL is rejected with IllegalArgumentException; init sets TLS directly on the field when
    	// the message requires transport encryption.
    	if(enc == SmtpSendable.Encryption.SSL) {
    		throw new IllegalArgumentException("SSL encryption not supported at this time");
    	}
    	encryption = enc;
    }

    public boolean hasListUnsubscribeHeader()
    {
        return hasListUnsubscribeHeader;
    }
    
    public void setListUnsubscribeHeader(boolean hasListUnsubscribeHeader) {
		this.hasListUnsubscribeHeader = hasListUnsubscribeHeader;
	}
    
    /**
     * Copied from the message row in init and otherwise changed only by the setter.
     */
    private long sendModeOverride;

	public long getSendModeOverride()
	{
		return sendModeOverride;
	}

	public void setSendModeOverride(long sendModeOverride)
	{
		this.sendModeOverride = sendModeOverride;
	}
}
