package com.soltedex.connect.common.db.init.domain;

import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.DomainTable;
import com.soltedex.connect.common.db.init.exception.LoadDataException;
import com.soltedex.connect.common.db.init.fw.AbstractDatabaseView;

/**
 *    This class represents domain rows from database table.
 */

public final class DomainDatabaseView extends AbstractDatabaseView
{
	
	/**
	 * Calls the getRows() of DomainTable and return DataRowArray returned by 
	 * that method. 
	 * 
	 * @param company
	 * @return DataRowArray
	 * @exception LoadDataException
	 */
	public DataRowArray loadDatabaseData(CompanyRow company) throws LoadDataException
	{
		// load Domains from db
		DataRowArray domains;

		Log.println ("Loading database data for Domain ...");
		
		// Only the rows of the given company are read, so the comparison with external data never
		// sees other companies' domains.
		domains = DomainTable.getInstance().getRows(company);

		// This message is logged only if getRows returned without throwing.
		Log.println ("Loading database data for Domain successful");
		return domains;
	}
}
