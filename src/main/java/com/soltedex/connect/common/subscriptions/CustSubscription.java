/*
 * Keeps customers' subscriptions to conversations in CustSubscriptionRow entries and writes each
 * change through the shared TransactionManager. The public entry points take IDs, email addresses,
 * SMS numbers or rows and resolve them through the table singletons. Any lookup that comes back
 * null raises SubscriptionMgrException before a row is touched. The calls then funnel into a few
 * row-level methods that set a status code, set the process tag on most paths, and call
 * update(tm). Opt-in activation, waiting activation and termination change the status of an
 * existing row; the opt-in and termination methods are synchronized on this instance.
 */
package com.soltedex.connect.common.subscriptions;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.ConversationTable;
import com.soltedex.connect.common.db.CustSubscriptionRow;
import com.soltedex.connect.common.db.CustSubscriptionTable;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InstanceQueueTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;

import java.util.Date;

/**
 * Manages customer subscriptions
 *
 */
public final class CustSubscription extends CRMObject {
    /**
     * Passed to update(tm) on every row write; the shown methods never begin or commit through it
     * themselves.
     */
    private TransactionManager  tm;
    /**
     * Written onto the row by the subscribe and unsubscribe paths before each update; the opt-in,
     * waiting and termination methods leave the row's process unchanged.
     */
    private String              crmProcess = "SM";

    /**
     * Constructor
     *
     */
    public CustSubscription( TransactionManager tm ) {
        this.tm = tm;
    }

    /**
     * Applies only to calls made after it, because the tag is read at each row write and not
     * stored on rows up front.
     */
    public void setProcess(String crmProcess) {
        this.crmProcess = crmProcess;
    }

    /**
     * Subscribes a customer to a conversation.
     *
     * @param custID the customer's ID.
     * @param convID the conversation's ID.
     * @param effDate the effective date (not used).
     * @throws SubscriptionMgrException
     */
    public void subscribe( long custID, long convID,
        Date effDate ) throws SubscriptionMgrException {

        // effDate is dropped, so this behaves exactly like the two-ID form.
        subscribe( custID, convID );
    }

    /**
     * Subscribes a customer to a conversation.
     *
     * @param custID the customer's ID.
     * @param convID the conversation's ID.
     * @throws SubscriptionMgrException
     */
    public void subscribe( long custID, long convID )
        throws SubscriptionMgrException {

        // A null row means the conversation ID is unknown, so the exception is thrown before any
        // subscription row is looked up or created.
        ConversationRow convRow = (ConversationRow)ConversationTable.getInstance().getRow(convID);

        if (convRow == null) {
            throw new SubscriptionMgrException(
                "Conversation not found: " + convID );
        }
        subscribe( custID, convRow );

    }

    /**
     * Passes true, so an existing row is re-activated as well as a new one being created.
     */
    public void subscribe( long custID, ConversationRow convRow )
    throws SubscriptionMgrException {
        subscribe( custID, convRow, true );
    }

    /**
     * Subscribes a customer to a conversation.
     *
     * @param custID the customer's ID.
     * @param convRow the conversation.
     * @param alwaysActivate whether an existing subscription is activated; a newly
     * created subscription is always activated.
     * @throws SubscriptionMgrException
     */
    public void subscribe( long custID, ConversationRow convRow,
        boolean alwaysActivate) throws SubscriptionMgrException {

        // Starts from the caller's flag and is forced to true below when no row exists yet.
        boolean activate = alwaysActivate;

        long convID = convRow.getID();

        // see if there is already a subscription entry in the customer
        // subscription table: custID <-> convID
        CustSubscriptionRow custSubsRow =
            CustSubscriptionTable.getInstance().getCustSubscription(
                convRow, custID);

        // The new row exists only in memory until the update(tm) at the end of this method, so a
        // failure before then leaves nothing stored.
        if (custSubsRow == null) {
            // no subscription entry. to subscribe, create one
            custSubsRow =
                (CustSubscriptionRow) CustSubscriptionTable.getInstance().createRow();
            custSubsRow.setCustomerID(custID);
            custSubsRow.setConversationID(convID);
            activate = true; // we need to activate the newly added subscription
        }

        // With alwaysActivate false and an existing row, the status is kept. For example, a row at
        // 200 stays at 200, but its process is still overwritten and the row is rewritten.
        if (activate) {
            // activate the subscription
            custSubsRow.setStatus( 100 );
        }
        custSubsRow.setProcess(crmProcess);

        // update the database
        custSubsRow.update( tm );

    }

    /**
     * Activates the given subscription entry and stores it.
     *
     * @param custSubsRow
     * @param convRow
     */
    public void subscribe( CustSubscriptionRow custSubsRow, ConversationRow convRow )
    throws SubscriptionMgrException {

        // The assertions are the only use of convRow here; the row's status is set without
        // checking its current value.
        Debug.kcassert( custSubsRow != null );
        Debug.kcassert( convRow != null );

        // activate the subscription
        custSubsRow.setStatus( 100 );
        custSubsRow.setProcess(crmProcess);

        // update the database
        custSubsRow.update( tm );

    }

    /**
     * Walks instance to interaction to campaign to conversation and hands that conversation to the
     * matching unsubscribe overload; getRow is called with a second argument of true.
     */
    public void unsubscribeByInstance(long custID, long instanceID)
        throws SubscriptionMgrException {
        InstanceQueueRow instance =
            (InstanceQueueRow) InstanceQueueTable.getInstance().
                getRow(instanceID, true);
        if (instance == null) {
            throw new SubscriptionMgrException(
                "Instance not found: " + instanceID);
        }
        unsubscribe(custID,
                    instance.getInteraction().getCampaign().getConversation());
    }

    /**
     * Unlike subscribe, unsubscribing needs an existing subscription row; the missing case is
     * reported by the overload below.
     */
    public void unsubscribe( long custID, long convID )
        throws SubscriptionMgrException {

        ConversationRow convRow = (ConversationRow)ConversationTable.getInstance().getRow(convID);

        if (convRow == null) {
            throw new SubscriptionMgrException(
                "Conversation not found: " + convID );
        }
        unsubscribe( custID, convRow );

    }

    /**
     * Looks the row up by conversation ID and customer ID; no row means an exception, and nothing
     * is created.
     */
    private void unsubscribe( long custID, ConversationRow convRow )
        throws SubscriptionMgrException {

        long convID = convRow.getID();

        CustSubscriptionRow custSubsRow = CustSubscriptionTable.getInstance().
            getCustSubscription(convID, custID);
        if (custSubsRow == null) {
            throw new SubscriptionMgrException(
                "Can't find a subscription entry in the subscription table " +
                "for customer: " + custID + " in conversation " + convID);
        }
        unsubscribe(custSubsRow, convRow);
    }

    /**
     * Sets status 200 whatever the current status is, and does no existence check, so the caller
     * must supply a real row; convRow is not read.
     */
    public void unsubscribe( CustSubscriptionRow custSubsRow,
                             ConversationRow convRow) throws SubscriptionMgrException {

        custSubsRow.setStatus( 200 );
        custSubsRow.setProcess(crmProcess);

        // update the database
        custSubsRow.update( tm );

    }

    /**
     * The conversation name is resolved within the customer's company, so a conversation with the
     * same name in another company is not matched.
     */
    public void unsubscribe( String custEmail, String convName )
        throws SubscriptionMgrException {

        CustomerRow cust = CustomerTable.getInstance().getCustomerByEmail(custEmail);

        if (cust == null) {
            throw new SubscriptionMgrException(
                "customer not found: " + custEmail );
        }
        ConversationRow convRow =
            (ConversationRow)ConversationTable.getInstance().getRowByName(
                convName, cust.getCompanyID());
        if (convRow == null) {
            throw new SubscriptionMgrException(
                "Conversation not found: " + convName );
        }
        unsubscribe( cust.getID(), convRow );
    }

    /**
     * Returns the resolved customer so that the caller can use the record it found from the SMS
     * number.
     */
    public CustomerRow unsubscribeBySMSNumber( String smsNumber, String convName )
        throws SubscriptionMgrException {

        CustomerRow cust = CustomerTable.getInstance().getCustomerBySMSNumber( smsNumber );

        if (cust == null) {
            throw new SubscriptionMgrException(
                "customer not found, smsnumber: " + smsNumber );
        }
        ConversationRow convRow =
            (ConversationRow)ConversationTable.getInstance().getRowByName(
                convName, cust.getCompanyID());
        if (convRow == null) {
            throw new SubscriptionMgrException(
                "Conversation not found: " + convName );
        }
        unsubscribe( cust.getID(), convRow );
        return cust;
    }

    /**
     * Drops the customer from every conversation they have a row for, not just one.
     */
    public void unsubscribe( String custEmail )
        throws SubscriptionMgrException {

        CustomerRow cust = CustomerTable.getInstance().getCustomerByEmail(custEmail);

        if (cust == null) {
            throw new SubscriptionMgrException(
                "customer not found: " + custEmail );
        }
        unsubscribe( cust );
    }

    /**
     * Same as the single-conversation SMS variant but covers all the customer's subscriptions; the
     * found customer is returned.
     */
    public CustomerRow unsubscribeBySMSNumber( String smsNumber )
        throws SubscriptionMgrException {

        CustomerRow cust = CustomerTable.getInstance().getCustomerBySMSNumber( smsNumber );

        if (cust == null) {
            throw new SubscriptionMgrException(
                "customer not found: " + smsNumber );
        }
        unsubscribe( cust );
        return cust;
    }

    public void unsubscribe( long custID )
        throws SubscriptionMgrException {

        CustomerRow cust = (CustomerRow)CustomerTable.getInstance().getRow( custID );

        if (cust == null) {
            throw new SubscriptionMgrException(
                "customer not found: " + custID );
        }
        unsubscribe( cust );
    }

    /**
     * Each row is re-statused and written in turn, using the conversation the row itself points
     * to. An empty subscription list writes nothing. An exception part-way leaves the earlier rows
     * already passed to update(tm).
     */
    public void unsubscribe( CustomerRow cust )
        throws SubscriptionMgrException {

        // goes thru all subscriptions of the customer and unsubscribes him/her
        // from them

        VArray subscriptions = cust.getSubscriptions();

        for (int i = 0; i < subscriptions.size(); ++i) {

            CustSubscriptionRow subs = (CustSubscriptionRow)subscriptions.elementAt(i);
            unsubscribe( subs, subs.getConversation() );
        }

    }

    /**
     * Acts only when the row is OPTING_IN; any other status returns without change or error. A
     * missing row, missing conversation or missing campaign throws.
     */
    public synchronized void activateOptInSubscription(long custID, long convID)
        throws SubscriptionMgrException {

        // locate the customer subscription which is pending opt-in and set its
        // status depending on whether the conversation uses double permissions

        CustSubscriptionRow custSubsRow = CustSubscriptionTable.getInstance().getCustSubscription(convID, custID);
        if (custSubsRow == null) {
            throw new SubscriptionMgrException(
                "CustSubscription.activateSubscription:  Can't find a subscription entry in the subscription table " +
                          "for customer: " + custID + " in conversation " + convID);
        }

        if (custSubsRow.getStatus() == CustSubscriptionRow.OPTING_IN) {

            ConversationRow conv = (ConversationRow)ConversationTable.getInstance().getRow( convID );
            if (conv == null) {
                throw new SubscriptionMgrException(
                          "CustSubscription.activateSubscription: Conversation not found: " + convID);
            }

            // A campaign of type 5 must exist for the conversation; the row found is only checked
            // for null.
            CampaignRow campaignRow = conv.getCampaignByType( 5 );

            if (campaignRow == null) {
                throw new SubscriptionMgrException(
                          "CustSubscription.activateSubscription: couldn't find any campaign for conversation " +
                          convID);
            }

            // The conversation's double-permission flag picks the next status: 4 when set, 5
            // otherwise.
            if ( conv.isDblPermissions() ) {

                // double opt-in: the subscription waits for confirmation
                custSubsRow.setStatus( 4 );
            }
            else {
                // non-double opt in: activate directly
                custSubsRow.setStatus( 5 );
            }

            // update the database
            custSubsRow.update( tm );
        }
    }

    /**
     * Not synchronized. It sets status 5 whatever the current status is; a non-WAITING row is only
     * logged through Errors before it is activated.
     */
    public void activateWaitingSubscription( long custID, long convID )
        throws SubscriptionMgrException {

        // locate the customer subscription which is waiting and activate it

        CustSubscriptionRow custSubsRow =
            CustSubscriptionTable.getInstance().getCustSubscription(convID, custID);

        if (custSubsRow == null) {
            throw new SubscriptionMgrException(
                "CustSubscription.activateSubscription:  Can't find a subscription " +
                        "entry in the subscription table for customer: " + custID + " in conversation " + convID);
        }

        if (custSubsRow.getStatus() != CustSubscriptionRow.WAITING) {
            Errors.println("activating non-waiting subscriber");
        }

        custSubsRow.setStatus(5);

        // update the database
        custSubsRow.update( tm );

    }


    /**
     * Terminates from any status; a status other than OPTING_OUT is only logged, so callers get no
     * error for it.
     */
    public synchronized void terminateSubscription(long custID, long convID)
        throws SubscriptionMgrException {

        // locate the customer subscription and terminate it

        CustSubscriptionRow custSubsRow =
            CustSubscriptionTable.getInstance().getCustSubscription(convID,
                custID);

        if (custSubsRow == null) {
            throw new SubscriptionMgrException(
                "CustSubscription.terminateSubscription:  Can't find a subscription entry in the subscription table " +
                "for customer: " + custID + " in conversation " + convID);
        }
        if (custSubsRow.getStatus() != CustSubscriptionRow.OPTING_OUT) {
            Debug.SM.println(
                "SubscriptionMgr.terminateSubscription:  terminating a customer whose subscription status is not OPTING_OUT;" +
                "Customer: " + custID + " Conversation: " + convID);

        }
        Debug.SM.println("Terminating subscription of customer: " + custID +
                          " in conversation: " + convID);

        // set subscription status to terminated and record the expiration date
        custSubsRow.setStatus(1);
        // The expiration date is stamped with CRMTime's current date in the same update that sets
        // status 1.
        custSubsRow.setExpirationDate(CRMTime.getCurrentDate());

        // update the database
        custSubsRow.update(tm);

    }


}
