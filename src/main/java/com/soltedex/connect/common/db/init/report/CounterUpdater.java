/*
 * Carries out the counter table's update actions. INSERT_DIFF writes the seeded counters that the
 * database lacks. DELETE_DIFF removes database counters that are absent from the seeded set, after
 * first removing the report columns that reference each one and the display columns that show
 * those report columns. Two counters count as the same only when creator, type, subtype and
 * aggregation type all match. Every insert and delete goes through the one TransactionManager
 * taken from the table object.
 */
package com.soltedex.connect.common.db.init.report;

import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.CounterRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.SysReportColumnRow;
import com.soltedex.connect.common.db.SysReportColumnTable;
import com.soltedex.connect.common.db.SysReportDisplayColumnsRow;
import com.soltedex.connect.common.db.SysReportDisplayColumnsTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.init.exception.UpdateDBException;
import com.soltedex.connect.common.db.init.fw.AbstractUpdater;
import com.soltedex.connect.common.db.init.fw.UpdateSequence;

/**
 * 
 * CounterUpdater
 */

final public class CounterUpdater extends AbstractUpdater
{
    // Constructor
    
    /**
     * 
     * CounterUpdater
     * 
     * @param p_tableObject
     */
    CounterUpdater(CounterTableObject p_tableObject)
    {
        super(p_tableObject);
    }
    
    // Methods
    /**
     * 
     * handleAction
     * 
     * @param p_action
     * @return
     * @throws UpdateDBException
     * @see com.soltedex.connect.common.db.init.fw.AbstractUpdater#handleAction(int)
     */
    public boolean handleAction(int p_action) throws UpdateDBException
    {
        CounterTableObject v_tableObject = (CounterTableObject) this.getTableObject();
        DataRowArray v_dbData  = v_tableObject.getDatabaseView().getData();
        DataRowArray v_extData = v_tableObject.getExternalView().getData();
        // All writes in every branch use this single transaction manager.
        TransactionManager v_tm = v_tableObject.getTM();
        
        switch (p_action)
        {
            // insert
            case UpdateSequence.INSERT_DIFF:
                Log.println("Inserting counters from external file to database ...");
                // The argument order gives external minus database, so seeded counters with no
                // exact four-field match in the database are the ones inserted.
                DataRowArray v_diffArray = this.getDiffArray(v_extData, v_dbData);
                
                v_diffArray.update(v_tm);  
                
                Log.println("Inserting counters from external file to database successful");
                break;
                
            // update all
            case UpdateSequence.UPDATE_EXISTING:
                this.setDBDataFromExternal(v_extData, v_dbData);
                v_dbData.update(v_tm);
                
                break;
            
            // delete
            case UpdateSequence.DELETE_DIFF:
                Log.println("Deleting counters from database that are not in external data ...");
                // The reversed order gives database rows with no exact match in the seeded set,
                // and these are the rows removed.
                v_diffArray = this.getDiffArray(v_dbData, v_extData);
                
                // For each stale counter, both dependent lookups run before any delete, because
                // the display column search needs the IDs of the matched report columns. Then the
                // report columns, the display columns and finally the counter itself are deleted,
                // all under the same transaction.
                for (int i = 0; i < v_diffArray.size(); i++)
                {
                    CounterRow v_counter = (CounterRow) v_diffArray.elementAt(i);
                    
                    String v_name = v_counter.getCreatorName();
                    String v_typeName = v_counter.getTypeName();
                    String v_subTypeName = v_counter.getSubTypeName();
                    // Aggregation type is part of the key, so report columns are matched on all
                    // four values of the stale row.
                    int v_aggType = v_counter.getAggType();
                    
                    // Lookup counters deleted from external data in Sys_Report_Column table
                    DataRowArray v_columns = this.lookForCounterInColumns(v_name, v_typeName, v_subTypeName, v_aggType, v_tm);
                    
                    // Lookup columns deleted from sys_report_columns table in Sys Report_Display_Columns table
                    DataRowArray v_displayColumns = this.lookForColumnsInDisplayColumns(v_columns, v_tm); 
                    
                    // Delete the columns in Sys_Report_Columns table
                    this.deleteColumns(v_columns, v_tm);
                    
                    // Delete the corresponding display columns in Sys_Report_Display_Columns table
                    this.deleteDisplayColumns(v_displayColumns, v_tm);
                    
                    // Delete the counter from Counter table
                    v_counter.delete(v_tm);
                }
                
                Log.println("Deleting counters from database that are not in external data successful");
                break;
            
            default:
                // Any action code other than the three handled here is logged and rejected.
                UpdateDBException v_ude = new UpdateDBException("Invalid action = " + p_action + " for Counter");
                v_ude.writeToLog();
                throw v_ude;
        }
        
        // True is returned for every handled action, and failures surface only as exceptions.
        return true;
    }
    
    // Return values that are in the first array, but not in the second array
    private DataRowArray getDiffArray(DataRowArray p_srcData, DataRowArray p_destData)
    {
        // Nested scan whose cost grows with the product of the two sizes, though the inner loop
        // stops at the first match. Example: source rows (A,T,S,1) and (A,T,S,2) against a
        // destination holding only (A,T,S,1) give a result of just (A,T,S,2).
        DataRowArray v_diffArray = new DataRowArray();
        
        for (int i = 0; i < p_srcData.size(); i++)
        {
            CounterRow v_srcRow =(CounterRow) p_srcData.elementAt(i);
            
            String v_creatorName = v_srcRow.getCreatorName();
            String v_typeName = v_srcRow.getTypeName();
            String v_subTypeName = v_srcRow.getSubTypeName();
            int v_aggType = v_srcRow.getAggType();
            
            boolean v_matched = false;
            
            for (int j = 0; j < p_destData.size() && !v_matched; j++)
            {
                CounterRow v_destRow = (CounterRow) p_destData.elementAt(j);
                
                String v_destCreatorName = v_destRow.getCreatorName();
                String v_destTypeName = v_destRow.getTypeName();
                String v_destSubTypeName = v_destRow.getSubTypeName();
                int v_destAggType = v_destRow.getAggType();
                
                // The source row's creator, type and subtype must be non-null because equals is
                // called on them; a null on the destination side simply fails the match.
                if (v_creatorName.equals(v_destCreatorName) &&
                    v_typeName.equals(v_destTypeName) &&
                    v_subTypeName.equals(v_destSubTypeName) &&
                    v_aggType == v_destAggType)
                {
                    v_matched = true;
                }
            }
            
            if (!v_matched)
                v_diffArray.addElement(v_srcRow);
        }
        
        return v_diffArray;
    }

    private void setDBDataFromExternal(DataRowArray p_extData, DataRowArray p_dbData)
    {
        // Nothing can be updated
    }

    /**
     * Reads every report column row through p_tm on each call, so the table is read once per stale
     * counter. A column is returned when either of its two counter slots matches all four fields,
     * and a column naming the counter in both slots is still added only once.
     */
    private DataRowArray lookForCounterInColumns(String p_creatorName, String p_typeName, String p_subTypeName, int p_aggType,
        TransactionManager p_tm)
    {
        DataRowArray v_columns = SysReportColumnTable.getInstance().getRows(p_tm);
        DataRowArray v_matchedColumns = new DataRowArray();

        for (int i = 0; i < v_columns.size(); i++)
        {
            SysReportColumnRow v_column = (SysReportColumnRow) v_columns.elementAt(i);

            String v_creatorName1 = v_column.getCreatorName1();
            String v_typeName1 = v_column.getTypeName1();
            String v_subTypeName1 = v_column.getSubTypeName1();
            int v_aggType1 = v_column.getAggType1();

            // Subtype and aggregation type must match exactly here, unlike the check in
            // ColumnValidator, where the subtype is optional.
            boolean v_cntr1Matched = p_creatorName.equals(v_creatorName1) &&
                                     p_typeName.equals(v_typeName1) &&
                                     p_subTypeName.equals(v_subTypeName1) &&
                                     p_aggType == v_aggType1;

            String v_creatorName2 = v_column.getCreatorName2();
            String v_typeName2 = v_column.getTypeName2();
            String v_subTypeName2 = v_column.getSubTypeName2();
            int v_aggType2 = v_column.getAggType2();

            boolean v_cntr2Matched = p_creatorName.equals(v_creatorName2) &&
                                     p_typeName.equals(v_typeName2) &&
                                     p_subTypeName.equals(v_subTypeName2) &&
                                     p_aggType == v_aggType2;

            if (v_cntr1Matched || v_cntr2Matched)
                v_matchedColumns.addElement(v_column);
        }

        return v_matchedColumns;
    }

    /**
     * Returns every display column row whose report column ID equals the ID of one of the given
     * columns. Example: columns with IDs 7 and 9, against display rows pointing at 7, 7 and 12,
     * return the two rows for 7. An empty column list returns an empty array, although the display
     * table is still read.
     */
    private DataRowArray lookForColumnsInDisplayColumns(DataRowArray p_columns, TransactionManager p_tm)
    {
        DataRowArray v_displayColumns = SysReportDisplayColumnsTable.getInstance().getRows(p_tm);
        DataRowArray v_matchedDisplayColumns = new DataRowArray();

        for (int j = 0; j < p_columns.size(); j++)
        {
            long v_columnID = ((SysReportColumnRow) p_columns.elementAt(j)).getID();

            for (int i = 0; i < v_displayColumns.size(); i++)
            {
                SysReportDisplayColumnsRow v_displayColumn = (SysReportDisplayColumnsRow) v_displayColumns.elementAt(i);

                long v_displayColumnID = v_displayColumn.getSysReportColumnID();

                if (v_displayColumnID == v_columnID)
                    v_matchedDisplayColumns.addElement(v_displayColumn);
            }
        }

        return v_matchedDisplayColumns;
    }

    /**
     * Deletes each given report column row under p_tm, in array order.
     */
    private void deleteColumns(DataRowArray p_columns, TransactionManager p_tm)
    {
        for (int i = 0; i < p_columns.size(); i++)
        {
            SysReportColumnRow v_column = (SysReportColumnRow) p_columns.elementAt(i);
            v_column.delete(p_tm);
        }
    }

    private void deleteDisplayColumns(DataRowArray p_displayColumns, TransactionManager p_tm)
    {
        for (int i = 0; i < p_displayColumns.size(); i++)
        {
            SysReportDisplayColumnsRow v_dc = (SysReportDisplayColumnsRow) p_displayColumns.elementAt(i);
            v_dc.delete(p_tm);
        }
    }  
}
