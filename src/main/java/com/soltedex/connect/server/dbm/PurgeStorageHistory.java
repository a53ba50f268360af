package com.soltedex.connect.server.dbm;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.PHRow;
import com.soltedex.connect.common.db.PHStorageHistoryRow;
import com.soltedex.connect.common.db.PHStorageHistoryTable;
import com.soltedex.connect.common.db.PurgeScheduleRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.dbm.RetainStorageHistory;

import java.util.Date;

/**
 * The class PurgeStorageHistory is the purge module for the Storage History table.
 *
 */
public class PurgeStorageHistory extends PurgeModule {

    /**
     * Zero until the first run, so the first newDay check compares against the epoch and the first
     * call purges.
     */
    private long today = 0L;
    private Date todayDate = null;


    /**
     * start - sets currently active rows in the StorageHistory table back to "new".
     */
    @Override
    public int start() {
        // Make all In Process PHStorageHistory rows status'd as new so that
        // purges can process them.
        VArray phStorageHistoryRows = PHStorageHistoryTable.getInstance().getInProcessRows();
        for (int i = 0; i < phStorageHistoryRows.size(); i++) {
            PHStorageHistoryRow phStorageHistoryRow = (PHStorageHistoryRow)phStorageHistoryRows.elementAt(i);
            // Status 10 is the value purgeStorage requires before it will purge, so rows left in
            // process by an earlier run become eligible again.
            phStorageHistoryRow.setStatus(PHRow.NEW);
            phStorageHistoryRow.update();
        }
        // Returns how many rows were reset, not how many were purged.
        return phStorageHistoryRows.size();
    }


    /**
     * process - delete Storage History rows older than the retention period, once per day
     * @param  purgeScheduleRow
     * @return The number of rows deleted.
     */
    @Override
    public long process (PurgeScheduleRow purgeScheduleRow) {

        // Runs at most once per day; today only advances inside setDates, so a skipped call does
        // not move the day forward.
        boolean isTimeToRun = PurgeManager.canPurge() && PurgeManager.newDay(today);
        if (isTimeToRun) {

            // Set current date and current time.
            setDates();

            // Purge.
            return purgeStorage();
        }
        return 0;
    }


    /**
     * purgeStorage - builds the criteria and parameters necessary to purge the storage history tables.
     * @return The number of rows deleted from this purge round.
     */
    private long purgeStorage() {

        // One history row per day acts as both the lock and the log for that day's purge.
        PHStorageHistoryRow phStorageHistoryRow = PHStorageHistoryTable.getInstance().getRow(todayDate);

        if (phStorageHistoryRow == null) {
            phStorageHistoryRow = PHStorageHistoryTable.getInstance().createRow(todayDate);
            phStorageHistoryRow.update();
        }

        // If it's in process, it means the purge is somewhere in its call stack and
        // the purge row hasn't been set back to new yet.  Or something died abruptly
        // and couldn't set it free.  Skip it either way.
        //
        if (phStorageHistoryRow.getStatus() != PHRow.NEW) {
            return 0;
        }

        Debug.DBMVV.println("Send to Misc. purge handler: Purge Storage History.");

        // Retention as a span in milliseconds from the retention date to now, e.g. a retention
        // date 30 days back gives 2592000000.
        long retain = CRMTime.getRealElapsed(CRMTime.getCurrentDate(), getRetentionDate());
        handle(phStorageHistoryRow, retain);

        // rows is filled by performPurge through the inherited state, not by this method.
        return rows;
    }

    /**
     * handle - sets up the purge query and delete statement, then runs the purge.
     * @param phStorageHistoryRow
     * @param retentionMillis  The difference between the retention date and the starting date.
     */
    private void handle(PHStorageHistoryRow phStorageHistoryRow, long retentionMillis) {

        // Clears query, argument and DML state left from an earlier purge before new entries are
        // appended.
        reset();

        // Recomputed from the current time, so the cutoff is now minus the retention span, e.g. 30
        // days before this moment.
        long cutoffTime = CRMTime.getCurrentMillis() - retentionMillis;
        Date cutoffDate = new Date (cutoffTime);

        jobString = "storagehistorydate=" + CRMTime.getDateString(cutoffDate);

        log = phStorageHistoryRow;

        // DML for fetching executeQuery will be the first element.
        query = "select STORAGE_ID from STORAGE_HISTORY where UPDATE_DATETIME <= ? and STATUS_CODE in (30,40)";
        // Parameters are bound in this order to the placeholders of query.
        qArgs = new VArray();
        qArgs.addElement(cutoffDate);

        // The rest should correspond to executeUpdate() order.
        vDML.addElement("delete from STORAGE_HISTORY where STORAGE_ID = ?");

        // Set the names of the columns from the generated query.  Will be used to populate the argument
        // vector for the executeUpdate.
        dArgs.addElement(new String("STORAGE_ID"));

        // Start the cleanup process.  This method repeatedly calls executeQuery()
        // to get a fresh batch of rows to delete.  Will stop when executeQuery()
        // returns nothing new.
        //
        performPurge();
    }


    /**
     * setDates - set today and todayDate to the current time.
     */
    private void setDates() {
        // today gates the next run through PurgeManager.newDay, and todayDate keys the day's
        // history row.
        today = CRMTime.getCurrentMillis();
        todayDate = new Date(today);
    }

    /**
     * getRetentionDate - what date do we hold storage_history back to?
     */
    private Date getRetentionDate() {
        return PurgeManager.getRetentionDate(RetainStorageHistory.getInstance().getInt());
    }

}
