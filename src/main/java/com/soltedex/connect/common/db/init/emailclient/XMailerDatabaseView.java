package com.soltedex.connect.common.db.init.emailclient;

import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.XMailerTable;
import com.soltedex.connect.common.db.init.exception.LoadDataException;
import com.soltedex.connect.common.db.init.fw.AbstractDatabaseView;

/**
 * This is the database view for X-Mailer.
 */
public final class XMailerDatabaseView extends AbstractDatabaseView
{
    /**
     * XMailerDatabaseView constructor.
     */
    public XMailerDatabaseView()
    {
        super();
    }

    /**
     * Loads data from the database table.
     *
     * @param  whichCompany The desired company instance.
     *                      This can be <code>null</code>, which will result in
     *                      the default tenancy.
     * @return A <code>DataRowArray</code> object of rows retrieved from
     *         the database table.
     * @throws LoadDataException If an error occurs when loading data from
     *                           the desired database table.
     */
    public DataRowArray loadDatabaseData(CompanyRow whichCompany)
        throws LoadDataException
    {
        Log.println("Loading database data from X_Mailer_master table...");
        // The returned array is handed back as is, and its size is logged before returning.
        DataRowArray xmailerRows = XMailerTable.getInstance().getRows();
        Log.println("Number of XMailerRows in X_Mailer_master table = "
            + xmailerRows.size());
        Log.println("Loading database data from X_Mailer_master table "
            + "successful");

        return xmailerRows;
    }
}
