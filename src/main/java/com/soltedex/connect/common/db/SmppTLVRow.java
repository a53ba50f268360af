/*
 * Row accessor for a TLV definition in the company-scoped TLV master: its name, type code, length
 * bounds, description and flag bits. The name, length and description getters keep the first value
 * read in a field and reuse it. canDelete permits removal only while no server link refers to the
 * TLV.
 */
package com.soltedex.connect.common.db;

public class SmppTLVRow extends CompanyDataRow
{

	protected void setRowDefaults()
	{
	}

	public boolean canDelete()
	{
		// Returns true only while no server references this TLV, as given by exists.
		return !SmppServerTLVTable.getInstance().exists(this);
	}

	/**
	 * Cached after the first non-null read; while the column is null, each call reads it again.
	 */
	private String tlv_name = null;
	public String getTLVName()
	{
		if ( tlv_name == null )
			tlv_name = getString("tlv_name");

		return tlv_name;
	}

	public void setTLVName(String name)
	{
		setString("tlv_name",name);
	}

	public String getName()
	{
		return getTLVName();
	}

	public void setName(String name)
	{
		setTLVName(name);
	}

	public int getTLVType()
	{
		return getInt("tlv_type");
	}

	public void setTLVType( int type)
	{
		setInt("tlv_type",type);
	}

	/**
	 * -1 means "not read yet", so a stored value of -1 is read again on every call.
	 */
	private int tlv_max_len = -1;
	public int getTLVMaxLen()
	{
		if ( tlv_max_len == -1 )
			tlv_max_len = getInt("tlv_max_len");
		return tlv_max_len;
	}

	public void setTLVMaxLen( int len )
	{
		setInt("tlv_max_len",len);
	}

	private int tlv_min_len = -1;
	public int getTLVMinLen()
	{
		if ( tlv_min_len == -1 )
			tlv_min_len = getInt("tlv_min_len");
		return tlv_min_len;
	}

	public void setTLVMinLen( int len )
	{
		setInt("tlv_min_len",len);
	}
	
	/**
	 * Bit positions passed to the inherited flag helpers: 0 for editable and 1 for use in submit
	 * PDUs.
	 */
	private static final int FLAG_TLV_EDITABLE = 0x00;
	public boolean isTLVEditableSet()
	{
		return isFlagSet(FLAG_TLV_EDITABLE);
	}

	public boolean isTLVEditable()
	{
		return getFlag(FLAG_TLV_EDITABLE);
	}

	public void setTLVEditable(boolean flag)
	{
		setFlag(FLAG_TLV_EDITABLE,flag);
	}

	private static final int FLAG_TLV_USEDFOR_SUBMITPDU = 0x01;
	public boolean  isTLVUsedForSubmitPDUSet()
	{
		return isFlagSet(FLAG_TLV_USEDFOR_SUBMITPDU);
	}

	public boolean isTLVUsedForSubmitPDU()
	{
		return getFlag(FLAG_TLV_USEDFOR_SUBMITPDU);
	}

	public void setTLVUsedForSubmitPDU(boolean flag)
	{
		setFlag(FLAG_TLV_USEDFOR_SUBMITPDU,flag);
	}


	// type definitions ..

	public static final int TLV_TYPE_EMPTY = 0;
	/**
	 * Type codes stored in tlv_type; SmppServerTLVTable.getServerTLVRows passes this column to
	 * SmppTLVObject as its type.
	 */
	public static final int TLV_TYPE_STRING = 1;
	public static final int TLV_TYPE_SHORT = 2;
	public static final int TLV_TYPE_INT = 3;
	public static final int TLV_TYPE_LONG = 4;
	public static final int TLV_TYPE_HEX_STRING = 5;
	public static final int TLV_TYPE_NUMBER_BYTE = 6;
	public static final int TLV_TYPE_BITSET = 7;

	private String tlv_desc = null;
	public String getTLVDescription()
	{
		if ( tlv_desc == null )
			tlv_desc = getString("tlv_description");
		return tlv_desc;
	}

	public void setTLVDescription( String desc)
	{
		setString("tlv_description",desc);
	}
}
