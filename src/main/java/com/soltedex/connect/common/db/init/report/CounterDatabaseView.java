package com.soltedex.connect.common.db.init.report;

import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.CounterTable;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.init.exception.LoadDataException;
import com.soltedex.connect.common.db.init.fw.AbstractDatabaseView;

/**
 * 
 * CounterDatabaseView
 */

final public class CounterDatabaseView extends AbstractDatabaseView
{
	// Constructor
    public CounterDatabaseView()
    {
    }

    // Methods
    /**
    * 
    * loadDatabaseData
    * Load the entire contents of the master table from the Brick DB into an array of rows.
    */
    public DataRowArray loadDatabaseData(CompanyRow p_company) throws LoadDataException
    {
    	// Returns the whole counter table, with no filtering by the company passed in.
    	Log.println("Loading database data for Counters ...");
        DataRowArray v_counters = CounterTable.getInstance().getRows();
        Log.println("Loading database data for Counters successful");
        return v_counters;
    }     
}
