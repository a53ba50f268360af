/*
 * Supplies the database side of the System Parameter seed comparison by returning every row that
 * the SystemParametersTable singleton holds. It logs before and after the read, and it does not
 * use the company argument.
 */
package com.soltedex.connect.common.db.init.sysparam;

import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.SystemParametersTable;
import com.soltedex.connect.common.db.init.exception.LoadDataException;
import com.soltedex.connect.common.db.init.fw.AbstractDatabaseView;

/**
 * The implementation of an AbstractDatabaseView that loads data from the
 * SystemParameters database table.
 */

public final class SysParamDatabaseView extends AbstractDatabaseView
{
    /**
     * Loads the database view.
     */
    public DataRowArray loadDatabaseData(CompanyRow company)
        throws LoadDataException
    {
        Log.println("Loading database data for System Parameters ...");
        // Nothing is filtered by company. If getRows fails, the success message on the next line
        // is not logged.
        DataRowArray sysParams  = SystemParametersTable.getInstance().getRows();
        Log.println("Loading database data for System Parameters successful");
        return sysParams;
    }
}
