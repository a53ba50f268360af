/*
 * Shared single handle on the VC_COOKIE table for reading a customer's cookie rows, either all
 * unexpired ones or one row by name.
 */
package com.soltedex.connect.server.vc;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.DataSelect;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.MasterDataTable;

public class VcCookieTable extends MasterDataTable {
    private static VcCookieTable table = new VcCookieTable();

    public static VcCookieTable getInstance() { return table; }

    private VcCookieTable() {
        super( "VC_COOKIE" );
    }

	public VArray getRowsByCustomerId (long customerId)
	{
		// The expiry test uses Database.SYSDATE with a strict comparison, so only rows whose
		// EXPIRATION_DATE is later than it are returned.
		String where = "CUSTOMER_ID = ? and EXPIRATION_DATE > " + Database.SYSDATE;
        
		DataSelect ds = new DataSelect (where);
		ds.addParam (customerId);
		return getRows (ds);
	}

    /**
     * Unlike getRowsByCustomerId, this lookup does not check EXPIRATION_DATE, so it can return an
     * expired row.
     */
    public VcCookieRow getRowByCustomerAndName (long customerId, String cookieName)
    {
		String where = "CUSTOMER_ID = ? and NAME = ?";
        
		DataSelect ds = new DataSelect (where);
		ds.addParam (customerId);
        ds.addParam (cookieName);
		return (VcCookieRow) getRow (ds);
    }

}
