package com.soltedex.connect.common.db.init.company;

import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.CompanyTable;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.init.exception.LoadDataException;
import com.soltedex.connect.common.db.init.fw.AbstractDatabaseView;

/**
 * This is the database view class for objects of type Company
 *
 */
public final class CompanyDatabaseView extends AbstractDatabaseView
{
    /**
     * This method loads data objects from the database for the objects
     * of type Company.
     *
     * @return The DataRowAray containing the loaded data.
     */
    public DataRowArray loadDatabaseData(CompanyRow company) throws LoadDataException
    {
        // These log lines bracket the load, so the log shows whether reading the company table
        // finished.
        Log.println("Loading database data for Company ...");
        // Reads every company row. The company argument does not narrow the result.
        DataRowArray departments = CompanyTable.getInstance().getRows();
        Log.println("Loading database data for Companysuccessful");
        return departments;
    }
}
