/*
 * Purges ERROR_HISTORY rows for one severity; each subclass passes its severity code to the
 * constructor, and that code picks the purge-history row, the retention setting and, through that
 * row, the range of error IDs to purge. process refreshes the dates on a new day and then calls
 * purgeErrors on every call. purgeErrors gets or creates the history row for this severity and
 * todayDate and purges only while that row is NEW. handle fills the inherited query and delete
 * fields and calls performPurge.
 */
package com.soltedex.connect.server.dbm;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.PHErrorHistoryRow;
import com.soltedex.connect.common.db.PHErrorHistoryTable;
import com.soltedex.connect.common.db.PHRow;
import com.soltedex.connect.common.db.PurgeScheduleRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.dbm.RetainErrorHistoryCritical;
import com.soltedex.connect.common.sysparam.dbm.RetainErrorHistoryDiagnostic;
import com.soltedex.connect.common.sysparam.dbm.RetainErrorHistoryError;
import com.soltedex.connect.common.sysparam.dbm.RetainErrorHistoryWarning;

import java.util.Date;

/**
 <doc>
  <des>This class handles purging of one of the error tables.</des>
 </doc>
*/

public abstract class PurgeErrorHistory extends PurgeModule {

    protected long today = 0;
    protected Date todayDate = null;
    /**
     * ops is set back to 0 by process on each new day.
     */
    protected int ops = 0;
    protected int severity;

    protected PurgeErrorHistory(int sev) {
        super();
        severity = sev;
    }

    public int start() {

        // Only in-process rows matching this severity are set back to NEW, but the returned count
        // includes every in-process row fetched, whatever its severity.
        VArray vpher = PHErrorHistoryTable.getInstance().getInProcessRows();

        for (int i = 0; i < vpher.size(); i++) {
            PHErrorHistoryRow pher = (PHErrorHistoryRow) vpher.elementAt(i);
            if (pher.getSeverity() == severity) {
                pher.setStatus(PHRow.NEW);
                pher.update();
            }
            // end if
        }
        // end for

        return vpher.size();
    }

    // end start()

    public long process(PurgeScheduleRow psr) {
        // purgeErrors runs on every call, not only on a new day; later calls on the same day
        // return 0 once the day's history row has left NEW.
        if (PurgeManager.newDay(today)) {
            setDates();
            ops = 0;
        }

        return purgeErrors();
    }

    // end process()

    /**
     * Purge this entry.
     *
     * @return ops
     */
    protected long purgeErrors() {

        // Keying by severity and todayDate gives each severity its own history row for each day.
        PHErrorHistoryRow pher = PHErrorHistoryTable.getInstance().getRow(severity, todayDate);
        if (pher == null) {
            pher = PHErrorHistoryTable.getInstance().createRow(severity, todayDate);
            pher.update();
        }
        if (pher.getStatus() != PHRow.NEW) {
            return 0;
        }

        Debug.DBMVV.println("Error " + severity + " sent to Misc. purge handler.");

        // retain is the milliseconds between the severity's retention date and now, and handle
        // turns it back into a cutoff date.
        long retain = CRMTime.getRealElapsed(CRMTime.getCurrentDate(), getRetentionDate());
        handle(pher, retain);
        return rows;
    }

    // end purgeErrors()

    /**
     * Set up for a utility call to performPurge.
     *
     * @param pher PHErrorHistoryRow
     * @param retentionMillis long
     */
    protected void handle(PHErrorHistoryRow pher, long retentionMillis) {

        // reset everything first
        reset();

        long cutoffTime = (CRMTime.getCurrentMillis() - retentionMillis);
        Date cutoffDate = new Date(cutoffTime);
        jobString = "severity=" + pher.getSeverity() + " before "
                    + CRMTime.getDateString(cutoffDate);
        log = pher;
        // The error-ID bounds come from the history row and BETWEEN includes both ends; qArgs must
        // follow the three placeholders in order: minimum ID, maximum ID, cutoff date.
        query = "select ERROR_HISTORY_ID from ERROR_HISTORY where ERROR_ID between ? and ? and INSERT_DATETIME <= ?";
        qArgs = new VArray();
        qArgs.addElement(new Long(pher.getMinErrorID()));
        qArgs.addElement(new Long(pher.getMaxErrorID()));
        qArgs.addElement(cutoffDate);

        // Each selected ERROR_HISTORY_ID is the only bind value of this single-row delete.
        vDML.addElement("delete from ERROR_HISTORY where ERROR_HISTORY_ID = ? ");
        dArgs.addElement(new String("ERROR_HISTORY_ID"));
        performPurge();
    }

    // end handle()

    /**
     * Set the dates used for the purge today.
     */
    protected void setDates() {
        today = CRMTime.getCurrentMillis();
        todayDate = new Date(today);
    }

    // end setDates()
    protected Date getRetentionDate() {
        // Severity 40 uses the diagnostic setting, 30 warning, 20 error, and any other value,
        // including the 10 passed by one subclass, uses the critical setting.
        if (severity == 40) {
            return PurgeManager.getRetentionDate(RetainErrorHistoryDiagnostic.getInstance().getInt());
        } else if (severity == 30) {
            return PurgeManager.getRetentionDate(RetainErrorHistoryWarning.getInstance().getInt());
        } else if (severity == 20) {
            return PurgeManager.getRetentionDate(RetainErrorHistoryError.getInstance().getInt());
        } else {
            return PurgeManager.getRetentionDate(RetainErrorHistoryCritical.getInstance().getInt());
        }
    }
}  // class end
