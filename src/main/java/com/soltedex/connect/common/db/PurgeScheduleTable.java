/*
 * Gives shared access to PURGE_SCHEDULE and selects schedules by their MANUAL flag. It also picks
 * the automatic schedules whose time window contains a given moment. Both automatic-schedule
 * queries filter on MANUAL = "N".
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class PurgeScheduleTable extends MasterDataTable {

	private static PurgeScheduleTable table = new PurgeScheduleTable();
	
	// manual field values
	public static final String manualProcValue = "Y";
	/**
	 * Both values are bound into MANUAL = ? conditions, with "Y" for manual schedules and "N" for
	 * automatic ones.
	 */
	public static final String nonManualProcValue = "N";

	public static PurgeScheduleTable getInstance() {
		return table;
	}

	private PurgeScheduleTable() {
		super("PURGE_SCHEDULE");
	}
        
        public VArray getRows(String manualField) {
             DataSelect ds = new DataSelect("MANUAL = ?");
             ds.addParam(manualField);
             return getRows(ds);
        }
        
        /**
         * Loads every row with MANUAL = "N", then keeps those whose window contains currentDate,
         * in the order the query returned them. If none match, an empty list is returned. Each row
         * runs its own QuietPeriodLight check.
         */
        public List<PurgeScheduleRow> getProceduresToExecute(Date currentDate)
        {
            List<PurgeScheduleRow> procsToExecute = new LinkedList<PurgeScheduleRow>();
            VArray nonManualProcs = getRows(nonManualProcValue);
            PurgeScheduleRow currentPurgeSchedule = null;
            for (int i=0;i<nonManualProcs.size();i++)
            {
                currentPurgeSchedule = (PurgeScheduleRow)nonManualProcs.elementAt(i);
                if (currentPurgeSchedule.isInTimeWindow(currentDate))
                {
                    procsToExecute.add(currentPurgeSchedule);
                }
            }
            return procsToExecute;
        }
        
        public VArray getNonManualRows(String purgeManagerFieldValue) {
             DataSelect ds = new DataSelect("PURGE_MANAGER = ? and MANUAL = ?");
             ds.addParam(purgeManagerFieldValue);
             ds.addParam(nonManualProcValue);
             // Sorted by day code, then start time. A Monday 05:00 row (day 2) comes before a
             // Monday 09:30 row, and both come before DAY_ALL (8) rows.
             ds.setOrder("DAY, START_HOUR, START_MINUTE");
             return getRows(ds);
        }

}
