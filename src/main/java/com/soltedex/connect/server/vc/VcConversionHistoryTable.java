/*
 * Gives one shared handle on the VC_CONVERSION_HISTORY table, created at class load, for fetching
 * every row of a customer or counting rows that match a where clause.
 */
package com.soltedex.connect.server.vc;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.DataSelect;
import com.soltedex.connect.common.db.MasterDataTable;

public class VcConversionHistoryTable extends MasterDataTable {
    private static VcConversionHistoryTable table = new VcConversionHistoryTable();

    public static VcConversionHistoryTable getInstance() { return table; }

    private VcConversionHistoryTable() {
        super( "VC_CONVERSION_HISTORY" );
    }

	/**
	 * The customer id is bound to the single ? placeholder rather than joined into the where text.
	 */
	public VArray getRowsByCustomerId (long customerId)
	{
		String where = "CUSTOMER_ID = ?";

		DataSelect ds = new DataSelect (where);
		ds.addParam (customerId);
		return getRows (ds);
	}

    public long getCountForPredicate(String where) {
      DataSelect ds = new DataSelect(where);
      return getCount(ds);
    }
}
