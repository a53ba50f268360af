package com.soltedex.connect.common.db.init.report;

import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.SysReportTable;
import com.soltedex.connect.common.db.init.exception.LoadDataException;
import com.soltedex.connect.common.db.init.fw.AbstractDatabaseView;

/**
 * Loads the report rows currently stored in the database, without filtering by company.
 */
public final class ReportDatabaseView extends AbstractDatabaseView {

  /**
   * Returns a list of Report
   *
   * @param  company  <code>CompanyRow</code> of company of data.
   * @throws LoadDataException    error condition.
   * @return <code>DataRowArray</code>
   */
  public DataRowArray loadDatabaseData(CompanyRow company)
    throws LoadDataException {

    Log.println("Loading database data for Reports ...");
    // The company argument is not used; all report rows are returned.
    DataRowArray reports = SysReportTable.getInstance().getRows();
    Log.println("Loading database data for Reports successful");
    return reports;
  }
}
