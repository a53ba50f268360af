/*
 * Holds SmppServer objects built from the server rows that SmppServerTable returns for a user, or
 * starts empty when asked to, and provides a name comparator for sorting them. The comparator uses
 * the browser locale captured when the list is created.
 */
package com.soltedex.connect.common.bl.admin;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.SmppServerRow;
import com.soltedex.connect.common.db.SmppServerTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.lib.Localizer;

import java.text.Collator;
import java.util.Locale;

public class SmppServerList extends BusinessObjectList {

	private Locale locale = Localizer.getBrowserLocale();


	public SmppServerList(UserRow user ) {
		this(user, false );
	}


	public SmppServerList(UserRow user, boolean loadEmpty) {
		// With loadEmpty true no rows are read, leaving an empty list for the caller to fill.
		if (loadEmpty)
			return;
		addSmppServers(SmppServerTable.getInstance().getRows(user));
	}


	public SmppServerList(SmppServerList smppServerList, int[] indexes) {
		super(smppServerList, indexes);
	}


	protected void addSmppServers(DataRowArray dataRowArray) {
		// A null row array adds nothing; otherwise each row becomes one SmppServer, in row order.
		if (dataRowArray != null)
			for (int i = 0; i < dataRowArray.size(); i++) {
				SmppServerRow smppServerRow = (SmppServerRow) dataRowArray.elementAt(i);
				addObjectToList(new SmppServer(smppServerRow));
			}
	}


    public class CompareByName implements Compare {

		public int compare(Object obj1, Object obj2) {

			Debug.kcassert(obj1 != null);
			Debug.kcassert(obj2 != null);

			String name1 = ((SmppServer) obj1).getName();
			String name2 = ((SmppServer) obj2).getName();

			Collator jpCollator = Collator.getInstance(locale);
			// Names are upper-cased and then compared by a Collator for the list's locale, so
			// "abc" and "ABC" compare equal; getName returns "" for null names, so toUpperCase
			// never sees null.
			return jpCollator.compare(name1.toUpperCase(), name2.toUpperCase());
		}
    }


	/**
	 * Saves any modified objects in the list.
	 * The caller is responsible for the transaction and any commit.
	 */
	public void update(com.soltedex.connect.common.db.TransactionManager tm) {
		super.update(tm);
	}
}
