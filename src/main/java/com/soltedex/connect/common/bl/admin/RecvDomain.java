/*
 * Wraps a RecvDomainRow and passes its signing settings (private key, selector and signing
 * algorithm) and its deletability through to the row. The display helpers append "<BR>" so the
 * values can be placed straight into HTML, and getDisplayUseDKIM reports whether a key is set.
 * arrayToString joins list values the same way MailFarm does.
 */
package com.soltedex.connect.common.bl.admin;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.db.RecvDomainRow;
import com.soltedex.connect.common.db.RecvDomainTable;

/**
 * RecvDomain business object class
 */
public class RecvDomain extends MasterBusinessObject
{
	public RecvDomain()
	{
		super(RecvDomainTable.getInstance());
	}

	public RecvDomain(long recvdomainID)
	{
		super(recvdomainID, RecvDomainTable.getInstance());
	}

	public RecvDomain(RecvDomainRow recvdomainRow)
	{
		super(recvdomainRow);
	}

	public boolean canDelete()
	{
		return ((RecvDomainRow) getDataRow()).canDelete();
	}

	public String getPrivateKey()
	{
		return ((RecvDomainRow) getDataRow()).getPrivateKey();
	}

	public String getSelector()
	{
		return ((RecvDomainRow) getDataRow()).getSelector();
	}

	public int getSigningAlg()
	{
		return ((RecvDomainRow) getDataRow()).getSigningAlg();
	}

	public void setPrivateKey(String key) throws BusinessObjectException
	{
		((RecvDomainRow) getDataRow()).setPrivateKey(key);
	}

	public void setSelector(String selector) throws BusinessObjectException
	{
		((RecvDomainRow) getDataRow()).setSelector(selector);
	}

	public void setSigningAlg(int canonAlg) throws BusinessObjectException
	{
		((RecvDomainRow) getDataRow()).setSigningAlg(canonAlg);
	}

	public static final int NONE = 1;
	public static final int MIN_NORMAL_ID = NONE + 1;

	public static final String listSep = ";";
	/**
	 * Text constant; this class never uses it itself.
	 */
	public static final String DEFAULT_RECVDOMAIN_STRING = "Default";

	/**
	 * Puts separator only between elements, using each element's toString; for example x, y with
	 * ", " gives "x, y", and an empty array gives "".
	 */
	public static final String arrayToString(VArray arrayInput, String separator)
	{
		if (arrayInput.size() == 0) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < arrayInput.size(); ++i) {
			String ss = arrayInput.elementAt(i).toString();
			if (i == 0)	{
				sb.append(ss);
			}
			else {
				sb.append(separator);
				sb.append(ss);
			}
		}
		return sb.toString();
	}

	public String getDisplayPrivateKey()
	{
		// A null key is turned into "null<BR>" by string concatenation.
		String privateKey  = this.getPrivateKey();
		return privateKey + "<BR>";
    }
	
	public String getDisplayUseDKIM()
	{
		String privateKey  = this.getPrivateKey();
		// Reports true only when the key is non-null and non-empty; an empty key gives
		// "false<BR>".
		if ( (privateKey != null) && (privateKey.length() > 0) )
		{
			return "true<BR>";
		}
		else 
		{
			return "false<BR>";
		}
    }

	// Accepts any key; no format check is done.
	public void validatePrivateKey(String primaryKey) throws BusinessObjectException
    {
    }
}
