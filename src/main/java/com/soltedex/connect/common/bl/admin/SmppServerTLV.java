/*
 * Holds one SMPP server's value for one TLV definition. The definition row (SmppTLVRow) supplies
 * the name, type code and length limits. The per-server SmppServerTLVRow, kept as the data row,
 * stores the value text and may not exist yet. Readers such as getValue accept a missing row,
 * while writers go through getRowForSet, which creates and attaches the row on first write.
 * setValue refuses empty text, runs isValid against the definition's type and limits, then stores
 * the text; status 9999 marks a row as deleted for hasValue.
 */
package com.soltedex.connect.common.bl.admin;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.db.SmppServerRow;
import com.soltedex.connect.common.db.SmppServerTLVRow;
import com.soltedex.connect.common.db.SmppServerTLVTable;
import com.soltedex.connect.common.db.SmppTLVRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.server.composer.SmppTLVObject;

import java.util.BitSet;

public 
class SmppServerTLV extends BusinessObject 
{
	
	/**
	 * Definition row that the getters and isValid read the type, name and limits from; only the
	 * two-argument constructor sets it.
	 */
	private SmppTLVRow tlvRow = null;

	/**
	 * These type codes are compared with the definition's type column, and SmppTLV declares the
	 * same values for that column, so the two sets must stay equal.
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
	 * Each label is resolved once, when the class initializes, using whatever browser locale
	 * Localizer reports at that moment.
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
	public SmppServerTLV(SmppServer parent)
	{
		super(parent);
	}

	public SmppServerTLV(SmppTLVRow tlvRow, SmppServer parent)
	{
		this(parent);
		this.tlvRow = tlvRow;
		// Looks up this server's existing value row for the definition; the rest of the class
		// treats a null result as no value stored yet.
		SmppServerTLVRow SmppServerTLVRow =
			SmppServerTLVTable.getInstance().getRow(parent, tlvRow);
		setDataRow(SmppServerTLVRow);
	}
	
	/**
	 * Owner row used when getRowForSet has to create a value row; this relies on the parent being
	 * the SmppServer passed to the constructor.
	 */
	protected SmppServerRow getOriginSmppServerRow ()
	{
		return ((SmppServer)getParentObject()).getSmppServerRow();
	}

	private SmppServerTLVRow getSmppServerTLVRow()
	{
		return (SmppServerTLVRow) getDataRow();
	}
	
	public long getAttributeID()
	{
		return getSmppServerTLVRow().getTLVID();
	}
	
	public String getName()
	{
		return tlvRow.getTLVName();
	}

	public int getTLVType()
	{
		return tlvRow.getTLVType();
	}

	public String getTLVTypeName()
	{
		// A code outside 0 to 7, for example 9, falls through to the unknown label.
		int type = tlvRow.getTLVType();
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
		int len = tlvRow.getTLVMaxLen();		
		return String.valueOf(len);
	}

	public String getTLVMinLen()
	{
		int len = tlvRow.getTLVMinLen();		
		return String.valueOf(len);
	}

	public String getTLVDescription()
	{
		return tlvRow.getTLVDescription();
	}

	public VArray getValues()
	{
		VArray vals = new VArray();
		vals.addElement(getValue());
		return vals;
	}

	public String getValue()
	{
		// Stays null when the server has no value row, which hasValue and isValueExist rely on.
		String val = null;
		SmppServerTLVRow row = getSmppServerTLVRow();
		if (row != null) { // not all servers have this attribute
			val = row.getTLVValue();
		}
		return val;
	}	

	/**
	 * Never returns false: each rule either passes or throws BadValueException with a localized
	 * message naming the value. The hex, byte, bitset and string branches call val.length(), so
	 * val must be non-null.
	 */
	protected boolean isValid(String val) throws BadValueException
	{
		if(tlvRow.getTLVType() == TLV_TYPE_LONG ||
			tlvRow.getTLVType() == TLV_TYPE_SHORT ||
			tlvRow.getTLVType() == TLV_TYPE_INT)
		{
			// All three numeric types share this one check, which is that the text parses as a
			// long.
			checkIfNumber(val);
		}
		else if(tlvRow.getTLVType() == TLV_TYPE_HEX_STRING ||
				tlvRow.getTLVType() == TLV_TYPE_NUMBER_BYTE ||
				tlvRow.getTLVType() == TLV_TYPE_BITSET)
		{
			int length = val.length();
			// Two hex characters make one byte, so the limits count bytes: "0A1B" is 4 characters
			// and 2 bytes. An odd length such as "0A1" is rejected first.
			int actualLength = length/2;
			if(length%2 != 0)
				throw new BadValueException(I18n.get(
					"admin.configuration.smpp.tlv.error.hex.invalid",
					Localizer.getBrowserLocale(),
					new Object[] {val})); 
			if(tlvRow.getTLVType() == TLV_TYPE_HEX_STRING)
			{
				// Only HEX_STRING checks each character here; the byte and bitset types are
				// checked by the conversions below instead, and any exception from them becomes a
				// BadValueException.
				for(int i = 0; i < length; i++)
				{
					if(Character.digit(val.charAt(i), 16) < 0)
						throw new BadValueException(I18n.get(
							"admin.configuration.smpp.tlv.error.hex.invalid",
							Localizer.getBrowserLocale(),
							new Object[] {val}));
				}
			}
			
			// Inclusive byte limits: with min 1 and max 2, "0A" and "0A1B" pass and "0A1B2C"
			// fails.
			if(actualLength <tlvRow.getTLVMinLen() || actualLength > tlvRow.getTLVMaxLen() )
				throw new BadValueException(I18n.get(
					"admin.configuration.smpp.tlv.error.hex.length.invalid",
					Localizer.getBrowserLocale(),
					new Object[] {val}));
			
			if(tlvRow.getTLVType() == TLV_TYPE_NUMBER_BYTE)
			{
				try
				{
					byte[] b = SmppTLVObject.hexToBytes(val);
					new Byte(b[0]);		
				}
				catch(Exception e)
				{
					throw new BadValueException(I18n.get(
						"admin.configuration.smpp.tlv.error.byte.invalid",
						Localizer.getBrowserLocale(),new Object[] {val}));
				}
			}
			else if(tlvRow.getTLVType() == TLV_TYPE_BITSET)
			{
				try
				{
					BitSet bit_set = new BitSet(); 
					// The bit set is built only to test whether the conversion succeeds, and is
					// then discarded.
					SmppTLVObject.hexToBits(val,bit_set, 8);
				}
				catch(Exception e)
				{
					throw new BadValueException(I18n.get(
						"admin.configuration.smpp.tlv.error.bitset.invalid",
						Localizer.getBrowserLocale(),new Object[] {val}));
				}
			}
		}
		else if(tlvRow.getTLVType() == TLV_TYPE_STRING)
		{
			// Counts the terminating byte, so "abc" is measured as 4 and needs a max length of at
			// least 4.
			int length = val.length()+1; // 0x00 byte is appended in case of string
			if(length < tlvRow.getTLVMinLen() || length > tlvRow.getTLVMaxLen())
			throw new BadValueException(I18n.get(
				"admin.configuration.smpp.tlv.error.string.length.invalid",
				Localizer.getBrowserLocale(),new Object[] {val})); 
		}
			
		return true;
	}// end isValid

	/**
	 * Returns the existing value row, or creates one for this server and definition and attaches
	 * it so later reads see it. Every write path goes through here.
	 */
	private SmppServerTLVRow getRowForSet()
	{
		SmppServerTLVRow row = getSmppServerTLVRow();
		if (row == null) {
			row = SmppServerTLVTable.getInstance().createRow(getOriginSmppServerRow(),tlvRow);
			setDataRow(row);
		}
		return row;
	} 

	public void setValues(VArray vals) throws Exception
	{
		// Null or empty input clears the value instead of being rejected.
		if(vals == null || vals.size() == 0)
		{
			unsetValue();
			return;
		}
		// A single value only; null or empty input is handled above.
		Debug.kcassert(vals.size() <= 1, "Attribute can have only one value");
		setValue( (String) vals.elementAt(0) );
	}

	public void setValue(String val) throws BadValueException
	{
		// Clearing goes through unsetValue instead; a null val throws NullPointerException here.
		if ( val.compareTo("") == 0 )
			throw new BadValueException(I18n.get(
			"admin.configuration.smpp.tlv.error.value.empty",
			Localizer.getBrowserLocale()));
		
		// Validation runs before getRowForSet, so an invalid value neither creates a row nor
		// changes the stored text.
		isValid(val); // determine whether val is valid

		getRowForSet().setTLVValue(val);
	}
	
	public void unsetValue() throws BadValueException
	{
		// Stores the row's not-set marker rather than removing the row, and creates the row first
		// if needed.
		getRowForSet().setTLVValue(SmppServerTLVRow.VALUE_NOT_SET);
	}

	public boolean hasValue()
	{
		// Because of the && order, getRowForSet is reached only after getValue has shown that a
		// row exists, so this check never creates one. A row with status 9999 counts as having no
		// value.
		return getValue() != null && getRowForSet().getStatus() != 9999;
	}

	public boolean isMultiValueAllowed()
	{
		return false;
	}

	public boolean isValueExist(String val)
	{
		return val.equals(getValue());
	}

	@Override
	public boolean isReadOnly()
	{
		// if data row doesn't exist yet, no need to check read only
		if (getDataRow() == null)
			return false;
		else
			return super.isReadOnly();
	}

	public void markAsDeleted() {
		// Sets the status that hasValue treats as deleted; the value row must already exist.
		getSmppServerTLVRow().setStatus(9999);
	}
	
	// === Specific methods ==================================================
	private void checkIfNumber( String sval ) throws BadValueException
	{
		try {				
			// parseLong does not trim, so " 5" fails while "-5" passes.
			Long.parseLong(sval);
		} catch ( NumberFormatException ex ) {
			throw new BadValueException(I18n.get(
					"admin.configuration.smpp.tlv.error.number.invalid",
					Localizer.getBrowserLocale(),new Object[] {sval}));
		}
	}

}
