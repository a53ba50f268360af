/*
 * Applies one step of the report update sequence to the database. handleAction reads the database
 * data, the external data, the transaction manager and the match type from its table object. It
 * then either writes the external rows that the database lacks, or copies external values onto
 * database rows with equal names and writes those rows back. Any other action, and any
 * DBUtilException, is logged and raised as an UpdateDBException.
 */
package com.soltedex.connect.common.db.init.report;

import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.SysReportRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.init.SeedLoader;
import com.soltedex.connect.common.db.init.exception.DBUtilException;
import com.soltedex.connect.common.db.init.exception.UpdateDBException;
import com.soltedex.connect.common.db.init.fw.AbstractUpdater;
import com.soltedex.connect.common.db.init.fw.DataUtil;
import com.soltedex.connect.common.db.init.fw.UpdateSequence;

public final class ReportUpdater extends AbstractUpdater {
    ReportUpdater(ReportTableObject tableObject) {
        super(tableObject);
    }

    public boolean handleAction(int action) throws UpdateDBException {
        try {
            ReportTableObject tableObject = (ReportTableObject) getTableObject();
            DataRowArray dbData = tableObject.getDatabaseView().getData();
            DataRowArray extData = tableObject.getExternalView().getData();
            TransactionManager tm = tableObject.getTM();
            // The match type comes from the update rule, and ReportUpdateRule returns name
            // matching.
            int matchType = tableObject.getUpdateRule().getMatchType();

            switch (action) {
                case UpdateSequence.INSERT_DIFF:
                    Log.println("Inserting reports from external file to database ...");
                    DataRowArray diffArray = DataUtil.getDifference(extData, dbData, matchType);
                    diffArray.update(tm);
                    Log.println("Inserting reports from external file to database successful");
                    break;
                case UpdateSequence.UPDATE_EXISTING:
                    Log.println("Updating existing reports in database ...");
                    // Rows are changed in place inside dbData, so the update below writes the
                    // copied values. Only the description, default date range, default interval
                    // minutes and locked flag are copied.
                    setDBDataFromExternal(extData, dbData);
                    dbData.update(tm);
                    Log.println("Updating existing reports in database successful");
                    break;
                default:
                    UpdateDBException ue = new UpdateDBException("System Report", "Report", "Invalid action = " + action + " for Report");
                    ue.writeToLog();
                    throw ue;
            }

            return true;

        } catch (DBUtilException e) {
            UpdateDBException ue = new UpdateDBException("System Report", "Report", e.getMessage());
            ue.writeToLog();
            throw ue;
        }
    }

    /**
     * Match the names of the reports from the database with the external file and 
     * copy the values of the external file to the database
     * @param extData is the data from the external file
     * @param dbData is the data from the database to be copied
     */
    private void setDBDataFromExternal(DataRowArray extData, DataRowArray dbData) {
      // Database rows with a null name are skipped and only flagged here, so the warning is logged
      // once after the loop however many such rows there are.
      boolean hasNullNameValues = false;
      for(int i=0; i<dbData.size(); i++) {
        SysReportRow dbReport = (SysReportRow) dbData.elementAt(i);
        if (dbReport.getName() == null) {
          hasNullNameValues = true;
          continue;
        }
        
        for (int j=0; j<extData.size(); j++) {
          SysReportRow extReport = (SysReportRow) extData.elementAt(j);        
        
          // The match is exact and case-sensitive. An external row with a null name never matches,
          // because equals(null) is false. If two external rows share a name, the later row's
          // values win, since the inner loop does not stop at the first match.
          if (dbReport.getName().equals(extReport.getName())) {
            dbReport.setDescription(extReport.getDescription());
            dbReport.setDefaultDateRange(extReport.getDefaultDateRange());
            dbReport.setDefaultIntervalMinutes(extReport.getDefaultIntervalMinutes());
            dbReport.setLocked(extReport.isLocked());
          }         
        }
      }
      
      if (hasNullNameValues) {
        Log.println("Warning! Some null report names have been found."); 
        SeedLoader.setWarnings(true);
      }
    }
}
