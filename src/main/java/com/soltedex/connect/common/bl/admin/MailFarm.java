/*
 * Wraps one mail farm database row and passes reads and writes of its server list, TLS flag and
 * deletability through to the MailFarmRow held by the superclass. setServerList calls
 * validateServerList before touching the row, so a badly formed list is rejected and the row is
 * left unchanged. getDisplayServerList takes the row's server entries as a VArray and joins them
 * with "<BR>" through arrayToString.
 */
package com.soltedex.connect.common.bl.admin;

import com.solritra.common.lib.Numbers;
import com.solritra.common.lib.Parser;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.db.MailFarmRow;
import com.soltedex.connect.common.db.MailFarmTable;

/**
 * MailFarm business object class
 */
public class MailFarm extends MasterBusinessObject 
{
	public MailFarm() 
	{
		super(MailFarmTable.getInstance());
	}
	
	public MailFarm(long mailfarmID) 
	{		
		super(mailfarmID, MailFarmTable.getInstance());
	}

	public MailFarm(MailFarmRow mailfarmRow) 
	{
		super(mailfarmRow);
	}

	public boolean canDelete() 
	{
		return ((MailFarmRow) getDataRow()).canDelete();
	}

	public VArray getServerList() 
	{
		return ((MailFarmRow) getDataRow()).getServerList();
    }

	public void setServerList(String list)  throws BusinessObjectException
	{
		validateServerList(list);
		
		((MailFarmRow) getDataRow()).setServerList(list);
    }

	public static final int NONE = 1;
	/**
	 * MIN_NORMAL_ID is derived from NONE, so it is 2 while NONE is 1 and moves if NONE changes.
	 */
	public static final int MIN_NORMAL_ID = NONE + 1;

    	public static final String listSep = ";";

    	/**
    	 * Puts separator only between elements, never at the ends, using each element's toString;
    	 * for example a, b, c with ";" gives "a;b;c", a single element gives just that element,
    	 * and an empty array gives "".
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

    	public String getDisplayServerList()
    	{
		VArray array = getServerList();
		return arrayToString(array, "<BR>");
    	}

    	public void validateServerList(String list) throws BusinessObjectException
    	{
        	// Splits the list on the first character of listSep, so only a one-character separator
        	// has any effect.
        	VArray ips = Parser.getTokenList(list, listSep.charAt(0));
        	int smtpPort = -1;
        	int maxConnects = -1;
        	VArray strs = new VArray();

        	for (int i = 0; i < ips.size(); i++)
        	{
	    		String sendmail = (String)ips.elementAt(i);
			int index = sendmail.indexOf(":");
			if (index == -1) throw new BusinessObjectException("INVALID_MAILFARM");
			String adr = sendmail.substring(0,index);
			String portAndConn = sendmail.substring(index+1);
			index = portAndConn.indexOf("-");
			if (index == -1) throw new BusinessObjectException("INVALID_MAILFARM");
			smtpPort = Numbers.getInt(portAndConn.substring(0,index), -1);
			maxConnects = Numbers.getInt(portAndConn.substring(index+1), -1);

			// Numbers.getInt is given -1 as its default, so a port or connection count that yields
			// -1 fails the whole list.
			if (smtpPort == -1 || maxConnects == -1)
			{
			    throw new BusinessObjectException("INVALID_MAILFARM");
			}
        	}
    	}

    	public boolean isTLSCapable()
    	{
        	return ((MailFarmRow) getDataRow()).isTLSCapable();
    	}

    	public void setTLSCapable(boolean flag)
    	{
		((MailFarmRow) getDataRow()).setTLSCapable(flag);
    	}
}
