/*
 * Builds the list of mail farms for a user's company by reading that company's rows from
 * MailFarmTable and wrapping each row in a MailFarm. It also provides two comparators for sorting
 * the list, one by the displayed server list and one by the TLS flag. The server-list comparator
 * collates with the browser locale, which is read once when the list is created.
 */
package com.soltedex.connect.common.bl.admin;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.MailFarmRow;
import com.soltedex.connect.common.db.MailFarmTable;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.lib.Localizer;

import java.text.Collator;
import java.util.Locale;

/**
 * MailFarm list bo class
 */
public class MailFarmList extends BusinessObjectList {
	
    public MailFarmList(UserRow userRow) { this(userRow, false); }
    
	/**
	 * When loadEmpty is true the constructor returns before reading userRow or the table, leaving
	 * an empty list.
	 */
	public MailFarmList(UserRow userRow, boolean loadEmpty) {
		if (loadEmpty == true)
			return;
		
		addMailFarms(MailFarmTable.getInstance().getRows(userRow.getCompany()));
	}

	/*
	 * Helper function to add all the MailFarm objects to the current list
	 * @param dataRowArray an array containing all the MailFarm rows
	 */
	protected void addMailFarms(DataRowArray dataRowArray) {
		// A null row array adds nothing and does not throw.
		if (dataRowArray != null) {
			MailFarmRow mailfarmRow = null;
			MailFarm mailfarm = null;
			for(int i = 0; i < dataRowArray.size(); i++) {
				mailfarmRow = (MailFarmRow)dataRowArray.elementAt(i);
				mailfarm = new MailFarm(mailfarmRow);
				addObjectToList(mailfarm);
			}
		}
	}


	/**
	 * Read once for each list instance, and the inner comparators use it for every comparison.
	 */
	private Locale locale = Localizer.getBrowserLocale();

	public class CompareBySeverList implements Compare
	{
		public int compare(Object obj1, Object obj2)
		{
			Debug.kcassert(obj1 != null);
			Debug.kcassert(obj2 != null);

			String serverList1 = ((MailFarm)obj1).getDisplayServerList();
			String serverList2 = ((MailFarm)obj2).getDisplayServerList();
			// Compares the upper-cased, "<BR>"-joined lists, so the first server in each list
			// decides the order and later entries only break ties.
			Collator jpCollator = Collator.getInstance(locale);
			return jpCollator.compare(serverList1.toUpperCase(), serverList2.toUpperCase());
		}
	}

	public class CompareByTLSCapable implements Compare
	{
		public int compare(Object obj1, Object obj2)
		{
			Debug.kcassert(obj1 != null);
			Debug.kcassert(obj2 != null);

			// False maps to 0 and true to 1, so farms without TLS sort before farms with it, and
			// equal flags compare as 0.
			int capable1 = ((MailFarm)obj1).isTLSCapable() == true ? 1 : 0;
			int capable2 = ((MailFarm)obj2).isTLSCapable() == true ? 1 : 0;
			return capable1-capable2;
		}
	}
}
