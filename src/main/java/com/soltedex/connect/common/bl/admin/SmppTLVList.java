/*
 * Loads every TLV definition from the table, with no user filter, and lists as SmppTLV objects
 * those that are editable and used for submit PDUs. Two comparators order them by name or by ID.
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
class SmppTLVList extends BusinessObjectList
{
	private Locale locale = Localizer.getBrowserLocale();

	public SmppTLVList()
	{
		super();

		VArray list = SmppTLVTable.getInstance().getRows();

		for (int i = 0; i < list.size(); i++) {
			SmppTLVRow tlvRow = (SmppTLVRow)list.elementAt(i);
			if(tlvRow.isTLVEditable() && tlvRow.isTLVUsedForSubmitPDU())
			{
				SmppTLV smppTLV = new SmppTLV((SmppTLVRow)list.elementAt(i));
				addObjectToList(smppTLV);
			}		
		}
	}

	// === Specific methods ===================================================

	public
	class CompareByTLVName implements Compare {
		/**
		 * Case-insensitive through upper-casing; a null object fails the assertion and is
		 * otherwise treated as an empty name.
		 */
		public int compare(Object obj1,Object obj2){
			String name1 = null;
			String name2 = null;
			Debug.kcassert(obj1!=null);
			Debug.kcassert(obj2!=null);
			if (obj1 != null){
				name1 = ((SmppTLV)obj1).getTLVName();
			}else{
				name1 = "";
			}
			if (obj2 != null){
				name2 = ((SmppTLV)obj2).getTLVName();
			}else{
				name2 = "";
			}
			name1 = name1.toUpperCase();
			name2 = name2.toUpperCase();
			return name1.compareTo(name2);
		}
	}
	
	public
	class CompareByTLVID implements Compare {
		/**
		 * IDs are compared as decimal text rather than as numbers, so "10" sorts before "9".
		 * Upper-casing has no effect on digits.
		 */
		public int compare(Object obj1,Object obj2){
			String id1 = null;
			String id2 = null;
			Debug.kcassert(obj1!=null);
			Debug.kcassert(obj2!=null);
			if (obj1 != null){
				id1 = ((SmppTLV)obj1).getTLVID();
			}else{
				id1 = "";
			}
			if (obj2 != null){
				id2 = ((SmppTLV)obj2).getTLVID();
			}else{
				id2 = "";
			}
			id1 = id1.toUpperCase();
			id2 = id2.toUpperCase();
			return id1.compareTo(id2);
		}
	}
}
