/*
 * Loads the report rows already stored for a company from ReportTable, so the framework can
 * compare them with the rows parsed from the XML files; it holds no state and gets the company
 * from its caller, not from a table object.
 */
package com.soltedex.connect.common.db.init.jasperreport;

import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.ReportTable;
import com.soltedex.connect.common.db.init.exception.LoadDataException;
import com.soltedex.connect.common.db.init.fw.AbstractDatabaseView;

/**
 * DatabaseView for jasperreport table.
 *
 */
public class JasperReportDatabaseView extends AbstractDatabaseView {

    /** @see AbstractDatabaseView#loadDatabaseData(CompanyRow) */
    public DataRowArray loadDatabaseData(CompanyRow company) throws LoadDataException {
        Log.println("Loading database data for JasperReport ...");
        DataRowArray jasperReports = ReportTable.getInstance().getRows(company);
        Log.println("Loading database data for JasperReport successful");
        return jasperReports;
    }
}
