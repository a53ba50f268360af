package com.soltedex.connect.server.profiler;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.LinkRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.profiler.CheckFirstClick;
import com.soltedex.connect.common.sysparam.profiler.CheckFirstRead;
import com.soltedex.connect.server.logger.LogEntryException;
import com.soltedex.connect.server.logger.TrackerLogEntry;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 *  This class logs clicks to the click_history table. It also tracks first click if needed by
 *  determining the number of rows already containing this customer, instance and event queue.
 */

class DBClickHistory  extends CRMObject {
    /**
     * Transaction manager that prepares the insert statement; the batch insert runs on the
     * connection it supplies.
     */
    private TransactionManager tm;

    private PreparedStatement pstmtInsert;
    private CHBatchInsert batchInsert;
    /**
     * A failure preparing the insert is passed to kcassert and rethrown unchecked, so no instance
     * is left with a null batchInsert.
     */
    DBClickHistory( TransactionManager tm)
    {
        this.tm = tm;
        try
        {
            PreparedStatement pstmt = getInsert();
            this.batchInsert = new CHBatchInsert( pstmt);
        }
        catch( SQLException ex)
        {
            Debug.kcassert( false, ex);
            throw new RuntimeException( ex);
        }
    }

    void cleanup()
    {
        Database.close( pstmtInsert);
    }

    /**
     * The in-memory first click and first read sets are cleared only after the batch flush
     * returns, so a failing flush keeps them in place.
     */
    void flush()
        throws SQLException
    {
        batchInsert.flush();
        inMemoryFirstClick.clear();
        inMemoryFirstRead.clear();
    }

    /**
     * Execute the click history insert.
     *
     * @exception SQLException
     * @exception LogEntryException
     */
    void update( TrackerLogEntry entry)
        throws SQLException
    {
        // With link targeting disabled, nothing is written to click history and the entry's first
        // read and first click flags are left unset.
        if( ProfilerSettings.getInstance().PROFILING_LINK_TARGETING_ENABLED)
        {
            // in history-only mode, the first read / first click checks are skipped.
            if( ProfilerSettings.getInstance().PROFILING_HISTORY_ONLY == false)
            {
                // link id -7 entries are not logged to click history
                if( entry.getLinkID() == LinkRow.UNSUBSCRIBE_ME_TRACK)
                {
                    // A -7 entry returns before any flag is set or row is queued.
                    return;
                }
                else if( entry.getLinkID() == LinkRow.READ_GIF_ID)
                {
                    // check if first read
                    entry.setFirstRead( checkRead( entry)); // might throw LogEntryException
                } else
                    entry.setFirstRead( false);
                // Read entries (-3) also go through checkFirst, but checkFirstInMemory always
                // returns false for them, so their first click flag is always false while the
                // check is enabled.
                entry.setFirstClick( checkFirst( entry)); // might throw LogEntryException
            }
            // In history-only mode the flags are never set here, so the FIRST_CLICK_IND written is
            // whatever the entry already holds.
            batchInsert.update( entry);
        }
    }

    /**
     * Prepared once and cached in pstmtInsert; cleanup closes this same statement.
     */
    private PreparedStatement getInsert()
        throws SQLException
    {
        if ( pstmtInsert == null)
        {
            pstmtInsert = this.tm.prepareStatement( sqlInsert);
        }
        return pstmtInsert;
    }

    private final static String sqlInsert
        = "insert into CLICK_HISTORY (                CUSTOMER_ID,                      INSTANCE_ID,                      LINK_ID,                          EVENT_QUEUE_ID,                   DATETIME_CLICK,                   FIRST_CLICK_IND                    )                         values (?,?,?,?,?,?)               ";

    /**
     * Return whether this entry is a first read, i.e. whether no
     * previous log entry exists with the same instance, customer and EQID
     * @param entry
     * @exception LogEntryException
     */
    private boolean checkRead( TrackerLogEntry entry)
        throws SQLException, LogEntryException
   {
       Debug.kcassert( entry.getLinkID() == LinkRow.READ_GIF_ID);
       // The parameter is read without its cache on every call, so a change takes effect on the
       // next entry.
       if( CheckFirstRead.getInstance().getValueNoCache() == false)
       {
           // this parameter tells us that any first read checks are to be ignored
           return true;
       }
       // check in memory if this entry was processed in the past.  Optimization.
       if( checkFirstReadInMemory( entry) == false)
       {
           return false;
       }
       PreparedStatement pstmtRead = null;
       ResultSet rs = null;
       try
       {
           pstmtRead = ProfilerPSPool.getInstance().getPSFirstRead();

           pstmtRead.setLong( 1, entry.getCustomerID());
           pstmtRead.setLong( 2, entry.getInstanceID());
           pstmtRead.setLong( 3, entry.getEventQueueID());
           rs = pstmtRead.executeQuery();
           // The query is expected to return a single count; no row or any nonzero count means not
           // a first read.
           if( rs.next() && rs.getInt( 1) == 0)
           {
               return true;
           }
           else
           {
               return false;
           }
       }
       finally
       {
           Database.close( rs);
           // The pooled statement is handed back only if it was obtained, so a failure in
           // getPSFirstRead does not release a null.
           if( pstmtRead != null)
           {
               ProfilerPSPool.getInstance().releasePSFirstRead( pstmtRead);
           }
       }
    }

    /**
     * Return whether this entry is a first click, i.e. whether no
     * previous log entry exists with the same instance, customer and EQID
     * @param entry
     * @exception LogEntryException
     */
    private boolean checkFirst( TrackerLogEntry entry)
        throws SQLException, LogEntryException
   {
       // Only -2 is rejected here; -3 read entries do reach this method.
       Debug.kcassert( entry.getLinkID() != LinkRow.DETECTOR_GIF_ID);
       if( CheckFirstClick.getInstance().getValueNoCache() == false)
       {
           // this parameter tells us that any first click checks are to be ignored
           return true;
       }
       // check in memory if this entry was processed in the past.  Optimization.
       if( checkFirstInMemory( entry) == false)
       {
           return false;
       }
       PreparedStatement pstmtClick = null;
       ResultSet rs = null;
       try
       {
           pstmtClick = ProfilerPSPool.getInstance().getPSFirstClick();

           pstmtClick.setLong( 1, entry.getCustomerID());
           pstmtClick.setLong( 2, entry.getInstanceID());
           pstmtClick.setLong( 3, entry.getEventQueueID());
           rs = pstmtClick.executeQuery();
           if( rs.next() && rs.getInt( 1) == 0)
           {
               return true;
           }
           else
           {
               return false;
           }
       }
       finally
       {
           Database.close( rs);
           if( pstmtClick != null)
           {
               ProfilerPSPool.getInstance().releasePSFirstClick( pstmtClick);
           }
       }
    }

    private Hashtable inMemoryFirstClick = new Hashtable();
    private boolean checkFirstInMemory( TrackerLogEntry entry)
    {
        // Read entries never count as first clicks and are never added to the click set.
        if( entry.getLinkID() == LinkRow.READ_GIF_ID)
        {
            return false;
        }
        // put replaces any stored entry for the key; only a null previous value means this key is
        // new since the last flush.
        EntryKey newEntry = new EntryKey( entry);
        Object obj = this.inMemoryFirstClick.put( newEntry, entry);
        return obj == null;
    }

    private Hashtable inMemoryFirstRead = new Hashtable();
    private boolean checkFirstReadInMemory( TrackerLogEntry entry)
    {
        Debug.kcassert( entry.getLinkID() == LinkRow.READ_GIF_ID);
        EntryKey newEntry = new EntryKey( entry);
        Object obj = this.inMemoryFirstRead.put( newEntry, entry);
        return( obj == null);
    }

    /**
     * Key made of customer, instance and event queue only; link id and time are ignored, so clicks
     * on different links of one message share a key.
     */
    class EntryKey
    {
        TrackerLogEntry entry;
        EntryKey( TrackerLogEntry entry)
        {
            this.entry = entry;
        }

        public int hashCode()
        {
            // Each long is folded into an int as high 32 bits XOR low 32 bits, as Long.hashCode
            // does; e.g. 0x0000000100000002 gives 3.
            int key = (int)(this.entry.getInstanceID() ^ (this.entry.getInstanceID()>>32));
            key = key ^ (int)(this.entry.getCustomerID() ^ (this.entry.getCustomerID()>>32));
            key = key ^ (int)(this.entry.getEventQueueID() ^ (this.entry.getEventQueueID()>>32));
            return key;
        }

        /**
         * Must compare the same three ids hashCode uses, or equal keys could land in different
         * buckets.
         */
        public boolean equals( Object obj)
        {
            if( obj == null)
                return false;
            if( obj instanceof EntryKey == false)
                return false;
            EntryKey other = (EntryKey)obj;
            return( other.entry.getCustomerID() == this.entry.getCustomerID()
                    && other.entry.getInstanceID() == this.entry.getInstanceID()
                    && other.entry.getEventQueueID() == this.entry.getEventQueueID());
        }
    }

    class CHBatchInsert extends ProfilerBatchUpdate
    {
        CHBatchInsert( PreparedStatement ps)
        {
            super( ps);
        }

        protected void setUp( PreparedStatement pstmt, Object obj)
            throws SQLException
        {
            TrackerLogEntry entry = (TrackerLogEntry)obj;
            pstmt.setLong( 1, entry.getCustomerID());
            pstmt.setLong( 2, entry.getInstanceID());
            pstmt.setLong( 3, entry.getLinkID());
            pstmt.setLong( 4, entry.getEventQueueID());
            pstmt.setTimestamp( 5, entry.getTimestamp());
            // The flag is stored as a Y or N character, not a boolean.
            pstmt.setString( 6, (entry.isFirstClick() ? "Y" : "N"));
        }

    }
}
