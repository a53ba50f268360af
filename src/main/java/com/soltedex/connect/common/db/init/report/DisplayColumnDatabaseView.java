package com.soltedex.connect.common.db.init.report;

import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.SysReportDisplayColumnsTable;
import com.soltedex.connect.common.db.init.exception.LoadDataException;
import com.soltedex.connect.common.db.init.fw.AbstractDatabaseView;

/**
 * 
 * DisplayColumnDatabaseView
 */

final public class DisplayColumnDatabaseView extends AbstractDatabaseView
{
	// Constructor
    public DisplayColumnDatabaseView()
    {
    }

    // Methods
    /**
    * Load the entire contents of the master table from the Brick DB into an array of rows.
    */
    public DataRowArray loadDatabaseData(CompanyRow p_company) throws LoadDataException
    {
    	// Returns the whole display-column table with no company filter.
    	Log.println("Loading database data for Display Columns ...");
        DataRowArray v_displayColumns = SysReportDisplayColumnsTable.getInstance().getRows();
        Log.println("Loading database data for Display Columns successful");
        return v_displayColumns;
    }     
}
