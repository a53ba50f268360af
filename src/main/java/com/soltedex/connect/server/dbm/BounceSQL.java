/*
 * Builds the SQL that grades a customer's recent mail history, and carries out the follow-up when
 * a customer is judged undeliverable. The query list is rebuilt on each call, so the system
 * parameters and the database type are read fresh each time. Each query takes the customer ID as
 * its only parameter and returns a code in column one and a count in column two, which the
 * analyzer sums by code. disableCustomer writes through the caller's transaction and leaves the
 * commit to the caller.
 */
package com.soltedex.connect.server.dbm;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.CustomerQueueRow;
import com.soltedex.connect.common.db.CustomerQueueTable;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.sysparam.dbm.MaxBounce;
import com.soltedex.connect.common.sysparam.dbm.MaxBouncePeriod;

class BounceSQL
    extends CRMObject
{
    /**
     * Codes placed in column one of each query so the caller knows which total a count belongs to.
     */
    static final int SUCCESSES        =  1;
    static final int BOUNCED_SUCCESSES=  0;
    static final int FAILURES         = -1;

    private BounceSQL()
    {
    }

    static VArray getQueryList()
    {
        // Order matters: the caller stops at the first query that yields successes, so the
        // positive query is placed first.
        VArray vSQL = new VArray();
        // Positive SQL: recent successful sends that drew no bounce reply
        vSQL.addElement (
         "select "+SUCCESSES+", count(*) EMAIL_COUNT" +
         " from CUSTOMER_HISTORY_V CHV" +
         " where CHV.CUSTOMER_ID = ? and CHV.STATUS_CODE = 1"+
         " and CHV.SEND_DATETIME > " +
         Database.getSQLFunction().subTime (Database.SYSDATE,
                                            getMaxDaysSinceSuccess()) +
         " and not exists (" +
         "   select 'x' from REPLY_HISTORY "+
         "   where CUSTOMER_ID = CHV.CUSTOMER_ID "+
         "   and INSTANCE_ID = CHV.INSTANCE_ID "+
         "   and EVENT_QUEUE_ID = CHV.EVENT_QUEUE_ID "+
         "   and REPLY_HANDLER_ID in ("+
             5L + "," +
             4L + ")) "+
         " group by " +
         ((Database.getType() == Database.SQL)?
                 "isnull(1,STATUS_CODE)" :
                 "1"));

        // Global negative SQL: sends marked undeliverable
        vSQL.addElement (
         "select "+FAILURES+", count(*) EMAIL_COUNT" +
         " from CUSTOMER_HISTORY_V CHV" +
         " where CHV.CUSTOMER_ID = ? and CHV.STATUS_CODE = "
                                       + 104 +
          " group by " +
         ((Database.getType() == Database.SQL) ?
          "isnull(" + FAILURES + "," + "STATUS_CODE)" :
          "1"));

        // Local negative SQL: A success followed an apparent bounce
        vSQL.addElement (
         "select "+BOUNCED_SUCCESSES+", count(*) EMAIL_COUNT" +
         " from CUSTOMER_HISTORY_V CHV" +
         " where CHV.CUSTOMER_ID = ? and CHV.STATUS_CODE = 1"+
         " and exists (" +
         "   select 'x' from REPLY_HISTORY "+
         "   where CUSTOMER_ID = CHV.CUSTOMER_ID "+
         "   and INSTANCE_ID = CHV.INSTANCE_ID "+
         "   and EVENT_QUEUE_ID = CHV.EVENT_QUEUE_ID "+
         "   and REPLY_HANDLER_ID in ("+
             5 + "," +
             4 + ")) " +
         " group by " +
         ((Database.getType() == Database.SQL)?
                 "isnull(0,STATUS_CODE)" :
                 "1"));

        return vSQL;
    }

    /**
     * Read from the MaxBounce parameter on each call; a customer is disabled only when failures
     * exceed this value and there are no successes.
     */
    static int getMaxFailuresAllowed()
    {
        return MaxBounce.getInstance().getInt();
    }

    /**
     * Passed to subTime together with SYSDATE to bound how far back the positive query looks for
     * successful sends.
     */
    private static int getMaxDaysSinceSuccess()
    {
        return MaxBouncePeriod.getInstance().getInt();
    }

    /**
     * All changes go through the caller's transaction manager, so they persist only when the
     * caller commits.
     */
    static void disableCustomer (CustomerRow  cr,
                                 TransactionManager tm)
    {
        // Only unsent queue rows are fetched, so entries that were already sent keep their status.
        VArray custQV =
            CustomerQueueTable.getInstance().getCustomerUnsent (cr);

        // Mark all unsent queue entries for this Customer as dequeued
        for (int i=0 ; i<custQV.size() ; i++)
        {
            CustomerQueueRow custQ = (CustomerQueueRow) custQV.elementAt (i);
            custQ.setStatus (104);
            custQ.update (tm);
        }
        // Sets the status on the row object only; the caller's cr.update writes it out.
        cr.setStatus (2);
    }
}
