package com.soltedex.connect.common.db.init.emailclient;

import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.EmailClientTable;
import com.soltedex.connect.common.db.init.exception.LoadDataException;
import com.soltedex.connect.common.db.init.fw.AbstractDatabaseView;

/**
 * This class represents Email_Client table for database view 
 * during seeding process
 */
public final class EmailClientDatabaseView extends AbstractDatabaseView
{

	/**
	 * Loads data from the database.
	 * Returns the loaded data from database.
	 * @return DataRowArray containing data loaded from database
	 */
	public DataRowArray loadDatabaseData(CompanyRow company) throws LoadDataException
	{
		Log.println ("Loading database data from Email_Client_Master table...");

		DataRowArray emailClientRows;					
		// Unlike the domain view, the company is not used, so all rows of the table are loaded.
		emailClientRows = EmailClientTable.getInstance ().getRows();

		Log.println ("Number of EmailClients in Email_Client_Master table = " + emailClientRows.size());
		
		Log.println ("Loading database data for Email_Client_Master table successful");
		
		return emailClientRows;
	}
}
