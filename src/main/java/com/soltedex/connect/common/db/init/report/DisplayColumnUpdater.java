package com.soltedex.connect.common.db.init.report;

import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.SysReportDisplayColumnsRow;
import com.soltedex.connect.common.db.SysReportDisplayColumnsTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.init.exception.UpdateDBException;
import com.soltedex.connect.common.db.init.fw.AbstractUpdater;
import com.soltedex.connect.common.db.init.fw.UpdateSequence;

/**
 * Updates the display columns.
 */
public final class DisplayColumnUpdater extends AbstractUpdater {

  DisplayColumnUpdater(DisplayColumnTableObject tableObject) {
    super(tableObject);
  }

  /**
   * Codes: 2 inserts external rows missing from the database, 6 updates matching rows, 4 deletes
   * database-only rows; any other code throws.
   */
  public boolean handleAction(int action) throws UpdateDBException {
    switch (action) {
      case UpdateSequence.INSERT_DIFF:
        {
          Log.println("Inserting display columns from external file to database ...");
          // The difference uses the database snapshot taken when this updater was built, not
          // re-read after the delete.
          DataRowArray diffArray = getDispColsDifference(extData, dbData);
          diffArray.update(tm);
          Log.println("Inserting display columns from external file to database successful");
        }
        break;

      case UpdateSequence.UPDATE_EXISTING:
        Log.println("Updating existing display columns from external file ...");
        updateExistingDispCols();
        Log.println("Updating existing display columns from external file successful");
        break;

      case UpdateSequence.DELETE_DIFF:
        Log.println("Deleting display columns from database that are not in external data ...");
        deleteDispColsDifference();
        Log.println("Deleting display columns from database that are not in external data successful");
        break;

      default:
         UpdateDBException ue = new UpdateDBException("System Report",
                                                      "Display Column",
                                                      "Invalid action = " + action + " for Display Column");
         ue.writeToLog();
         throw ue;
    }

    return true;
  }

  /**
   * Delete display columns referenced in database but are not in external data.
   *
   * @throws UpdateDBException
   */
  private void deleteDispColsDifference() throws UpdateDBException {
    // Rows are matched on the pair of report ID and column ID; the display name is not part of the
    // key.
    DataRowArray diffArray = getDispColsDifference(dbData, extData);
    for (int i = 0; i < diffArray.size(); i++) {
      SysReportDisplayColumnsRow displayColumn = (SysReportDisplayColumnsRow) diffArray.elementAt(i);
      // A null update-process code would throw NullPointerException at the comparison below.
      String value = displayColumn.getUpdateProcess();

      // We delete a display column iff
      // 1. it's updt process code is SED (System Exclusive Data); or
      // 2. its updt process code is CD (Created by Deployment).
      if (value.equals("SED") || value.equals("CD")) {
        displayColumn.delete(tm);
      }
    }
  }

  /**
   * Returns the display columns of the source data that have no display column
   * with the same report and column in the other data.
   *
   * @param  srcData  The source <code>DataRowArray</code> compared against while
   *                  finding the difference.
   * @param  destData The other <code>DataRowArray</code> compared while finding
   *                  the difference.
   * @return DataRowArray The result <code>DataRowArray</code> denoting the
   *                          desired difference of display columns.
   */
  private static DataRowArray getDispColsDifference(DataRowArray srcData,
                                                    DataRowArray destData) {
    DataRowArray diffArray = new DataRowArray();
    boolean columnMatched;
    long srcReportID, srcColumnID;
    long destReportID, destColumnID;
    SysReportDisplayColumnsRow srcDispCol, destDispCol;

    // This is a nested scan, O(n*m) in the sizes of the two arrays.
    for (int i = 0; i < srcData.size(); i++) {
      srcDispCol = (SysReportDisplayColumnsRow) srcData.elementAt(i);
      srcReportID = srcDispCol.getSysReportID();
      srcColumnID = srcDispCol.getSysReportColumnID();

      columnMatched = false;
      for (int j = 0; j < destData.size() && !columnMatched; j++) {
        destDispCol = (SysReportDisplayColumnsRow) destData.elementAt(j);
        destReportID = destDispCol.getSysReportID();
        destColumnID = destDispCol.getSysReportColumnID();

        columnMatched = (srcColumnID == destColumnID && srcReportID == destReportID);
      }
      if (!columnMatched) {
        diffArray.addElement(srcDispCol);
      }
    }
    return diffArray;
  }

  /**
   * Updates the Display Columns stored in database by modifying values of
   * its properties as needed based on the external data.
   */
  private void updateExistingDispCols() {
    // The database is re-read inside the transaction, so rows inserted in the same run are also
    // seen.
    DataRowArray dbData = SysReportDisplayColumnsTable.getInstance().getRows(tm);
    SysReportDisplayColumnsRow dbDispCol;
    SysReportDisplayColumnsRow extDispCol;
    long dbColumnId;
    long dbReportId;
    long extColumnId;
    long extReportId;
    boolean columnMatched;

    for (int i = 0; i < dbData.size(); i++) {
      dbDispCol = (SysReportDisplayColumnsRow) dbData.elementAt(i);
      String value = dbDispCol.getUpdateProcess();
      // We update a display column iff
      // 1. it's updt process code is SED (System Exclusive Data); or
      // 2. its updt process code is CD (Created by Deployment).
      if (value.equals("SED") || value.equals("CD")) {
        dbColumnId = dbDispCol.getSysReportColumnID();
        dbReportId = dbDispCol.getSysReportID();

        // Every matching external row is applied, so with duplicate keys the last one wins.
        for (int j = 0; j < extData.size(); j++) {
          extDispCol = (SysReportDisplayColumnsRow) extData.elementAt(j);
          extColumnId = extDispCol.getSysReportColumnID();
          extReportId = extDispCol.getSysReportID();

          columnMatched = (dbColumnId == extColumnId && dbReportId == extReportId);

          if (columnMatched) {
            Log.println("Updated display column: " + dbDispCol.getName());
            // We only want to set the modifiable values here
            dbDispCol.setName(extDispCol.getName());
            dbDispCol.setDefault(extDispCol.isDefault());
            dbDispCol.setDisplayType(extDispCol.getDisplayType());
            dbDispCol.setSpliceType(extDispCol.getSpliceType());
            dbDispCol.update(tm);
          }
        }
      }
    }
  }

  /**
   * These fields are set during construction after super(), so the table object's views are loaded
   * when the updater is built.
   */
  private DisplayColumnTableObject displayColumnTableObject = (DisplayColumnTableObject)getTableObject();

  private DataRowArray dbData = displayColumnTableObject.getDatabaseView().getData();
  private DataRowArray extData = displayColumnTableObject.getExternalView().getData();
  private TransactionManager tm = getTableObject().getTM();
}
