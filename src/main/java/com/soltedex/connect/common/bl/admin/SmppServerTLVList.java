/*
 * Builds, for one SMPP server, a SmppServerTLV for each TLV definition that the current user can
 * see and that is both editable and used for submit PDUs. sort() orders them by name, ignoring
 * case.
 */
package com.soltedex.connect.common.bl.admin;

import com.solritra.common.lib.Compare;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.SmppTLVRow;
import com.soltedex.connect.common.db.SmppTLVTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.lib.Localizer;

import java.util.Locale;

public 
class SmppServerTLVList extends BusinessObjectList
{
	private Locale locale = Localizer.getBrowserLocale();

	public SmppServerTLVList(SmppServer parent)
	{
		super(parent);

		// The user decides which definitions are read, so construction requires one.
		Debug.kcassert(getUser() != null, "must have user to get Smpp TLV parameters");

		VArray list = SmppTLVTable.getInstance().getRows(getUser());
		SmppServerTLV smppServerTLV = null;
		for (int i = 0; i < list.size(); i++) {
			SmppTLVRow tlvRow = (SmppTLVRow)list.elementAt(i);
			if(tlvRow.isTLVEditable() && tlvRow.isTLVUsedForSubmitPDU())
			{
				smppServerTLV = new SmppServerTLV((SmppTLVRow)list.elementAt(i), parent);
				addObjectToList(smppServerTLV);
			}		
		}
	}

	// === Specific methods ===================================================

	public
	class CompareByTLVName implements Compare {
		/**
		 * Upper-cases both names before comparing, so "abc" and "ABC" compare equal. A null object
		 * fails the assertion and is otherwise treated as an empty name.
		 */
		public int compare(Object obj1,Object obj2){
			String name1 = null;
			String name2 = null;
			Debug.kcassert(obj1!=null);
			Debug.kcassert(obj2!=null);
			obj1 = (SmppServerTLV) obj1;
			obj2 = (SmppServerTLV) obj2;
			if (obj1 != null){
				name1 = ((SmppServerTLV)obj1).getName();
			}else{
				name1 = "";
			}
			if (obj2 != null){
				name2 = ((SmppServerTLV)obj2).getName();
			}else{
				name2 = "";
			}
			name1 = name1.toUpperCase();
			name2 = name2.toUpperCase();
			return name1.compareTo(name2);
		}
	}

	// === Overridden methods =================================================
	public void sort()
	{
		sort(new CompareByTLVName());
	}
}
