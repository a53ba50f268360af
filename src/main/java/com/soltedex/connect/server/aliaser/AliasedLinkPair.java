/*
 * Holds one link's URL with its numeric id and company id, plus state for links matched only by a
 * cached prefix. Derived strings (id text, encoded URL, relative tail and its encoding) are
 * computed lazily into transient fields and reset whenever the URL, id or prefix changes, so they
 * are rebuilt after deserialization. requestFor records whether the pair still needs aliasing or
 * unaliasing.
 */
package com.soltedex.connect.server.aliaser;

import com.soltedex.connect.common.content.URLLink;
import com.soltedex.connect.common.db.LinkRow;
import com.soltedex.connect.common.lib.URLEncoder;

import java.io.Serializable;

/**
* An aliasedLinkPair pairs a link URL with its aliased link id.
*/
public class AliasedLinkPair extends URLLink implements Serializable {


    /**
     * Id for a pair not yet assigned one; setURL marks such a pair for aliasing.
     */
    public static final long NULL_ID = -1;

    /**
     * Id meaning the URL has no alias; aliasURL then sends the whole URL.
     */
    public static final long ID_NO_EXIST = 0;

    /**
     * Cached base URL this pair was matched against, set by setPartialLink.
     */
    private String partialUrl = null;

    private long linkId = 0;

    private long companyId = NULL_ID;

    private transient String linkIdString = null;

    private transient String encodedUrl = null;

    private transient String relativeUrl = null;

    private transient String encodedRelativeUrl = null;

    /**
     * Starts as REQUEST_FUFILLED; setURL and setID move it to ALIASING or UNALIASING.
     */
    private int requestFor = REQUEST_FUFILLED;

    public static final int ALIASING = 1;
    public static final int UNALIASING = 2;
    public static final int REQUEST_FUFILLED = 0;

    private boolean partialLink = false;

    public AliasedLinkPair(String url)
    {
        super(url);
        // linkId is still 0 at this point, so requestFor stays REQUEST_FUFILLED.
        setURL(url);
    }

    public AliasedLinkPair(LinkRow link)
    {
        // A null row gives an empty URL with id ID_NO_EXIST and companyId left at NULL_ID.
        this((link == null) ? "" : link.getURL());
        if (link == null)
        {
            linkId = ID_NO_EXIST;
        }
        else
        {
            linkId = link.getID();
            companyId = link.getCompanyID();
        }
    }

    private AliasedLinkPair(long linkId, String url, long companyId)
    {
        this(url);
        this.linkId = linkId;
        this.companyId = companyId;
    }

    public Object clone()
    {
        // Partial-link state and request mode are copied explicitly onto the result of
        // URLLink.clone.
        AliasedLinkPair newPair = (AliasedLinkPair)super.clone();
        newPair.partialUrl = partialUrl;
        newPair.partialLink = partialLink;
        newPair.requestFor = requestFor;
        return newPair;
    }

    public long getID()
    {
        return linkId;
    }

    public String getIdString()
    {
        if (linkIdString == null)
        {
            linkIdString = Long.toString(getID());
        }
        return linkIdString;
    }

    public void setID(long id)
    {
        linkId = id;
        // An id set on a pair with no URL text marks it as waiting to be unaliased.
        if (text == null)
        {
            requestFor = UNALIASING;
        }
        // Forces getIdString to rebuild from the new id.
        linkIdString = null;
    }

    public long getCompanyID()
    {
        return companyId;
    }

    public void setCompanyID(long companyId)
    {
        this.companyId = companyId;
    }

    public String getURL()
    {
        return getUrl();
    }

    public String getEncodedUrl()
    {
        // Recomputed on every call while containMailMerge() is true; otherwise kept until setURL
        // clears it.
        if (encodedUrl == null || containMailMerge())
        {
            String url = getUrl();
            if (url != null)
            {
                encodedUrl = URLEncoder.encode(url);
            }
        }
        return encodedUrl;
    }
    
    void setURL(String url)
    {
        super.setText(url);
        if (linkId == NULL_ID)
        {
            requestFor = ALIASING;
        }
        // Clears all cached encodings so they follow the new URL.
        encodedUrl = null;
        relativeUrl = null;
        encodedRelativeUrl = null;
    }

    public int getRequestFor()
    {
        return requestFor;
    }

    public String getRelativeUrl()
    {
        if ((relativeUrl == null || containMailMerge()) && (partialUrl != null))
        {
            String url = getUrl();    
            int i = url.indexOf(partialUrl);
            if (i >= 0)
            {
                relativeUrl = url.substring(i + partialUrl.length());
            }
        }
        return relativeUrl;
    }

    public String getEncodedRelativeUrl()
    {
        if (encodedRelativeUrl == null || containMailMerge())
        {
            String rUrl = getRelativeUrl();
            if (rUrl != null)
            {
                encodedRelativeUrl = URLEncoder.encode(rUrl);
            }
        }
        return encodedRelativeUrl;
    }

    synchronized public void setPartialLink(String partialUrl)
    {
        // Resets the relative caches so they are derived from the new base.
        partialLink = true;
        this.partialUrl = partialUrl;
        relativeUrl = null;
        encodedRelativeUrl = null;
    }

    public boolean isPartialLink()
    {
        return partialLink;
    }

    public int getPosition()
    {
        return index;
    }

    public int getEndPosition()
    {
        return endIndex;
    }

    public void setPosition(int index, int endIndex)
    {
        // index and endIndex are inherited from URLLink.
        this.index = index;
        this.endIndex = endIndex;
    }

    public String toString()
    {
        String partial = (partialLink) ? ", partial_link: " + partialUrl : "";
        return "AliasedLinkPair: id " + linkId + ", companyId " + companyId + ", full_url " + text + partial;
    }
}
