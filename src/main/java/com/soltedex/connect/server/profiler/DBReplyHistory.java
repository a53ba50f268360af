/*
 * Writes reply log entries into the REPLY_HISTORY table through one prepared insert statement
 * wrapped in a batch helper. The constructor prepares the statement from the given
 * TransactionManager and builds the batch object around it. After that, insert hands entries to
 * the batch, flush pushes pending work to the database, and cleanup closes the statement. The
 * inner batch class binds the seven insert parameters from one entry and cuts long text to fit.
 */
package com.soltedex.connect.server.profiler;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.logger.ReplyLogEntry;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DBReplyHistory extends CRMObject
{
    /**
     * Source of the prepared statement, kept for the object's lifetime and used by getInsert.
     */
    private TransactionManager tm = null;
    private PreparedStatement pstmtInsert = null;

    private RHBatchInsert batchInsert;

    
    /**
     * The statement is prepared once here, so every later insert reuses the same statement and
     * batch object.
     */
    DBReplyHistory(TransactionManager tm)
    {
        this.tm = tm;

        try
        {
            PreparedStatement pstmt = getInsert();
            batchInsert = new RHBatchInsert(pstmt);
        }
        catch(SQLException ex)
        {
            Debug.kcassert(true, ex);
        }
    }


    void cleanup()
    {
        Database.close(pstmtInsert);
    }


    void flush() throws SQLException
    {
        batchInsert.flush();
    }

    
    /**
     * Prepares the statement on the first call only and caches it in pstmtInsert; later calls
     * return that same statement, which cleanup closes.
     */
    private PreparedStatement getInsert() throws SQLException
    {
        if (this.pstmtInsert == null)
        {
            String dbStmt =
            "insert into REPLY_HISTORY" +
            " (" +
                "            CUSTOMER_ID," +
                "                  INSTANCE_ID," +
                "                  EVENT_QUEUE_ID," +
                "               REPLY_HANDLER_ID," +
                "    \t\t  KEYWORD_MATCH," +
                "                MSG_DLVRY_STATUS," +
                "             REPLY_DATETIME" + 
                "                )" +
                "                     values (?,?,?,?,?,?,?)" +
                "         ";
        
        
            this.pstmtInsert = tm.prepareStatement(dbStmt);
        }
        return pstmtInsert;
    }


    /**
     * Synchronized so that concurrent callers hand entries to the shared batch one at a time.
     */
    synchronized void insert(ReplyLogEntry entry) throws SQLException
    {
        batchInsert.update(entry);
    }

    
    
    private class RHBatchInsert extends ProfilerBatchUpdate
    {
        RHBatchInsert(PreparedStatement ps)
        {
            super(ps);
        }
        
        /**
         * Binds one entry. The Object is cast to ReplyLogEntry, so any other type fails with
         * ClassCastException. Parameter positions follow the column order in getInsert.
         */
        protected void setUp(PreparedStatement pstmt, Object obj)
            throws SQLException
        {
            ReplyLogEntry entry = (ReplyLogEntry)obj;
            String status = null;
            
            pstmt.setLong(1, entry.getCustomerID());         
            pstmt.setLong(2, entry.getInstanceID());            
            pstmt.setLong(3, entry.getEventQueueID());                
            pstmt.setLong(4, entry.getReplyHandlerID());  
        
            // The reason text is stored as KEYWORD_MATCH. A 5000-character reason keeps only its
            // first 4000 characters, and a null reason is bound as null.
            String keywordMatch = entry.getReason();
            
            // text columns hold at most 4000 characters
            if(keywordMatch != null && keywordMatch.length() > 4000)

                keywordMatch = keywordMatch.substring(0, 4000);
                
            pstmt.setString(5, keywordMatch);
                        
            status = entry.getMsgDlvryStatus();
            
            // The delivery status gets the same 4000-character cut as the keyword text.
            if(status != null && status.length() > 4000)
            status = status.substring(0, 4000);
            
            pstmt.setString(6, status);
            pstmt.setTimestamp(7, entry.getTimestamp());
            
        }
    }


}
