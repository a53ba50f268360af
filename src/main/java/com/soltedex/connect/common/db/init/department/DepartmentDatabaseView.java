/*
 * Reads the company's current department rows from the database through the department table
 * singleton, logging before and after the read.
 */
package com.soltedex.connect.common.db.init.department;

import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.DepartmentTable;
import com.soltedex.connect.common.db.init.exception.LoadDataException;
import com.soltedex.connect.common.db.init.fw.AbstractDatabaseView;

public final class DepartmentDatabaseView extends AbstractDatabaseView {
	/**
	 * This method loads the company's departments from the database
	 */
	public DataRowArray loadDatabaseData(CompanyRow company) throws LoadDataException {
		Log.println("Loading database data for Department ...");
		// Only rows for the given company are requested; if this read throws, the success message
		// below is never logged.
		DataRowArray departments = DepartmentTable.getInstance().getAllRows(company);
		Log.println("Loading database data for Department successful");
		return departments;
	}
}
