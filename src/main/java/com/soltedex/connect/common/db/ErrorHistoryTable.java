/*
 * Runs date-range queries on ERROR_HISTORY through one shared instance that is created when the
 * class loads. The private constructor leaves getInstance as the only access point. The
 * two-argument getRows hands off to the four-argument form with bounding on and MAX_ROWS as the
 * limit. That form binds both dates, sorts newest first and caps the result only when asked.
 * MAX_ROWS is read on each call, so any change to it affects later bounded calls.
 */
package com.soltedex.connect.common.db;

import java.util.Date;

/**
 * Error History table access. <p>
 */
public class ErrorHistoryTable extends MasterDataTable {
/**
 *   Maximum limit for historical error retreival.
 */
    public static int MAX_ROWS  = 500;
//==============================================================================================================================
// Class Data
//==============================================================================================================================

   private static ErrorHistoryTable table = new ErrorHistoryTable();

//==============================================================================================================================
// Class Methods
//==============================================================================================================================

   public static ErrorHistoryTable getInstance() {
      return table;
   }

//******************************************************************************************************************************
//******************************************************************************************************************************

//==============================================================================================================================
// Object Methods
//==============================================================================================================================

    private ErrorHistoryTable() {
      super("ERROR_HISTORY");
   }

//==============================================================================================================================

   public DataRowArray getRows (Date startDate, Date endDate) {
        // Example: with MAX_ROWS at 500, a range holding 800 errors returns only the 500 most
        // recent, because the sort is descending on ERROR_DATETIME.
        return getRows( startDate, endDate, true, MAX_ROWS );
   }

//==============================================================================================================================

   public DataRowArray getRows (Date startDate, Date endDate, boolean b_bounded, int limit) {
        // The range is half-open: a row stamped exactly at startDate is included and one at
        // endDate is not. Adjacent ranges such as 10:00–11:00 and 11:00–12:00 therefore never
        // return the same row twice.
        String strWhere = "ERROR_DATETIME >= ? and ERROR_DATETIME < ? ";
        DataSelect ds = new DataSelect (strWhere);
        ds.addParam (startDate);
        ds.addParam (endDate);
        ds.setOrder ("ERROR_DATETIME desc");
        // When b_bounded is false the limit argument is ignored and every matching row is
        // returned.
        if (b_bounded)
            ds.setMaxRows(limit);
        return getRows(ds);
    }

}              // ErrorHistoryTable
