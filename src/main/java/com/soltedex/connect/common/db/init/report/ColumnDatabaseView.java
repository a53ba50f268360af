package com.soltedex.connect.common.db.init.report;

import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.SysReportColumnTable;
import com.soltedex.connect.common.db.init.exception.LoadDataException;
import com.soltedex.connect.common.db.init.fw.AbstractDatabaseView;

class ColumnDatabaseView extends AbstractDatabaseView{
	
	/**
	 * Constructor for database view of a column entity
	 * 
	 */
	public ColumnDatabaseView() {
	}
	
	/**
	 * returns a DataRowArray of SysReportColumnRow objects
	 *
	 * @param   companyRow  a CompanyRow object
	 * @return	a DataRowArray of SysReportColumnRow objects
	 * @throws  LoadDataException 
	 */	
	public DataRowArray loadDatabaseData(CompanyRow companyRow) throws LoadDataException {

		Log.println("Loading database data for Columns ...");
		
		// Returns every row in the system report column table; the company row passed in is not
		// used to filter them.
		DataRowArray columns = SysReportColumnTable.getInstance().getRows();
		
		Log.println("Loading database data for Columns successful");
		
		return columns;
		
	}

}
