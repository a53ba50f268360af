/*
 * Holds one URL to fetch for an email's content or attachment, along with its content type,
 * charsets, owning ids and a fetch status. The raw URL comes from setUrl, setBody or
 * setAttachment. calculateUrl merges tag values into it and escapes spaces, and getUrl then
 * prefers that merged form while it is non-empty. getBaseUrl and hasXML both work from getUrl().
 * Instances compare and hash by raw URL, merged URL, instance id and content type.
 */
package com.soltedex.connect.server.lib;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.content.InvalidFieldException;
import com.soltedex.connect.common.content.MergeTag;
import com.soltedex.connect.common.content.URLLink;
import com.soltedex.connect.common.db.MessageBodyRow;
import com.soltedex.connect.common.lib.Debug;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.Hashtable;

public class EmailUrl
    extends CRMObject
    implements Serializable
{
    private String url = null;
    private String calculatedUrl = null; // url created from string/macro merge
                                         // from tags
    private int contentType = 1;
    private long emailClientId = 0;
    private String bodyCharset = null; // content charset, if available
    private String contentCharset = null;

    /**
     * Transient fields are not written by Java serialization, and field initializers are not run
     * on deserialization, so a deserialized copy holds 0 here rather than -1, and status holds 0
     * rather than FAILURE.
     */
    private transient long companyId = -1;

    private transient long instanceId = -1;

    private transient int execAttempts = -1;

    private transient boolean isDynamic = false;

    private transient String xml;

    // Status
    public static final int SUCCESS = 1;

    public static final int FAILURE = 2;

    public static final int NO_CONTENT = 3;

    public static final int CHARSET_FAILURE = 4;
    
    public static final int INVALID_XSL = 5;

    /**
     * Starts as FAILURE until setStatus stores one of the constants above.
     */
    private transient int status = FAILURE;

    private boolean isAttachment = false;

    private boolean parsableContent = true;

    private String contentTypeString = null;

    private String attachmentName;

    private long attachmentID;

    public String getAttachmentName() {
		return attachmentName;
	}

	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}

	public long getAttachmentID() {
		return attachmentID;
	}

	public void setAttachmentID(long attachmentID) {
		this.attachmentID = attachmentID;
	}

	public EmailUrl()
    {

    }

    public String getOriginalUrl()
    {
        return url;
    }

    public String getCalculatedUrl()
    {
        return calculatedUrl;
    }

    public String getUrl()
    {
        // An empty merged URL falls back to the raw one; if calculateUrl produced "", getUrl
        // returns url.
        if (calculatedUrl != null &&
            calculatedUrl.length() > 0)
        {
            return calculatedUrl;
        }
        else
        {
            return url;
        }
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    /**
     * Used to set values from a MessageBody record. (emailClientId)
     * 
     * @param body
     */
    public void setBody(MessageBodyRow body)
    {
        setUrl(body.getContentURL());
        setContentType(body.getContentType());
        // Only emailClientId is assigned directly; the URL and content type go through their
        // setters.
        this.emailClientId = body.getEmailClientID();
    }

    public long getEmailClientId()
    {
        return emailClientId;
    }

    public long getCompanyId()
    {
        return companyId;
    }

    public void setCompanyId(long companyId)
    {
        this.companyId = companyId;
    }

    public int getContentType()
    {
        return contentType;
    }

    public void setContentType(int contentType)
    {
        this.contentType = contentType;
    }

    public long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(long instanceId)
    {
        this.instanceId = instanceId;
    }

    public int getExecAttempt()
    {
        return execAttempts;
    }

    public void setExecAttempt(int execAttempts)
    {
        this.execAttempts = execAttempts;
    }

    public boolean hasXML()
    {
        return ((xml != null) || (getUrl() != null) &&
                (getUrl().lastIndexOf(".xml") >= 0));
    }

    public String getXml()
    {
        return xml;
    }

    public void setXml(String xml)
    {
        this.xml = xml;
    }

    public boolean getIsDynamic()
    {
        return isDynamic;
    }

    public void setIsDynamic(boolean val)
    {
        isDynamic = val;
    }

    /**
     * Returns the url as resolved by URLLink, or the raw url if it is malformed.
     */
    public String getBaseUrl()
    {
        try
        {
            return URLLink.getURL(getUrl()).toString();
        }
        catch (MalformedURLException ex)
        {
            Debug.MSV.println("malformed url: " + getUrl());
            return getUrl();
        }
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer("EmailUrl:");
        sb.append(" url=").append(url).append(" (calculatedUrl=").append(
            calculatedUrl).append(
            ")").append("; contentType=").append(contentType).append(
            "; instanceId=").append(instanceId).append("; executeAttemp=")
            .append(execAttempts);
        return sb.toString();
    }

    public int hashCode()
    {
        // Folds the 64-bit instance id into 32 bits by XORing its high and low halves.
        int key = (int) (instanceId ^ (instanceId >> 32));
        // For an int, >> 32 shifts by 0, so the cast on the next line just XORs contentType with
        // itself, adding 0.
        key ^= (contentType ^ (contentType >> 32));
        // Only the fields compared in equals() decide the hash.
        if (url != null)
        {
            key ^= url.hashCode();
        }
        if (calculatedUrl != null)
        {
            key ^= calculatedUrl.hashCode();
        }
        return key;
    }

    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (!(obj instanceof EmailUrl))
        {
            return false;
        }
        EmailUrl that = (EmailUrl) obj;

        // Requires that.url to be non-null; execAttempts and isDynamic are not compared.
        return (that.url.equals(this.url) &&
            (that.calculatedUrl == null ? this.calculatedUrl == null
                : that.calculatedUrl.equals(this.calculatedUrl)) &&
            that.instanceId == this.instanceId && that.contentType == this.contentType);
    }

    public void setIsAttachment(boolean isAttachment)
    {
        this.isAttachment = isAttachment;
    }

    public boolean getIsAttachment()
    {
        return isAttachment;
    }

    public boolean isParsableContent()
    {
        return parsableContent;
    }

    public void setParsableContent(boolean parsableContent)
    {
        this.parsableContent = parsableContent;
    }

    public void setContentTypeString(String contentType)
    {
        contentTypeString = contentType;
    }

    public String getContentTypeString()
    {
        return contentTypeString;
    }

    public void setAttachment(String url)
    {
        setUrl(url);
        setIsAttachment(true);
        // Attachments use content type 0 instead of the default 1.
        setContentType(0);
    }

    public void setBodyCharset(String charSet)
    {
        bodyCharset = charSet;
    }

    public String getBodyCharset()
    {
        return bodyCharset;
    }

    public void setContentCharset(String charSet)
    {
        contentCharset = charSet;
    }

    public String getContentCharset()
    {
        return contentCharset;
    }

    public void calculateUrl(Hashtable values, Hashtable macroFields)
        throws InvalidFieldException
    {
        // Always merges from the raw url, so repeated calls recompute rather than compound. The
        // merge result must be non-null, because escape_url calls a method on it.
        calculatedUrl =  escape_url (MergeTag.calculateRawData(url, values, macroFields));
    }
    
    // Only spaces are replaced, with %20.
    private static String escape_url (String url) 
    {
    	// Other characters pass through unchanged; for example "a b#c" becomes "a%20b#c".
    	url = url.replaceAll("[ ]", "%20");
    	return url;
    }
}
