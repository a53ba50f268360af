/*
 * Describes one email client entry: its content type (unknown, text, HTML or short text), its
 * domain, its name and whether it supports MPA. IDs below 3 are reserved defaults, and canDelete
 * also refuses IDs 3 and 4, so only IDs of 5 or more can be deleted. getEmailClientIdByContent
 * maps a content type code to the default client ID for that type.
 */
package com.soltedex.connect.common.db;

import com.soltedex.connect.common.lib.Debug;

public final class EmailClientRow extends MasterDataRow
{
	public static final long CLIENT_ID_DEFAULT_TEXT = 1;
	public static final long CLIENT_ID_DEFAULT_HTML = 2;
	public static final long CLIENT_ID_MIN_NORMAL = 3;
	/**
	 * The AOL text client shares value 3 with CLIENT_ID_MIN_NORMAL, so isReserved does not count
	 * it, but canDelete still refuses it.
	 */
	public static final long CLIENT_ID_AOL_TEXT = 3;
	public static final long CLIENT_ID_DEFAULT_SHORT_TEXT = 4;
	public static final long CLIENT_ID_DEFAULT_REFERRAL = 5;

	public static final int CONTENT_TYPE_UNKNOWN = 0;
	public static final int CONTENT_TYPE_TEXT = 1;
	public static final int CONTENT_TYPE_HTML = 2;
	public static final int CONTENT_TYPE_SHORT_TEXT = 4;

	public EmailClientRow()
	{}
	
	public static long getEmailClientIdByContent(int contentCode)
	{
		switch (contentCode) {

		case CONTENT_TYPE_HTML : return CLIENT_ID_DEFAULT_HTML;
		case CONTENT_TYPE_TEXT : return CLIENT_ID_DEFAULT_TEXT;
		case CONTENT_TYPE_SHORT_TEXT : return CLIENT_ID_DEFAULT_SHORT_TEXT;
		// Any other code, including CONTENT_TYPE_UNKNOWN (0), fails the assertion with the code in
		// its message and then falls back to the default text client. For example, 2 gives 2, 4
		// gives 4 and 0 gives 1.
		default:
			{
				String err = "Invalid content type code: " + contentCode;
				Debug.kcassert(false, err );
				return CLIENT_ID_DEFAULT_TEXT;
			}
		
		}
	}

	protected void setRowDefaults() {
		// New rows start with the unknown content type, which has no default client in
		// getEmailClientIdByContent, and with MPA support on.
		setContentType(CONTENT_TYPE_UNKNOWN);
	    setMpaSupported(true);
	}
	
	public int getContentType() {
		return getInt("content_type_code");
	}

	public void setContentType(int type) {
		setInt("content_type_code", type);
	}

	public String getContentTypeName()
	{
		return decode("content_type_code");
	}

	public boolean isReserved()
	{
		// Any ID below 3 counts as reserved, including 0 and negative IDs.
		return getID() < CLIENT_ID_MIN_NORMAL;
	}

	public String getDomain()
	{
		return getString("domain");
	}
	
	public @Override String getName()
	{
		return getString("name");
	}

	public void setDomain(String regexp)
	{
		setString("domain", regexp, false);
	}

    /**
     * Returns whether this email client needs to be an MPA.
    */
    public boolean isMpaSupported() {
        return getIndicator("mpa_support_ind");
    }

    /**
     * Sets whether this email client needs to be an MPA.
     * @param val
     */
     public void setMpaSupported(boolean val)
     {
         setIndicator("mpa_support_ind", val);
     }
     
    /**
     * Returns whether this is deletable
     */
    public boolean canDelete()
    {
    	    // reserved
    	    if(isReserved())
    	    	return false;
    	    
    	    // AOL text and default short text clients are not deletable
		long cid = getID();
		if(cid == CLIENT_ID_AOL_TEXT
				|| cid == CLIENT_ID_DEFAULT_SHORT_TEXT) {
			return false;
		} else {
			return true;
		}
    }
}
