/*
 * Represents a received message as a MIME message plus the state that reply handling reads and
 * writes on it: archive, forward and redirect flags, handle code and type, handler id, reply date,
 * delivery status notification results and the regex match. Mail messages built from SMTP or
 * javax.mail get their MessageContext parsed from the first envelope recipient, while SMPP
 * messages get an unparsed context. getFieldToMatch picks the body, the subject or a header by
 * name for matching, and getMatchedString reports what matched.
 */
package com.soltedex.connect.server.receiver;

import com.solritra.common.receiver.IReplyHandlerMatchInfo;
import com.solritra.common.regexp.MatchResult;
import com.solritra.smtp.protocol.SmtpMessage;
import com.solritra.smtp.receiver.ISMTPReceivedMessage;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.MessageContext;
import com.soltedex.connect.common.mime.KcMimeBodyPart;
import com.soltedex.connect.common.mime.KcMimeException;
import com.soltedex.connect.common.mime.KcMimeMessage;
import ie.omk.smpp.message.SMPPRequest;

import java.io.IOException;

import javax.mail.Message;
import javax.mail.MessagingException;

public
class ReceiverMessage
    extends KcMimeMessage
    implements ReceiverMsgInterface, ISMTPReceivedMessage,
    IReplyHandlerMatchInfo
{
    /**
     * Kept fixed so serialized instances stay readable while the field layout stays compatible.
     */
    static final long serialVersionUID = 8785037457652470100L;
    private MessageContext context = null;
    private int handleCode = 1;
    private boolean isArchived = false;
    private boolean isForwarded = false;
    private boolean isRedirectable = true;
    private long dateReplied = 0;
    private boolean dsnActionFailed = false;
    private boolean dsnPermanentFailure = false;
    private String dsnKeyMatch = null;
    /**
     * Transient, so it is not serialized and reads back as null; getMatchedString then returns
     * null unless the DSN failure flag is set.
     */
    private transient MatchResult matchResult;
    private String bouncedError = null;
    private boolean archiveSuccess = true;
    private long handlerID = 0;
    private long handleType = 0;

    /**
     * Also transient, so it reads back as false after deserialization.
     */
    transient boolean custAlreadyUnsubscribed = false;


    ReceiverMessage(SmtpMessage rawMessage)
    {
	super(rawMessage);
        // The first envelope recipient is required; an empty recipient array throws here before
        // any context exists.
        String to = getEnvelopeRecipients()[0];

        Debug.kcassert(to != null);

        // The message context is parsed from the envelope recipient.
        context = new MessageContext();

	// The context id getters below read their values from the context filled here.
	context.parseContextFromString(to);
    }

    ReceiverMessage(Message rawMessage) throws IOException, MessagingException
    {
	super(rawMessage);
        String to = getEnvelopeRecipients()[0];

        Debug.kcassert(to != null);

        // The message context is parsed from the envelope recipient.
        context = new MessageContext();

	context.parseContextFromString(to);
    }

    /**
     *
     * this is constructor used for SMPP messages.
     *
     **/
    ReceiverMessage(SMPPRequest smppRequest)
    {
	super(smppRequest);
        String to = getEnvelopeRecipients()[0];

        Debug.kcassert(to != null);

        // Unlike the mail constructors, this one does not parse the context, so its ids are
        // whatever a new MessageContext holds.
        context = new MessageContext();
    }



    public MatchResult getMatchResult()
    {
	return matchResult;
    }

    public void setMatchResult(MatchResult mr)
    {
	this.matchResult = mr;
    }

    public void setDSNKeyMatch(String keyWord)
    {
	dsnKeyMatch = keyWord;
    }

    public String getDSNKeyMatch()
    {
	return dsnKeyMatch;
    }

    /**
     * With the DSN failure flag set, the stored DSN keyword wins over any regex match; otherwise
     * group 0, the whole matched text, is returned, or null if no match was stored.
     */
    public String getMatchedString()
    {
	if (dsnActionFailed)
	{
	    return getDSNKeyMatch();
	}
	else
	{
	    return (matchResult == null) ? null : matchResult.group(0);
	}
    }


    //
    // This method sets the values for handleCode
    //
    public void setHandleCode(int handleCode)
    {
	this.handleCode = handleCode;
    }

    //
    // This method returns the value of handleCode
    //
    public int getHandleCode()
    {
	return handleCode;
    }


    public void setArchived(boolean b)
    {
	isArchived = b;
    }

    public boolean getArchived()
    {
	return isArchived;
    }

    public void setForwarded(boolean b)
    {
	isForwarded = b;
    }

    public boolean getForwarded()
    {
	return isForwarded;
    }

    public void setRedirectable(boolean rd)
    {
	this.isRedirectable = rd;
    }

    public boolean getRedirectable()
    {
	return isRedirectable;
    }

    public long getDateReplied()
    {
	return this.dateReplied;
    }

    public void setDateReplied(long dateReplied)
    {
	this.dateReplied = dateReplied;
    }

    public long getHandlerID()
    {
        return handlerID;
    }

    public void setHandlerID(long handlerID)
    {
        this.handlerID = handlerID;
    }

    public long getHandleType()
    {
        return handleType;
    }

    public void setHandleType(long handleType)
    {
        this.handleType = handleType;
    }

    public boolean isArchiveSuccess()
    {
        return(archiveSuccess);
    }

    public void setArchiveSuccess(boolean archiveSuccess)
    {
        this.archiveSuccess = archiveSuccess;
    }



    public long getContextInstanceID()
    {
        // Returns 0 in place of an id when there is no context.
        if (context == null)
        {
            return 0;
        }
        return context.getInstanceId();

    }

    public long getContextCustomerID()
    {
        if (context == null)
        {
            return 0;
        }
        return context.getCustomerId();
    }

    public long getContextEventQueueID()
    {
        if (context == null)
        {
            return 0;
        }
        return context.getEventQueueId();
    }

    public MessageContext getContext()
    {
        return this.context;
    }

    ////////////////////////////////////////////////////////////////////////////////
    /// Returns the value of the named header field.
    ////////////////////////////////////////////////////////////////////////////////  
    public String getHeaderFieldValue(String fieldName)
    {

        return super.getHeaderFieldValue(fieldName);
    }



    //
    // Returns the body, the subject or the named header to match against.
    //
    public String getFieldToMatch(String fieldName)
    {
        // Names are compared ignoring case, so Body or BODY selects the first text body part and
        // Subject selects the subject; any other name is looked up as a header.
        if (fieldName.equalsIgnoreCase("body"))
        {
            KcMimeBodyPart body = super.getFirstTextBody();
            // A message with no text body part yields null.
            String bodyContent = (body == null) ? null : body.getContent();
            if (bodyContent == null)
            {
                return null;
            }
            else
	    {
	        return bodyContent;
            }
        }
        else
        {
            String value;
            if (fieldName.equalsIgnoreCase("subject"))
	    {
                value = getSubject();
            }
            else
            {
                value = getHeaderFieldValue(fieldName);
            }
            if (value == null)
            {
                return null;
            }
            else
            {
                return value;
            }
        }
    }

    public KcMimeBodyPart getFirstTextBody()
    {
	return super.getFirstTextBody();
    }

    public String getSubject()
    {
	return super.getSubject();
    }

    public MessageContext getMessageContext()
    {
        return this.context;
    }

    public boolean getDSNActionFailed()
    {
        return dsnActionFailed;
    }

    public void setDSNActionFailed(boolean action)
    {
        dsnActionFailed = action;
    }

    public boolean getDSNPermanentFailure()
    {
        return dsnPermanentFailure;
    }

    public void setDSNPermanentFailure(boolean permFailure)
    {
        dsnPermanentFailure = permFailure;
    }

    public void setHeader(String name, String val)
        throws KcMimeException, MessagingException
    {
        // An existing header has its value replaced through setHeader; an absent one is appended
        // with addHeader.
        if (super.getHeaderFieldValue(name) != null)
        {
            jMessage.setHeader(name, val);
        }
        else
        {
            jMessage.addHeader(name, val);
        }
    }

    public String getBouncedError()
    {
        return(bouncedError);
    }

    public void setBouncedError(String bouncedError)
    {
        this.bouncedError = bouncedError;
    }




}
