package com.soltedex.connect.common.tq;

import com.solritra.common.counter.Counter;
import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.ErrorTypes;
import com.solritra.common.logging.Errors;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.counter.CounterDefinitionConstants;
import com.soltedex.connect.common.counter.TimeCounters;
import com.soltedex.connect.common.db.AbortTQException;
import com.soltedex.connect.common.db.BadTQException;
import com.soltedex.connect.common.db.CustomerQueueTable;
import com.soltedex.connect.common.db.DBQuery;
import com.soltedex.connect.common.db.DBTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.TransientTQException;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.cm.PreppingBatchSize;
import com.soltedex.connect.common.sysparam.cm.PreppingFetchSize;
import com.soltedex.connect.common.sysparam.tq.AllRowsOptimization;
import com.soltedex.connect.server.cm.ConversationManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * This class serves as the prepping engine for TQ.
 */
class TQPrep extends CRMObject {
    private TQEngine tqe = null;
    private TQPrepSetup tqs = null;
    private TQLogger tql = null;
    private String sql = null;
    private boolean stopPopulating = false;
    private boolean aborted = false;
    private boolean escalated = false;

    private int batchSize, fetchSize;

    private long campaignID = 0;

    private static TimeCounters ptcEventsPrepped = null;
    private static Counter pcPrepped = new Counter(CounterDefinitionConstants.TQ_PREPPED_COUNT);

    /**
     * Constructor
     *
     * @param  tqe  TQEngine
     */
    TQPrep(TQEngine tqe) {
        this.tqe = tqe;

        //
        // All TQPreps should use the same event timer (so they're thread-safe)
        //
        synchronized (TQPrep.class) {
            // The timers are created once under the class lock and shared by every instance, so
            // prep times from all threads land in one set of counters.
            if (ptcEventsPrepped == null) {
                ptcEventsPrepped = new TimeCounters();
                ptcEventsPrepped.addCounter(CounterDefinitionConstants.TQ_EVENT_PREP_COUNT);
                ptcEventsPrepped.addCounter(CounterDefinitionConstants.TQ_EVENT_PREP_TIME_MIN);
                ptcEventsPrepped.addCounter(CounterDefinitionConstants.TQ_EVENT_PREP_TIME_MAX);
                ptcEventsPrepped.addCounter(CounterDefinitionConstants.TQ_EVENT_PREP_TIME_TOTALS);
            }
        }

        batchSize = PreppingBatchSize.getInstance().getInt();
        fetchSize = PreppingFetchSize.getInstance().getInt();
    }

    /**
     * Method toString
     *
     * @return  String
     */
    public String toString() {
        return sql;
    }

    /**
     * Check for aborted status; rolls back and raises an AbortTQException.
     */
    private void checkAbort(TransactionManager tmInsert)
            throws AbortTQException {
        if (aborted) {
            rollbackPrep(tmInsert);
            throw new AbortTQException("instance " + getInstanceIDString()
                     + ": System Flush in progress; aborted");
        }
    }

    /**
     * Will cause TQPrep to abort as soon as possible
     */
    void abort() {
        aborted = true;
    }

    /**
     *  Close setup for this prepp instance.
     */
    public synchronized void close() {
        // Calling this again does nothing, since tqs is cleared after closing.
        if (tqs != null) {
            tqs.close();
            tqs = null;
        }
    }

    /**
     * Method finalize
     */
    public void finalize() {
        Debug.assertResourceNull(tqs);

        close();
    }

    /**
     * Escalate prep error to System Engineer's attention.
     *
     * @param  tm  TransactionManager
     * @param  ex  SQLException
     */
    private void escalate(TransactionManager tm, SQLException ex) {
        // Only the first error of this prep is escalated. Later failures, e.g. from recovery, stay
        // quiet.
        if (escalated) {
            return;
        }

        escalated = true;
        tqe.escalate(tm, ex);
    }

    /**
     * Returns the current number of inserted customers.
     *
     * @return  long
     */
    long getPrepCount() {
        // This returns 0 before doPrep() has created the logger.
        if (tql == null) {
            return 0;
        }

        return tql.getCount();
    }

    /**
     * This is the main method for populating the customer queue.
     */
    void doPrep()
            throws AbortTQException, TransientTQException, BadTQException {
        try {
            //
            // Setup
            //
            tqs = new TQPrepSetup(tqe.getInstances(), tqe.getEventQueueID());
            tqs.initializePrep();

            //
            // Get (or reuse) logger
            //
            tql = new TQLogger(tqs);

            // Single-customer preps skip the restart log, so they never resume or short-circuit as
            // completed.
            if (!tqs.isSingleCustomer()) {
                if (tql.wasCompleted()) {
                    return;
                }

                if (tql.wasPrepping()) {
                    Log.println("instance " + getInstanceIDString()
                             + ": Restarting Prep, customerID = "
                             + tql.getLastCustomer());
                }

                // re-use random seed from log if this is a
                // restart (wasPrepping)
                if (tqs.isTrial()) {
                    // Reusing the logged seed makes a restarted trial draw the same random sample
                    // as the first run.
                    tqs.getTrials().setSeed(tql.getTrialSeed());
                }
            }

            //
            // Get prep SQL
            //
            sql = TQAssembly.getSQL(tqs);

            // A null SQL string cannot be retried, so it is reported as a bad job rather than a
            // transient one.
            if (sql == null) {
                throw new BadTQException("instance " + getInstanceIDString()
                         + ": sql (prep) string was null");
            }

            Debug.TQV.println("instance " + getInstanceIDString() + ": sql = "
                     + sql);

            //
            // Let's go!
            //
            populateCustQ();
        } catch (SQLException ex) {
            Errors.println(ex);
            throw new TransientTQException("instance " + getInstanceIDString()
                     + ": " + ex.getMessage());
        }
    }

    /**
     * This method does the entire populating of the customer queue
     */
    private void populateCustQ()
            throws BadTQException, AbortTQException, TransientTQException {
        Statement sQuery = null;
        ResultSet rQuery = null;
        TransactionManager tmQuery = null;
        TransactionManager tmInsert = null;
        PreparedStatement sInsert = null;
        PreparedStatement sUpdate = null;
        int statusCode = 0;

        // campaignID is pasted as a literal into the insert SQL, so it must be set before
        // getPreparedInsert() runs.
        campaignID = tqs.getInstance().getInteraction().getCampaignID();

        long instanceID = tqs.getInstance().getID();

        DBTable customer = null;
        BatchHandler bh = null;

        try {
            tmQuery = Database.getDB().getTransactionManager();
            tmInsert = Database.getDB().getTransactionManager();

            //
            // Try all rows optimization
            //
            if (useAllRowsOpt(tmQuery)) {
                Debug.TQV.println("instance " + getInstanceIDString()
                         + ": all rows optimization ON");
            }

            //
            // Query setup
            //
            sQuery = tmQuery.createStatement();
            sQuery.setFetchSize(fetchSize);

            //
            // Insert setup
            //
            sInsert = getPreparedInsert(tmInsert);
            // This returns null unless the instance is recyclable. sendBatches() and the cleanup
            // code only touch it in that case.
            sUpdate = getPreparedUpdate(tmInsert);

            long aggAddBatchTime = 0;
            long aggUpdateLogTime = 0;
            long startTime = CRMTime.getCurrentMillis();

            rQuery = sQuery.executeQuery(sql);

            long fetchTime = CRMTime.getCurrentMillis();

            //
            // Convert resultset to DB abstraction (for date support)
            //
            customer = new DBTable(rQuery);

            long createDBTableTime = CRMTime.getCurrentMillis() - fetchTime;

            bh = new BatchHandler(tmInsert, sInsert, sUpdate);
            createPrepLog(tmInsert);

            // stopPopulating turns true when excludeCustomerFromTrial()
            // detects that the segment has reached its limit.   This
            // allows us to abort further prepping of customers.
            while (customer.next()) {
                // for recyclable mode, check whether the existing
                // event queue row may be recycled.
                if (tqs.getInstance().isRecyclable()) {
                    // if we have an anonymous customer, we
                    // do not allow recycle
                    if (customer.getLong("CUSTOMER_ID") == 0L) {
                        // Status 101 marks an anonymous customer (customer ID 0) as not
                        // recyclable.
                        customer.setInt("EQSTATUSCODE", 101);
                    } else if ((tqs.getInstance().getInteraction().getMsgSendingMode() == 1) &&
                                (tqs.getInstance().getInteraction().
                                getSendHandlerId() == 0)) {
                        // SMS sending without a send handler needs an
                        // SMS number, otherwise do not allow recycle
                        String sms_number = customer.getString("SMS_NUMBER");

                        if ((sms_number == null) ||
                                (sms_number.length() == 0)) {
                            // Status 102 marks a row with no SMS number when sending mode 1 has no
                            // send handler.
                            customer.setInt("EQSTATUSCODE", 102);
                        }
                    }

                    tql.incrementCount(instanceID);

                    // Status 3 rows are inserted into the customer queue, and their event queue
                    // status is also batched. All other statuses, including 101 and 102 set above,
                    // only get their event queue row updated.
                    if (customer.getInt("EQSTATUSCODE") == 3) {
                        bh.addBatch(customer);
                        ptcEventsPrepped.addTime(customer.getTimestamp(
                                "EQINSERTTIME").getTime() +
                                (customer.getTimestamp("EQINSERTTIME").
                                getNanos() / 1000000));
                    } else {
                        bh.updateBatch(customer);
                    }
                }
                // END RECYCLE

                /*
                 *  If looking for matches, figure out what customerID or instanceID we're
                 *  working on
                 */
                else {
                    if (!processCustomer(customer)) {
                        continue;
                    }

                    if (tqs.prepAllSegments()) {
                        // In all-segments mode each row carries its own instance, and the log
                        // counts it per instance.
                        instanceID = customer.getLong("INSTANCEID");
                    }

                    tql.incrementCount(instanceID);

                    long addBatchTime = CRMTime.getCurrentMillis();

                    bh.addBatch(customer);
                    aggAddBatchTime += (CRMTime.getCurrentMillis() -
                            addBatchTime);
                }

                // A checkpoint is written every batchSize counted rows. It stores this row's
                // customer ID, so a restart skips IDs up to and including it (see
                // processCustomer). The counter gets whole batches here, and the remainder is
                // added in finally.
                if ((tql.getCount() % batchSize) == 0) {
                    pcPrepped.addValue(batchSize);

                    long updateLogTime = CRMTime.getCurrentMillis();

                    updateLog(tmInsert, customer.getLong("CUSTOMER_ID"));
                    aggUpdateLogTime += (CRMTime.getCurrentMillis() -
                            updateLogTime);
                }

                // Checked after the row is counted and checkpointed, so the row that hit the
                // segment limit is still prepped.
                if (stopPopulating) {
                    break;
                }
            }

            // flush any remaining batched inserts and updates
            bh.sendBatches();

            // This runs after the final sendBatches(), so it sees every inserted row, and before
            // prepComplete() marks the log finished.
            CustomerQueueTable.getInstance().updateSeedlistCustomerFlag(tmInsert,
                    tqs.getInstance());
            updateLog(tmInsert);

            // print total time taken for event prepping
            tqe.printTQJobString("Instance " + getInstanceIDString() +
                    " targeting:", tql.getCount(), startTime, fetchTime,
                    CRMTime.getCurrentMillis());

            Debug.TQVV.println("Instance " + getInstanceIDString() +
                    " Prepping Phase:" + " Create DBTable time(ms)= " +
                    createDBTableTime + " Add/Execute Batch time(ms)= " +
                    aggAddBatchTime + " Update log time(ms)= " +
                    aggUpdateLogTime + " Batch size = " + batchSize +
                    " Fetch size = " + fetchSize);
        } catch (SQLException ex) {
            // 3003: the prep query could not be parsed
            if (Database.getErrorType(ex) == ErrorTypes.DB_INVALID_SQL) {
                throw new BadTQException("instance " + getInstanceIDString() +
                        ": could not parse prep query:\n" + toString(), ex);
            } else {
                escalate(tmQuery, ex);
                throw new TransientTQException("instance " +
                        getInstanceIDString() + ": " + ex.getMessage());
            }
        } catch (AbortTQException ae) {
            // The abort is only reported when a system flush caused it. The exception is rethrown
            // in every case.
            if (aborted && ConversationManager.isFlushing()) {
                Errors.println("instance " + getInstanceIDString() +
                        " aborted");
            }

            throw ae;
        } finally {
            if (tmQuery != null) {
                //
                // Cleanup Query
                //
                Database.close(rQuery);
                tmQuery.releaseStatement(sQuery);

                // EVEN for SQLException
                tmQuery.close();
            }

            if (tmInsert != null) {
                //
                // The error checks keep the last partial batch out of the
                // counter when prepping failed or was aborted.
                //
                if (!tqs.isSingleCustomerStaging() && !tmInsert.hasError() &&
                        !tmQuery.hasError() && !aborted) {
                    // Adds the last partial batch, e.g. a count of 1234 with a batch size of 500 adds
                    // 234.
                    pcPrepped.addValue(tql.getCount() % batchSize);
                }

                tmInsert.yieldStatement(sInsert);

                if (sUpdate != null) {
                    tmInsert.yieldStatement(sUpdate);
                }

                tmInsert.close();
            }
        }
    }

    /**
     * When all segments are prepped this returns "?". getPreparedInsert() pastes it into the
     * VALUES list, which makes it a fourth bind parameter, filled per row from fields[4].
     */
    private final String getInstanceIDString() {
        if (tqs.prepAllSegments()) {
            return "?";
        } else {
            return String.valueOf(tqs.getInstance().getID());
        }
    }

    private final int getDefaultSegmentOrder() {
        return tqs.getInstance().getSegment().getOrder();
    }

    private void createPrepLog(TransactionManager tmInsert)
                        throws AbortTQException {
        checkAbort(tmInsert);

        long randSeed = 0;

        if (tqs.isTrial()) {
            // IS THERE A TRIAL?
            randSeed = tqs.getTrials().getSeed();
        }

        tql.insertLog(tmInsert, sql, randSeed);
    }

    private void updateLog(TransactionManager tmInsert, long customerID)
                        throws AbortTQException {
        checkAbort(tmInsert);

        tql.updateLog(tmInsert, customerID);
    }

    private void updateLog(TransactionManager tmInsert)
                        throws AbortTQException {
        tql.prepComplete(tmInsert);
    }

    private void rollbackPrep(TransactionManager tmInsert) {
        rollbackPrep(tmInsert, true);
    }

    private void rollbackPrep(TransactionManager tmInsert, boolean markLog) {
        // Undoes the count of one whole batch, which is what a rollback of the uncommitted batch
        // discards.
        tql.rollbackCount(batchSize);

        tmInsert.rollback();

        if (markLog) {
            tql.prepAborted(tmInsert);
        }
    }

    private boolean useAllRowsOpt(TransactionManager tmQuery) {
        if (tqs.isSingleCustomer()) {
            return false;
        }

        // only for database type 1
        if (Database.getType() != Database.ORACLE) {
            return false;
        }

        // The value is read uncached, so a change takes effect on the next prep.
        if (AllRowsOptimization.getInstance().getValueNoCache()) {
            String query = "alter session set optimizer_mode = ALL_ROWS";
            DBQuery dbQuery = new DBQuery(query);

            dbQuery.setCacheable(false);
            tmQuery.executeQuery(dbQuery);
            // The session setting was altered, so the connection is flagged as dirty.
            tmQuery.setDirty(true);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Prepares the batched insert into CUSTOMER_QUEUE. When all segments are
     * prepped, the instance ID is a fourth bound parameter.
     */
    private PreparedStatement getPreparedInsert(TransactionManager tm)
                               throws SQLException {
        return tm.prepareStatement(
                "insert into CUSTOMER_QUEUE " +
                "(STATUS_CODE," +
                "CURRENT_EXECUTION_ATTEMPT," +
                "CURRENT_SEND_ATTEMPT," +
                "CAMPAIGN_ID," +
                "CUSTOMER_ID," +
                "EVENT_QUEUE_ID," +
                "CREATION_DATE," +
                "INSTANCE_ID" +
                ") " + "values (0,0,0," + campaignID + "," + "?," +
                		"?," +
                		"?," +
                		getInstanceIDString() + ")");
    }

    private PreparedStatement getPreparedUpdate(TransactionManager tm)
                               throws SQLException {
        if (!tqs.getInstance().isRecyclable()) {
            return null;
        }

        return tm.prepareStatement(
                "update EVENT_QUEUE " +
                "  set STATUS_CODE = ? " + "where EVENT_QUEUE_ID = ?");
    }

    private long holdCustomerID = 0;

    /**
     * Method processCustomer
     */
    private final boolean processCustomer(DBTable customer) {
        long customerID = customer.getLong("CUSTOMER_ID");

        // Only consecutive rows with the same customer ID are skipped, so this depends on the
        // query returning them grouped. Because holdCustomerID starts at 0, a first row with
        // customer ID 0 is also skipped.
        if (holdCustomerID == customerID) {
            return false;
        }

        holdCustomerID = customerID;

        //
        // Does this customer fit inside the requested Audience?
        // Non-trial jobs automatically satisfy the audience comparison.
        // For trials, the customer's segment order decides whether
        // it is excluded.
        //

        if (tqs.isTrial()) {
            int segOrder = 0;

            if (tqs.prepAllSegments()) {
                segOrder = customer.getInt("SEGMENTORDER");
            } else if (tqs.useSegmentation()) {
                segOrder = getDefaultSegmentOrder();
            }

            if (excludeCustomerFromTrial(segOrder)) {
                return false;
            }
        }

        //
        // Finally, we only want to prep those customers
        // that are greater than the checkpointed customerID.
        //

        return (customerID > tql.getLastCustomer());
    }

    /**
     * Method excludeCustomerFromTrial
     */
    private final boolean excludeCustomerFromTrial(int segOrder) {
        //
        // Is this customer outside the trial audience?
        //
        if (tqs.getTrials().excludeFromAudience(segOrder)) {
            return true;
        }

        //
        // This is a test for the optimization that uses
        // the query to stop prepping when we see locked
        // segment customers.  This works only if a single
        // segment is in Audience.
        //
        if (!tqs.prepAllSegments() &&
                tqs.getTrials().segmentAtLimit(segOrder)) {
            // Stopping early only works when one segment is in the audience. With all segments, a
            // full segment does not mean later rows are full too.
            this.stopPopulating = true;
        }

        return false;
    }

    /**
     * BatchHandler: class to handle the batching and recovery of insert/update db requests
     *  --recover from any Pk violation
     *  --input: already open transaction and 2 PreparedStatement (the update is for event queue status)
     */
    class BatchHandler {
        private TransactionManager tmInsert;
        private PreparedStatement sInsert;
        private PreparedStatement sUpdate;
        private VArray customers;

        // used for the time of insert
        private long now;
        private Timestamp tsNow;
        private boolean isRecovering = false;

        /**
         * Constructor
         */
        BatchHandler(TransactionManager tmInsert, PreparedStatement sInsert,
                     PreparedStatement sUpdate) {
            this.tmInsert = tmInsert;
            this.sInsert = sInsert;
            this.sUpdate = sUpdate;

            // The buffer is sized to one batch, since it only ever holds the rows that have not
            // been sent yet.
            customers = new VArray(batchSize);

            // Every non-recycled row in this prep gets this same creation time.
            now = CRMTime.getCurrentMillis();
            tsNow = new Timestamp(now);
        }

        /**
         * Method setRecovery
         */
        void setRecovery(boolean b) {
            isRecovering = b;
        }

        /**
         * addBatch using the DBTable row, setting the variable fields: --customer_id --eventq_id --time of insert --(if recyclable)
         * eventqstatuscode --(if cross channel) instanceID
         */
        final void addBatch(DBTable customer)
                    throws SQLException {
            // Slot layout: 1 is the customer ID, 2 the event queue ID, 3 the insert time in
            // millis, and 4 the status code (recyclable) or the instance ID (all segments). Slot 0
            // is never used. The same array is replayed by recover(), so these slots must stay in
            // step with addBatch(long[]) and updateBatch(long[]).
            long[] fields = new long[5];

            fields[1] = customer.getLong("CUSTOMER_ID");

            if (tqs.getInstance().isRecyclable()) {
                fields[2] = customer.getLong("EVENT_QUEUE_ID");
                fields[3] = customer.getTimestamp("EQINSERTTIME").getTime() +
                        (customer.getTimestamp("EQINSERTTIME").getNanos() /
                        1000000);
                fields[4] = customer.getInt("EQSTATUSCODE");
            } else if (tqs.prepAllSegments()) {
                fields[4] = customer.getLong("INSTANCEID");
            }

            customers.addElement(fields);

            addBatch(fields);
        }

        /**
         * Method addBatch
         */
        final void addBatch(long[] fields)
                    throws SQLException {
            sInsert.setLong(1, fields[1]); // customer id

            if (tqs.getInstance().isRecyclable()) {
                // Recycled rows keep the insert time of their original event queue row.
                sInsert.setLong(2, fields[2]); // event_queue id
                sInsert.setTimestamp(3, new Timestamp(fields[3])); // time of
                // insert of the recycled tuple

                // Now, make change to status of row in EQ
                updateBatch(fields);
            } else {
                // for tq
                sInsert.setLong(2, tqs.getEventQueueID()); // event_queue
                // id
                sInsert.setTimestamp(3, tsNow); // time of insert of the
                // non-recycled tuple

                if (tqs.prepAllSegments()) {
                    sInsert.setLong(4, fields[4]); // non-recycled
                    // instanceID
                }
            }

            sInsert.addBatch();

            // During recovery every row is sent on its own, so a primary key violation points to
            // exactly one row. Otherwise rows are sent when the shared count reaches a multiple of
            // batchSize, e.g. 500, 1000 with a batch size of 500.
            if (((tql.getCount() % batchSize) == 0) || isRecovering) {
                sendBatches();
            }
        }

        /**
         * Method updateBatch
         */
        final void updateBatch(long[] fields)
                    throws SQLException {
            sUpdate.setInt(1, (int) fields[4]); // status code
            sUpdate.setLong(2, fields[2]); // event queue ID
            sUpdate.addBatch();
        }

        /**
         * Method updateBatch
         */
        final void updateBatch(DBTable customer)
                    throws SQLException {
            long[] fields = new long[5];

            fields[1] = customer.getLong("CUSTOMER_ID");
            fields[2] = customer.getLong("EVENT_QUEUE_ID");
            fields[4] = customer.getInt("EQSTATUSCODE");

            updateBatch(fields);

            // Update-only rows also advance the count, so they can trigger a send too.
            if ((tql.getCount() % batchSize) == 0) {
                sendBatches();
            }
        }

        /**
         * Send batches, if pk error happen, it will recover.
         */
        void sendBatches()
                    throws SQLException {
            try {
                sInsert.executeBatch();

                if (tqs.getInstance().isRecyclable()) {
                    sUpdate.executeBatch();
                }

                // on a PK violation, roll back and go to recovery;
                // on any other error, roll back and escalate if not recovering
            } catch (SQLException ex) {
                // 3002: primary key violation
                if (Database.getErrorType(ex) == ErrorTypes.DB_UNIQUE_KEY_VIOLATION) {
                    // In recovery a violation is rethrown to the per-row catch in recover(), which
                    // handles that single row.
                    if (isRecovering) {
                        throw ex;
                    }

                    // The log is not marked aborted here because prepping continues. rollbackPrep
                    // still subtracts batchSize from the count, and recover() adds the rows back
                    // one by one.
                    rollbackPrep(tmInsert, false);
                    Errors.println("instance " + getInstanceIDString() +
                            ": PK violation detected during prep!");
                    recover();
                } else {
                    if (!isRecovering) {
                        rollbackPrep(tmInsert);
                        escalate(tmInsert, ex);
                    }

                    throw ex;
                }
            } finally {
                // During recovery the buffered rows must survive, because recover() is still
                // looping over them. Otherwise the buffer is emptied whether the send worked or
                // failed.
                if (!isRecovering) {
                    customers.removeAllElements();
                }
            }
        }

        /**
         * This method steps through rows and, depending on error type, adds it back into batch based on satatus code and logs the error
         */
        void recover()
                    throws SQLException {
            setRecovery(true);

            if (!isRecovering) {
                Log.println("instance " + getInstanceIDString() +
                        ": auto-recovery disabled...skipping " + batchSize +
                        " customers");

                return;
            }

            Log.println("instance " + getInstanceIDString() +
                    ": starting prep auto-recovery");

            // The rows are replayed one by one with the recovery flag set, so each one is sent at
            // once.
            for (int i = 0; i < customers.size(); i++) {
                long[] fields = (long[])customers.elementAt(i);

                try {
                    addBatch(fields);

                    if (tqs.prepAllSegments()) {
                        tql.incrementCount(fields[4]); // non-recycled
                        // instanceID
                    } else {
                        // This re-adds the count that rollbackPrep removed, one row at a time.
                        // Rows that fail again are not counted.
                        tql.incrementCount();
                    }
                } catch (SQLException ex) {
                    String recoverMsg = null;

                    // 3002 is a primary key violation. The row is skipped and logged. Any other
                    // error rolls back, marks the log aborted, escalates once and stops recovery.
                    if (Database.getErrorType(ex) == ErrorTypes.DB_UNIQUE_KEY_VIOLATION) {
                        if (tqs.getInstance().isRecyclable()) {
                            // A recyclable row that still collides has its event queue status
                            // written as 3, and that update is sent right away.
                            fields[4] = 3;
                            updateBatch(fields);
                            sendBatches();
                            recoverMsg = "eventQ " + fields[2];
                        } else {
                            recoverMsg = "customer " + fields[1];
                        }

                        Log.println("instance " + getInstanceIDString() +
                                ": prep recovery..." + recoverMsg +
                                " handled");
                    } else {
                        rollbackPrep(tmInsert);
                        escalate(tmInsert, ex);

                        throw ex;
                    }
                }
            }

            Log.println("instance " + getInstanceIDString() +
                    ": prep recovery complete...continuing in normal mode");
            setRecovery(false);
        }
    }
}
