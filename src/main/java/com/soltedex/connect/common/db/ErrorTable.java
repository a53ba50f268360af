/*
 * Loads every ERROR_MASTER row and turns the rows into a lookup from numeric error ID to error
 * name. getHashtable reads all rows through the inherited getRows and casts each one to ErrorRow.
 * It fills a new LongHashtable on each call, so nothing is cached here and each caller gets its
 * own map.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.LongHashtable;

/**
 * This class provides access to the table ERROR_MASTER, which is used to match a numeric error ID to its name.
 */
public class ErrorTable extends MasterDataTable {
//==============================================================================================================================
// Class Data
//==============================================================================================================================

   private static ErrorTable table = new ErrorTable();

//==============================================================================================================================
// Class Methods
//==============================================================================================================================

   public static ErrorTable getInstance() {
      return table;
   }

//******************************************************************************************************************************
//******************************************************************************************************************************

//==============================================================================================================================
// Object Methods
//==============================================================================================================================

    private ErrorTable() {
      super("ERROR_MASTER");
   }

//==============================================================================================================================

   public LongHashtable getHashtable() {
      VArray rows   = getRows();
      // This local table is the new map and hides the static singleton field of the same name
      // inside this method.
      LongHashtable table = new LongHashtable();

      for (int i=0; i < rows.size(); i++) {
         ErrorRow row = (ErrorRow)rows.elementAt(i);
         String value = row.getName();

         // Rows whose name is null are skipped, so a lookup on that ID finds no entry at all
         // rather than a null value.
         if (value != null)
            table.put(row.getID(), value);
      }

      return table;
   }

}              // ErrorTable
