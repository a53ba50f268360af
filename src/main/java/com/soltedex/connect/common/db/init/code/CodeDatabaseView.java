package com.soltedex.connect.common.db.init.code;

import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.CodeTable;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.init.exception.LoadDataException;
import com.soltedex.connect.common.db.init.fw.AbstractDatabaseView;

/**
 * This is the database view class for objects of type Code
 *
 */
public final class CodeDatabaseView extends AbstractDatabaseView
{
    /**
        * This methods loads data objects from the database for the objects
     * of type Code.
     *
     * @return The DataRowAray containing the loaded data.
     */
    public DataRowArray loadDatabaseData(CompanyRow company) throws LoadDataException
    {
        // These log lines bracket the load, so the log shows whether reading the code table
        // finished.
        Log.println("Loading database data for Codes ...");
        // Reads every row of the code table. The company argument does not narrow the result.
        DataRowArray codes = CodeTable.getInstance().getRows();
        Log.println("Loading database data for Codes successful");
        return codes;
    }
}
