package com.soltedex.connect.common.db;

/**
**********************************************************************
LanguageRow is a class for mapping language data to and from
a language object in a corresponding database table
**********************************************************************
*/
public class LanguageRow extends CompanyDataRow 
{

	/**
	 * The id of the built-in default language; ids from MIN_NORMAL_ID upward are ordinary
	 * languages.
	 */
	public static final int DEFAULT = 1;
	public static final int MIN_NORMAL_ID = 2;

    public static final String DEFAULT_LANGUAGE_STRING = "Default";
    
	/**
	**********************************************************************
	Sets the display indicator and the default SMPP data coding.
	**********************************************************************
	*/
	protected void setRowDefaults()
	{
		// New languages are displayed by default, and SMPP coding defers to the SMSC default.
		setDisplayInd(true);
		setSmppDataCoding(SmppServerRow.USE_SMSC_DEFAULT_DATA_CODING);
	}


	/**
	 * The default language can never be deleted, nor can any language still used by a campaign or
	 * a message.
	 */
	public boolean canDelete()
	{
		if (getID() == DEFAULT)
		{
			return false;
		}
		// Both tables are queried on every call; nothing is cached.
		if (CampaignTable.getInstance().isLanguageUsed(this)
		    || MessageTable.getInstance().isLanguageUsed(this))
		{
			return false;
		}
		return true;
	}

	/**
	**********************************************************************
	Sets the character set to use for the mime type "text/*"
	**********************************************************************
	*/
	public void setBodyCharset(String charset)
	{
		setString("body_charset",charset);
	}

	/**
	**********************************************************************
	Gets the character set to use for the mime type "text/*"
	**********************************************************************
	*/
	public String getBodyCharset()
	{
		return getString("body_charset");
	}

	/**
	**********************************************************************
	Sets the character set to use for headers
	**********************************************************************
	*/
	public void setHeaderCharset(String charset)
	{
		setString("header_charset",charset);
	}

	/**
	**********************************************************************
	Gets the character set to use for headers
	**********************************************************************
	*/
	public String getHeaderCharset()
	{
		return getString("header_charset");
	}

	/**
	**********************************************************************
	Sets the encoding used on the header.
	**********************************************************************
	*/
	public void setHeaderEncoding(int encoding)
	{
		setInt("header_encoding",encoding);
	}

    
	/**
	**********************************************************************
	Gets the encoding used on the header.
	**********************************************************************
	*/
	public int getHeaderEncoding()
	{
		return getInt("header_encoding");
	}

	/**
	**********************************************************************
	Sets the encoding used on the body.
	**********************************************************************
	*/
	public void setBodyEncoding(int encoding)
	{
		setInt("body_encoding",encoding);
	}

	/**
	**********************************************************************
	Gets the encoding used on the body.
	**********************************************************************
	*/
	public int getBodyEncoding()
	{
		return getInt("body_encoding");
	}

	/**
	**********************************************************************
	Check to see this language is to be display or not.
	**********************************************************************
	*/
	public boolean isDisplayIndSet()
	{
		// Reads display_ind, which LanguageTable compares in upper case against "Y".
		return getIndicator("display_ind");
	}

	/**
	**********************************************************************
	Sets display indicator.
	**********************************************************************
	*/
	public void setDisplayInd( boolean flag)
	{
		setIndicator("display_ind",flag);
	}

	/**
	**********************************************************************
	Sets the character set to use for the content
	**********************************************************************
	*/
	public void setContentCharset(String charset)
	{
		setString("content_charset",charset);
	}
    
	/**
	**********************************************************************
	Gets the character set to use for the content
	**********************************************************************
	*/
	public String getContentCharset()
	{
		return getString("content_charset");
	}
	/**
	**********************************************************************
	Sets the data coding value to be used for this language
	**********************************************************************
	*/
	public void setSmppDataCoding(int dataCoding)
	{
		setInt("smpp_data_coding", dataCoding);
	}

	/**
	**********************************************************************
	Returns the data coding value that should be used for this language
	**********************************************************************
	*/
	public int getSmppDataCoding()
	{
		return getInt("smpp_data_coding");
	}
}
