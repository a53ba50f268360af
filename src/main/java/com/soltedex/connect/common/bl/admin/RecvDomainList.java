/*
 * Builds the list of receiving domains for a user's company by reading rows from RecvDomainTable
 * by company ID and wrapping each row in a RecvDomain. A flag lets callers build an empty list
 * instead. The inner comparator sorts domains by private key, using a collator for the browser
 * locale that is read once for each list instance.
 */
package com.soltedex.connect.common.bl.admin;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.RecvDomainRow;
import com.soltedex.connect.common.db.RecvDomainTable;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.lib.Localizer;

import java.text.Collator;
import java.util.Locale;

/**
 * RecvDomain list bo class
 */
public class RecvDomainList extends BusinessObjectList
{
	public RecvDomainList(UserRow userRow)
	{
		this(false, userRow);		
	}

	/**
	 * When constructEmpty is true the constructor returns before reading userRow or the table.
	 */
	public RecvDomainList(boolean constructEmpty, UserRow userRow)
	{
		if (constructEmpty == true)
			return;

		// The lookup is by company ID, taken from userRow.getCompanyID().
		addRecvDomains(RecvDomainTable.getInstance().getRowsByCompany(userRow.getCompanyID()));
	}

	/*
	 * Helper function to add all the RecvDomain objects to the current list
	 * @param dataRowArray an array containing all the RecvDomain rows
	 */
	protected void addRecvDomains(DataRowArray dataRowArray)
	{
		// A null row array adds nothing and does not throw.
		if (dataRowArray != null)
		{
			RecvDomainRow recvdomainRow = null;
			RecvDomain recvdomain = null;
			for(int i = 0; i < dataRowArray.size(); i++)
			{
				recvdomainRow = (RecvDomainRow)dataRowArray.elementAt(i);
				recvdomain = new RecvDomain(recvdomainRow);
				addObjectToList(recvdomain);
			}
		}
	}


	/**
	 * Read once when the list is created, and used by every private-key comparison.
	 */
	private Locale locale = Localizer.getBrowserLocale(); 

	public class CompareByPrivateKeyList implements Compare
	{
		public int compare(Object obj1, Object obj2)
		{
			Debug.kcassert(obj1 != null);
			Debug.kcassert(obj2 != null);

			String privateKey1 = ((RecvDomain)obj1).getPrivateKey();
			String privateKey2 = ((RecvDomain)obj2).getPrivateKey();
			// Domains without a key sort as an empty key
			if (privateKey1 == null) privateKey1 = "";
			if (privateKey2 == null) privateKey2 = "";
			// Builds a collator on each call and compares upper-cased keys, so keys differing only
			// in case compare as equal in most locales.
			Collator jpCollator = Collator.getInstance(locale);
			return jpCollator.compare(privateKey1.toUpperCase(), privateKey2.toUpperCase());
		}
	}
}
