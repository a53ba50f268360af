/*
 * Edits one TLV definition itself through its SmppTLVRow data row: name, type code, length limits,
 * description and flags. Getters convert the row's fields for display, setters write straight to
 * the row, and getTLVTypeNamesArray supplies the type choices in code order. Deletion is allowed
 * only while no server value row refers to the definition, as checked through SmppServerTLVTable.
 */
package com.soltedex.connect.common.bl.admin;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.bl.NameIDCouple;
import com.soltedex.connect.common.db.SmppServerTLVTable;
import com.soltedex.connect.common.db.SmppTLVRow;
import com.soltedex.connect.common.db.SmppTLVTable;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

public 
class SmppTLV extends MasterBusinessObject 
{
		
	/**
	 * These codes match the ones SmppServerTLV uses for the same type column, and the two must
	 * stay equal.
	 */
	public static final int TLV_TYPE_EMPTY = 0;
	public static final int TLV_TYPE_STRING = 1;
	public static final int TLV_TYPE_SHORT = 2;
	public static final int TLV_TYPE_INT = 3;
	public static final int TLV_TYPE_LONG = 4;
	public static final int TLV_TYPE_HEX_STRING = 5;
	public static final int TLV_TYPE_NUMBER_BYTE = 6;
	public static final int TLV_TYPE_BITSET = 7;
	
	/**
	 * Resolved once, at class initialization, with the browser locale current at that time.
	 */
	public static final String STR_TLV_TYPE_UNKNOWN = I18n.get("admin.configuration.smpp.tlv.define.type.unknown",Localizer.getBrowserLocale());
	public static final String STR_TLV_TYPE_EMPTY = I18n.get("admin.configuration.smpp.tlv.define.type.empty",Localizer.getBrowserLocale());
	public static final String STR_TLV_TYPE_STRING = I18n.get("admin.configuration.smpp.tlv.define.type.string",Localizer.getBrowserLocale());
	public static final String STR_TLV_TYPE_SHORT = I18n.get("admin.configuration.smpp.tlv.define.type.short",Localizer.getBrowserLocale());
	public static final String STR_TLV_TYPE_INT = I18n.get("admin.configuration.smpp.tlv.define.type.int",Localizer.getBrowserLocale());
	public static final String STR_TLV_TYPE_LONG = I18n.get("admin.configuration.smpp.tlv.define.type.long",Localizer.getBrowserLocale());
	public static final String STR_TLV_TYPE_HEX_STRING = I18n.get("admin.configuration.smpp.tlv.define.type.hexstring",Localizer.getBrowserLocale());
	public static final String STR_TLV_TYPE_BYTE = I18n.get("admin.configuration.smpp.tlv.define.type.byte",Localizer.getBrowserLocale());
	public static final String STR_TLV_TYPE_BITSET = I18n.get("admin.configuration.smpp.tlv.define.type.bitset",Localizer.getBrowserLocale());

	public static String TLV_MAX_LEN = "tlv_max_len";
	public static String TLV_MIN_LEN = "tlv_min_len";
	
	// === Constructors =======================================================
	public SmppTLV()
	{
		super(SmppTLVTable.getInstance());
	}

	public SmppTLV(SmppTLVRow dataRow)
	{
		setDataRow(dataRow);
	}

	@Override
	public boolean canDelete()
	{
		// A definition stays deletable only until some server stores a value for it.
		if(isTLVUsed())
		{
			return false;
		}
		return true;
	}
	
	public String getTLVID()
	{
		// Returns the ID as decimal text, which is what CompareByTLVID in SmppTLVList compares.
		return String.valueOf(getSmppTLVRow().getID());
	}
	
	public String getTLVName()
	{
		return getSmppTLVRow().getTLVName();
	}

	public int getTLVType()
	{
		return getSmppTLVRow().getTLVType();
	}

	public String getTLVTypeName()
	{
		// Code 9, or any code outside 0 to 7, yields the unknown label.
		int type = getSmppTLVRow().getTLVType();
		if(type == TLV_TYPE_HEX_STRING)
			return STR_TLV_TYPE_HEX_STRING;
		else if(type == TLV_TYPE_INT)
			return STR_TLV_TYPE_INT;
		else if(type == TLV_TYPE_SHORT)
			return STR_TLV_TYPE_SHORT;
		else if(type == TLV_TYPE_LONG)
			return STR_TLV_TYPE_LONG;
		else if(type == TLV_TYPE_STRING)
			return STR_TLV_TYPE_STRING;
		else if(type == TLV_TYPE_EMPTY)
			return STR_TLV_TYPE_EMPTY;
		else if(type == TLV_TYPE_BITSET)
			return STR_TLV_TYPE_BITSET;
		else if(type == TLV_TYPE_NUMBER_BYTE)
			return STR_TLV_TYPE_BYTE;
		else
			return STR_TLV_TYPE_UNKNOWN;		
	}

	public String getTLVMaxLen()
	{
		int len = getSmppTLVRow().getTLVMaxLen();		
		return String.valueOf(len);
	}

	public String getTLVMinLen()
	{
		int len = getSmppTLVRow().getTLVMinLen();		
		return String.valueOf(len);
	}

	public String getTLVDescription()
	{
		String desc  = getSmppTLVRow().getTLVDescription();
		// A null description is shown as empty text.
		if(desc == null)
			desc = "";
		return desc;
	}

	private SmppTLVRow getSmppTLVRow()
	{
		return (SmppTLVRow) getDataRow();
	}		
	
	public void setTLVID(long id) {getSmppTLVRow().setID(id); }	
	public void setTLVName(String name) {getSmppTLVRow().setTLVName(name); }
	public void setTLVType(int type) {getSmppTLVRow().setTLVType(type); }
	public void setTLVMaxLen(int len) {getSmppTLVRow().setTLVMaxLen(len); }
	public void setTLVMinLen(int len) {getSmppTLVRow().setTLVMinLen(len); }
	public void setTLVDescription(String desc) {getSmppTLVRow().setTLVDescription(desc); }
	/**
	 * Only ever sets the flag to true; no method here clears it. Both lists include a definition
	 * only when this flag and the submit-PDU flag are both set.
	 */
	public void setEditableFlag() 
	{
		boolean editable = true;
		getSmppTLVRow().setTLVEditable(editable);
	}
	/**
	 * Also only sets true; see setEditableFlag for why it matters.
	 */
	public void setTLVUsedForSubmitPDU()
	{
		boolean flag = true;
		getSmppTLVRow().setTLVUsedForSubmitPDU(flag);
	}

	/**
	 * Name and code pairs in code order 0 to 7, each label matching what getTLVTypeName returns
	 * for that code, so a chosen entry stores the right code.
	 */
	public VArray getTLVTypeNamesArray()
	{
		VArray nameIdCouple = new VArray();
		nameIdCouple.addElement( new NameIDCouple( STR_TLV_TYPE_EMPTY, TLV_TYPE_EMPTY ) );
		nameIdCouple.addElement( new NameIDCouple( STR_TLV_TYPE_STRING, TLV_TYPE_STRING ) );
		nameIdCouple.addElement( new NameIDCouple( STR_TLV_TYPE_SHORT, TLV_TYPE_SHORT ) );
		nameIdCouple.addElement( new NameIDCouple( STR_TLV_TYPE_INT, TLV_TYPE_INT ) );
		nameIdCouple.addElement( new NameIDCouple( STR_TLV_TYPE_LONG, TLV_TYPE_LONG ) );
		nameIdCouple.addElement( new NameIDCouple( STR_TLV_TYPE_HEX_STRING, TLV_TYPE_HEX_STRING ) );
		nameIdCouple.addElement( new NameIDCouple( STR_TLV_TYPE_BYTE, TLV_TYPE_NUMBER_BYTE ) );
		nameIdCouple.addElement( new NameIDCouple( STR_TLV_TYPE_BITSET, TLV_TYPE_BITSET ) );
		return nameIdCouple;
	}
	
	public boolean isTLVUsed()
	{
		// a TLV is in use once any server has a value row for it
		if(SmppServerTLVTable.getInstance().exists(getSmppTLVRow()))
			return true;
		return false;	
	}	
}
