/*
 * Data access for SMPP_TLV_MASTER, the company-scoped table of TLV definitions, with a shared
 * instance created in advance and a lookup by TLV id.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

public class SmppTLVTable extends CompanyDataTable
{
	/**
	 * Created when the class loads, so getInstance needs no lock.
	 */
	private static SmppTLVTable table = new SmppTLVTable();

	// ---------------------------------------------------------------------
	// Constructor
	// ---------------------------------------------------------------------

	public SmppTLVTable()
	{
		super("SMPP_TLV_MASTER");
	}

	// ---------------------------------------------------------------------
	// getInstance
	// ---------------------------------------------------------------------

	public static SmppTLVTable getInstance()
	{
		return table;
	}

	// getRows for TLV id
	// ---------------------------------------------------------------------
	public VArray getRows(long id)
	{
		// Filters on TLV_ID only and returns the matches as a VArray through the inherited
		// getRows.
		DataSelect ds = new DataSelect("TLV_ID = ?");
		ds.addParam(new Long(id));
		return(getRows(ds));
	}

}
