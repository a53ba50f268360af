/*
 * Supplies the database side of the error update by returning the rows held by the ErrorTable
 * singleton, with a log line before and after the read.
 */
package com.soltedex.connect.common.db.init.error;

import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.ErrorTable;
import com.soltedex.connect.common.db.init.exception.LoadDataException;
import com.soltedex.connect.common.db.init.fw.AbstractDatabaseView;

public final class ErrorDatabaseView extends AbstractDatabaseView
{
    // Loading DB data
    public DataRowArray loadDatabaseData(CompanyRow company)
        throws LoadDataException
    {
        Log.println("Loading database data for Errors ...");
        // The rows come from ErrorTable as a whole, not filtered by the company passed in.
        DataRowArray errors = ErrorTable.getInstance().getRows();
        Log.println("Loading database data for Errors successful");
        return errors;
    }
}
