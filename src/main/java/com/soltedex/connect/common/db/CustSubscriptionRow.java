/*
 * Maps one row of the CUST_SUBSCRIPTION table, which ties a customer to a conversation. The row
 * carries a numeric status code, a random id, and effective and expiration dates. Every insert and
 * update goes first through SubscriptionBizService: subscribe decides whether an insert also
 * records a subscribe event, and the int from updateSubscription chooses a subscribe event, an
 * unsubscribe event or none after the base update. The no-argument insert and update open their
 * own transaction from Database and repeat until commit returns true. The overloads that take a
 * TransactionManager leave commit and close to the caller.
 */
package com.soltedex.connect.common.db;

import com.soltedex.connect.common.biz.subscription.SubscriptionBizService;

import java.util.Date;

/**
 * This class defines the data rows of the CUST_SUBSCRIPTION table. Inserts and
 * updates go through the subscription business logic.
 */

public final class CustSubscriptionRow extends NormalDataRow {
    // status types
    public static final int TERMINATED = 1;
    public static final int OPTING_OUT = 2;
    public static final int OPTING_IN = 3;
    public static final int WAITING = 4;
    public static final int ACTIVE = 5;

    public static final int OPTING_IN_INVALID = 103;

    public static final int INACTIVE = 105;

    /**
     * ACTIVATE and DEACTIVATE are stored in status_code like the other constants;
     * isStatusActivate, isStatusDeactivate and getStatusText all test them.
     */
    public static final int ACTIVATE = 100;
    public static final int DEACTIVATE = 200;

    /**
     * When creating a new row, can set some defaults.
     */
    protected void setRowDefaults() {
        // A new row therefore reads as TERMINATED until one of the status setters changes it.
        setTerminatedStatus();
    }

    /**
     * Inserts the row in its own transaction, retrying until the commit
     * succeeds.
     * 
     * @throws DBRowExistsException
     *             if a row with the same id already exists
     */
    public void insert() throws DBRowExistsException {
        // Each pass takes a fresh transaction manager and reruns the whole insert, business call
        // and event included. The loop has no retry limit; it ends only on a successful commit or
        // a DBRowExistsException.
        while (true) {
            TransactionManager trans = Database.getDB().getTransactionManager();
            // A DBRowExistsException propagates out of the loop without a retry; that transaction
            // is closed without being committed.
            try {
                insert(trans);
            } catch (DBRowExistsException ex) {
                trans.close();
                throw ex;
            }
            // The boolean from commit decides between leaving and retrying, and the transaction is
            // closed on both paths.
            if (trans.commit()) {
                trans.close();
                break;
            }
            trans.close();
        }
    }

    /**
     * Works inside the caller's transaction and neither commits nor closes it; insertSubscription
     * supplies the business call and the event.
     */
    public void insert(TransactionManager txnManager)
            throws DBRowExistsException {
        this.insertSubscription(txnManager);
    }

    /**
     * Sets the user first, so the retrying update() below runs with that user on the row.
     */
    public void update(UserRow user) {
        this.setUser(user);
        update();
    }

    public void update(TransactionManager txnManager, UserRow user) {
        this.setUser(user);
        this.update(txnManager);
    }

    /**
     * Only commit decides whether to retry; the boolean from update(trans) is not looked at.
     */
    public void update() {
        while (true) {
            TransactionManager trans = Database.getDB().getTransactionManager();
            update(trans);
            if (trans.commit()) {
                trans.close();
                break;
            }
            trans.close();
        }
    }

    /**
     * Inserts the row if it is new, falling back to an update if it already
     * exists; otherwise updates the existing row.
     * 
     * @param txnManager
     *            - the transaction manager to use
     * @return true if the row was inserted, the update result if a new row
     *         already existed, false otherwise
     */
    public boolean update(TransactionManager txnManager) {
        boolean status = false;
        // A read-only row is skipped entirely: nothing is written and false is returned.
        if (!this.isReadOnly()) {
            if (this.isNew()) {
                try {
                    this.insertSubscription(txnManager);
                    status = true;
                } catch (DBRowExistsException ex) {
                    // The insert found a row with the same id already stored, so the same values
                    // are written as an update instead, and that update's result is returned.
                    status = this.updateSubscription(txnManager);
                }
            } else {
                this.updateSubscription(txnManager);
            }
        }
        return status;
    }

    private void insertSubscription(TransactionManager txnManager)
            throws DBRowExistsException {

        // subscribe runs before the row is written, so it sees the row's values ahead of the
        // insert. Both branches insert, and only a true result adds a DEFAULT_SUBSCRIBE_ID event
        // afterwards. If super.insert throws DBRowExistsException, no event is created.
        if (SubscriptionBizService.subscribe(txnManager, this)) {
            super.insert(txnManager);
            SubscriptionBizService.CreateEvent(txnManager, this, EventRow.DEFAULT_SUBSCRIBE_ID);
        } else {
            super.insert(txnManager);
        }
    }

    private boolean updateSubscription(TransactionManager txnManager) {
        boolean status = false;
        // A result of 1 adds a subscribe event and 2 adds an unsubscribe event; any other value
        // only updates. In every case super.update runs before the event, and its result is
        // returned.
        switch (SubscriptionBizService.updateSubscription(txnManager, this)) {
        case 1:
            status = super.update(txnManager);
            SubscriptionBizService.CreateEvent(txnManager, this, EventRow.DEFAULT_SUBSCRIBE_ID);
            break;
        case 2:
            status = super.update(txnManager);
            SubscriptionBizService.CreateEvent(txnManager, this, EventRow.DEFAULT_UNSUBSCRIBE_ID);
            break;
        default:
            status = super.update(txnManager);
            break;
        }

        return status;
    }

    /**
     * Each isStatus method compares the stored status_code, read by getStatus, with exactly one
     * constant.
     */
    public boolean isStatusTerminated() {
        return getStatus() == TERMINATED;
    }

    public boolean isStatusOptingOut() {
        return getStatus() == OPTING_OUT;
    }

    public boolean isStatusOptingIn() {
        return getStatus() == OPTING_IN;
    }

    public boolean isStatusWaiting() {
        return getStatus() == WAITING;
    }

    public boolean isStatusActive() {
        return getStatus() == ACTIVE;
    }

    public boolean isStatusOptingInInvalid() {
        return getStatus() == OPTING_IN_INVALID;
    }

    public boolean isStatusInactive() {
        return getStatus() == INACTIVE;
    }

    public boolean isStatusActivate() {
        return getStatus() == ACTIVATE;
    }

    public boolean isStatusDeactivate() {
        return getStatus() == DEACTIVATE;
    }

    public long getCustomerID() {
        return getLong("Customer_ID");
    }

    public void setCustomerID(long id) {
        setLong("Customer_ID", id);
    }

    /**
     * Each status setter writes its matching constant through setStatus into status_code.
     */
    public void setTerminatedStatus() {
        setStatus(TERMINATED);
    }

    public void setOptingOutStatus() {
        setStatus(OPTING_OUT);
    }

    public void setOptingInStatus() {
        setStatus(OPTING_IN);
    }

    public void setWaitingStatus() {
        setStatus(WAITING);
    }

    public void setActiveStatus() {
        setStatus(ACTIVE);
    }

    public void setOptingInInvalidStatus() {
        setStatus(OPTING_IN_INVALID);
    }

    public void setInactiveStatus() {
        setStatus(INACTIVE);
    }

    public void setActivateStatus() {
        setStatus(ACTIVATE);
    }

    public void setDeactivateStatus() {
        setStatus(DEACTIVATE);
    }

    /**
     * Random_ID has a setter here but no getter.
     */
    public void setRandomID(long id) {
        setLong("Random_ID", id);
    }

    public long getConversationID() {
        return getLong("Conversation_ID");
    }

    public void setConversationID(long id) {
        setLong("Conversation_ID", id);
    }

    public Date getExpirationDate() {
        return getDate("expiration_date");
    }

    public void setExpirationDate(Date date) {
        setDate("expiration_date", date);
    }

    public Date getEffectiveDate() {
        return getDate("Effective_date");
    }

    public void setEffectiveDate(Date date) {
        setDate("Effective_date", date);
    }

    public int getStatus() {
        return getInt("status_code");
    }

    public void setStatus(int status) {
        setInt("status_code", status);
    }

    /** get the name of the current status */
    public String getStatusName() {
        // Decodes status_code through the row's inherited decode, whereas the static getStatusText
        // maps codes with a fixed switch.
        return decode("status_code");
    }

    public ConversationRow getConversation() {
        // The cast assumes that the ConversationTable instance returns a ConversationRow for this
        // id.
        return (ConversationRow) ConversationTable.getInstance().getRow(
                getConversationID());
    }

    /**
     * Needs no row. Any code not listed, for example 0 or 6, falls to the default case and returns
     * null.
     */
    public static String getStatusText(int status_code) {
        String statusText = null;
        switch (status_code) {
        case TERMINATED:
            statusText = "Terminated";
            break;
        case ACTIVE:
            statusText = "Active";
            break;
        case OPTING_OUT:
            statusText = "Opting out";
            break;
        case OPTING_IN:
            statusText = "Opting in";
            break;
        case OPTING_IN_INVALID:
            statusText = "Opting in Invalid";
            break;
        case WAITING:
            statusText = "Waiting";
            break;
        case INACTIVE:
            statusText = "Inactive";
            break;
        case ACTIVATE:
            statusText = "Activate";
            break;
        case DEACTIVATE:
            statusText = "Deactivate";
            break;
        default:
            break;
        }
        return statusText;
    }
}
