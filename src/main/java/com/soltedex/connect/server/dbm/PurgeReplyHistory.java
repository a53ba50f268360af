package com.soltedex.connect.server.dbm;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.PHReplyHistoryRow;
import com.soltedex.connect.common.db.PHReplyHistoryTable;
import com.soltedex.connect.common.db.PHRow;
import com.soltedex.connect.common.db.PurgeScheduleRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.dbm.RetainMessageHistory;

import java.util.Date;

/**
 * Purges REPLY_HISTORY rows whose REPLY_DATETIME is at or before the cutoff set by the
 * message-history retention.
 */
public class PurgeReplyHistory extends PurgeModule
{
    // instance fields
    private long today = 0;
    private Date todayDate = null;

    public int start()
    {
        // figure out where we left off in the processing of this purge event; if in process, make it runnable again
        VArray vphrh = PHReplyHistoryTable.getInstance().getInProcessRows();
        for(int i = 0; i < vphrh.size(); i++)
        {
            PHReplyHistoryRow phrh = (com.soltedex.connect.common.db.PHReplyHistoryRow) vphrh.elementAt(i);
            phrh.setStatus(PHRow.NEW);
            phrh.update();
        }
        return vphrh.size();
    }

    public long process(PurgeScheduleRow psr)
    {
        // if transactions are allowed and we're at the right time of the day,
        if (!PurgeManager.canPurge())
            return 0;

        // ...and it's a new day...
        if (PurgeManager.newDay(today))
        {
            setDates();

            // ...purge messages according to parameters set and return the number of rows purged
            return purgeMessages();
        }
        return 0;
    }

    private long purgeMessages()
    {
        // retrieve/create the DBM log entry that tracks the purging of this object
        PHReplyHistoryRow phrh = PHReplyHistoryTable.getInstance().getRow(todayDate);
        // A new log row is saved before the status check, so the first run of the day finds it
        // pending.
        if (phrh == null)
        {
            phrh = PHReplyHistoryTable.getInstance().createRow(todayDate);
            phrh.update();
        }
        // only pending purges are run
        if (phrh.getStatus() != PHRow.NEW)
            return 0;

        Debug.DBMVV.println("Send to Misc. purge handler: Purge Message History.");
        long retain = CRMTime.getRealElapsed(CRMTime.getCurrentDate(), getRetentionDate());
        handle(phrh, retain);
        return rows;
    }

    private void handle(PHReplyHistoryRow phrh, long retentionMillis)
    {
        reset();

        long cutoffTime = CRMTime.getCurrentMillis() - retentionMillis;
        Date cutoffDate = new Date(cutoffTime);

        jobString = "replyhistorydate" + " before " + CRMTime.getDateString(cutoffDate);
        log       = phrh;

        query     = "select CUSTOMER_ID, INSTANCE_ID, EVENT_QUEUE_ID, REPLY_DATETIME " +
                "from REPLY_HISTORY " +
                "where REPLY_DATETIME <= ?" ;

        qArgs = new VArray();
        qArgs.addElement(cutoffDate);

        // REPLY_DATETIME is one of the delete keys, so the value bound is the exact timestamp read
        // from the select.
        vDML.addElement("delete from REPLY_HISTORY where CUSTOMER_ID = ? and INSTANCE_ID = ? and EVENT_QUEUE_ID = ? and REPLY_DATETIME = ? ");

        // Keys for the above DML, found within the returned result set
        dArgs.addElement(new String("CUSTOMER_ID"));
        dArgs.addElement(new String("INSTANCE_ID"));
        dArgs.addElement(new String("EVENT_QUEUE_ID"));
        dArgs.addElement(new String("REPLY_DATETIME"));

        performPurge();
    }

    private void setDates()
    {
        today = CRMTime.getCurrentMillis();
        todayDate = new Date(today);
    }

    private Date getRetentionDate()
    {
        return PurgeManager.getRetentionDate(RetainMessageHistory.getInstance().getInt());
    }
}
