/*
 * Holds one content item of a message body for one email client, which is a link reference, an
 * image URL or a merge tag. validate chooses a check by item type and stores the result through
 * setStatus, so the status stays UNKNOWN from setRowDefaults until validate runs.
 */
package com.soltedex.connect.common.db;

import com.soltedex.connect.common.content.MergeTag;
import com.soltedex.connect.common.content.URLLink;

import java.net.Proxy;

public class MessageItemRow extends MasterDataRow
{
    /**
     * Item type codes kept in item_type_code. MessageItemTable's queries hard-code 1 and 4 for URL
     * and MERGETAG, so those values must stay in step with these constants.
     */
    public static final int URL = 1;
    public static final int IMAGE = 3;
    public static final int MERGETAG = 4;

	/**
	 * Status values set by validate. The int returned by URLLink.validate is stored as it is.
	 */
	public static final int NOT_VALID = 0;
	public static final int VALID = 1;
	public static final int UNVRIFIABLE = 2;
	public static final int UNKNOWN = 3;

    @Override
    protected void setRowDefaults()
    {
        setStatus(UNKNOWN);
    }
    
    public long getEmailClientID()
    {
        return(getLong("email_client_id"));
    }
    
    public void setEmailClientID(long emailClientId)
    {
        setLong("email_client_id",emailClientId);
    }
    
    public long getMessageID()
    {
        return(getLong("message_id"));
    }
    
    public void setMessageID(long messageId)
    {
        setLong("message_id",messageId);
    }
    
    public int getItemType()
    {
        return getInt("item_type_code");
    }

    public void setItemType(int type)    
    {
    	 setInt("item_type_code", type);
    }

    public String getItemTypeName()
    {
        return(decode("item_type_code"));
    }
    
    public long getLinkID()
    {
        return(getLong("link_id"));
    }
    
    public void setLinkID(long linkId)
    {
        setLong("link_id",linkId);
    }

    public String getContentItem()
    {
        return getString("content_item");
    }

    public void setContentItem(String contentItem)
    {
        setString("content_item", contentItem, true); 
    }

    public LinkRow getLink()
    {
        return((LinkRow)LinkTable.getInstance().getRow(getLinkID()));
    }
    
    public void validate(Proxy proxy)
    {
    	String item = getContentItem();
    	int itemType = getItemType();
    	
    	// URL items are checked through their LinkRow, so a null content item ends validation only
    	// for the other types.
    	if(item == null && itemType != URL)
    	{
            setStatus(UNKNOWN);    		
    		return;
    	}

		int status = UNKNOWN;
    	if(itemType==URL)
    	{
    		// A URL item validates the stored link's URL, not its content item. A missing LinkRow
    		// leaves the status UNKNOWN.
    		long linkId = getLinkID();
    		LinkRow linkRow = (LinkRow)LinkTable.getInstance().getRow(linkId);
    		if(linkRow!=null)
    		{
    			URLLink link = new URLLink(linkRow.getURL());
    			status = link.validate(proxy);
    			
    		}
    	}
    	else if(itemType==IMAGE)
    	{
    		URLLink link = new URLLink(item);
    		status = link.validate(proxy);
    			
    	}
    	else if(itemType==MERGETAG)
    	{
    		// A merge tag is checked against its message and the company of that message's
    		// campaign. The boolean result maps to VALID or NOT_VALID.
    		MergeTag  tag = new MergeTag(item);
    		tag.setMessageId(getMessageID());
    		MessageRow messageRow = (MessageRow)MessageTable.getInstance().getRow(getMessageID());
    		
    		long companyId = messageRow.getCampaign().getCompanyID();
    		
    		tag.setCompanyId(companyId);
    		if(tag.validate())
    		{
    			status = VALID;
    		}
    		else
    		{
    			status = NOT_VALID;
    		}
    			
    	}

		// Any other type code, such as 2, reaches this point with status still UNKNOWN.
		setStatus(status);
    	
    }
}
