/*
 * Handles invite-a-friend tracker entries. It checks the referring customer, then finds or creates
 * the invited customer in the same company. It may subscribe that customer to the campaign's
 * conversation and, for non-event campaigns, queues a new instance for them. processEntry returns
 * a ProcessResult that carries a result code on every path. processInviteFriend writes that result
 * to referral history and reports success when the code is below 100. Database failures in the
 * helper methods are rethrown as DataBaseTransactionException, so one catch in processEntry maps
 * them all to a single code.
 */
package com.soltedex.connect.server.profiler;

import com.solritra.common.lib.CRMTime;
import com.soltedex.connect.common.content.InviteFriendBean;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.CustSubscriptionRow;
import com.soltedex.connect.common.db.CustSubscriptionTable;
import com.soltedex.connect.common.db.CustomerQueueRow;
import com.soltedex.connect.common.db.CustomerQueueTable;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.DBRowExistsException;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InstanceQueueTable;
import com.soltedex.connect.common.db.ReferralHistoryRow;
import com.soltedex.connect.common.db.ReferralHistoryTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.profiler.SubscribeReferredCustomer;
import com.soltedex.connect.common.sysparam.profiler.ValidateReferringCustomer;
import com.soltedex.connect.server.logger.LogEntryException;
import com.soltedex.connect.server.logger.TrackerLogEntry;

public class InviteFriendHandler
{
    /**
     * Created eagerly. The class holds no per-call fields, so the single instance is shared by all
     * callers.
     */
    private static InviteFriendHandler instance = new InviteFriendHandler();
    /**
     * Marker for an ID that is not yet known. ProcessResult starts with every ID at this value, so
     * a failure before lookup records -1 in history.
     */
    private static final int INVALID_REFERRAL_ID = -1;
    private InviteFriendHandler()
    {
    }
    public static InviteFriendHandler getInstance()
    {
        return instance;
    }
    // result codes below 100 mean the referral was processed successfully
    public boolean processInviteFriend(TrackerLogEntry entry)
    {
        // The history row is written for every outcome before the boolean is worked out. For
        // example, a result still at the default 999 is recorded and then returns false.
        ProcessResult result = processEntry(entry);
        updateReferralHistory(result);
        return (result.getResultCode() < 100 ? true : false);
    }

    private ProcessResult processEntry(TrackerLogEntry entry)
    {
        long referringCustID =  INVALID_REFERRAL_ID;
        long referredCustomerId = INVALID_REFERRAL_ID;
        long referringCustInstanceID = INVALID_REFERRAL_ID;
        long resultCode = 999L;
        ProcessResult result = new ProcessResult();

        try
        {


            Debug.PR.println("Invite a Friend Handler processing entry :" + entry);
            InviteFriendBean ivfbean = entry.getInviteFriendBean();
            // A missing bean ends processing before any ID is set, so all three IDs in the history
            // row stay -1.
            if(ivfbean == null)
            {
                result.setResultCode(ReferralHistoryRow.INVALID_REFERRER_INFORMATION);
                return result;
            }
            Debug.PRV.println("Processing invite a friend entry :" + ivfbean);

            // The referrer IDs go into the result before the customer lookup, so history rows for
            // all later failures still name the referrer.
            referringCustID = entry.getCustomerID();
            referringCustInstanceID = entry.getInstanceID();
            result.setReferringCustID(referringCustID);
            result.setReferringCustInstanceID(referringCustInstanceID);
            long referringEQId = entry.getEventQueueID();
            String referringCustEmail = ivfbean.getReferringCustEmailAddress(); 
            CustomerRow referringCustomer = null;
            referringCustomer = CustomerTable.getInstance().getCustomerByID(referringCustID);
            
            if(referringCustomer == null)
            {
                Debug.PRV.println(("Customer not found {customer id:" + referringCustID ));
                result.setResultCode(ReferralHistoryRow.INVALID_REFERRER_INFORMATION);
                return result; 
            }
            

            // This check runs only when the system parameter is on. In that case a missing email,
            // or one that differs from the stored address (ignoring case), rejects the referral.
            if (ValidateReferringCustomer.getInstance().getBoolean() &&
                    (referringCustEmail == null || !referringCustEmail.equalsIgnoreCase(referringCustomer.getEmailAddress())))
            {
                Debug.PRV.println("Invalid referring customer {customer id:" + referringCustID + ", email:" + referringCustEmail);
                result.setResultCode(ReferralHistoryRow.INVALID_REFERRER_INFORMATION);
                return result;
            }
            
            boolean createCustomer = false; 
            CustomerRow customer = null;
            // The invited email is looked up only within the referring customer's company, so a
            // customer with that email in another company is not matched.
            customer = CustomerTable.getInstance().getCustomerByEmailAndCompany(referringCustomer.getCompanyID(), ivfbean.getEmailAddress());
            if(customer == null){ 
                                
                // createCustomer returns null when the invite lacks a non-blank email or first
                // name. A database failure there throws instead and lands in the catch below.
                customer = createCustomer(ivfbean, referringCustomer);
                if(customer == null){
                    Debug.PRV.println("Unable to create a customer: " + ivfbean);
                    result.setResultCode(ReferralHistoryRow.INVALID_REFERRAL_INFORMATION);
                    return result;
                }
                createCustomer = true;
            }

            referredCustomerId = customer.getID();
            result.setReferredCustomerId(referredCustomerId);

                                    // A missing campaign throws LogEntryException, which the catch
                                    // below turns into INVALID_REFERRER_INFORMATION. A customer
                                    // created above stays created.
                                    CampaignRow campaign = (CampaignRow) CampaignTable.getInstance().getRow(entry.getCampaignID());
            if (campaign == null)
            {
                Debug.PRV.println("Campaign does not exist:" + entry);
                throw new LogEntryException("Invalid campaign");
            }

                                    boolean toBeSubscribed = false; 
            CustSubscriptionRow subscription = CustSubscriptionTable.getInstance().getCustSubscription(campaign.getConversationID(), customer.getID());
            // A subscription is created only when the parameter is on and none exists.
            // toBeSubscribed records that this call made it, and subscription is then non-null.
            if (SubscribeReferredCustomer.getInstance().getBoolean() && subscription == null)
            {
                Debug.PRV.println("Subscribing customer:" + customer.getID() + " to conversation:" + campaign.getConversationID());
                subscription = subscribeCustToConversation(customer.getID(), campaign.getConversationID(), referringCustID);
                toBeSubscribed = true;
            }


            // Event campaigns finish here without queueing anything. A newly created customer gets
            // code 1 if subscribed now and 5 if not. An existing customer gets one of the three
            // pre-existing codes, depending on whether they were subscribed now, were already
            // subscribed, or are not subscribed.
            if (campaign.getType() == CampaignRow.EVENT_CAMPAIGN)
            {
                if(createCustomer)
                {
                    Debug.PRV.println("Referral accepted: Referring customer: "
                    + referringCustID + ", Referred customer: " + customer.getID());
                    result.setResultCode(toBeSubscribed ? 1L : 5L);

                    return result;
                }
                else
                {
                    Debug.PRV.println("Referral already exists and subscribed to conversation: " + entry + ", " + ivfbean);
                    if (toBeSubscribed)
                        resultCode = ReferralHistoryRow.PREEXISTING_CUSTOMER_NOW_SUBSCRIBED;
                    else
                        resultCode = subscription != null ? ReferralHistoryRow.PREEXISTING_CUSTOMER_ALREADY_SUBSCRIBED : ReferralHistoryRow.PREEXISTING_CUSTOMER_NOT_SUBSCRIBED;

                    result.setResultCode(resultCode);
                    return result;
                }
            }


                    // An existing queue row for this customer and campaign skips instance creation
                    // and falls through to code 3 (subscription present) or 4 (none).
                    CustomerQueueRow cqr = CustomerQueueTable.getInstance().getRowByCustCamp(customer.getID(), campaign.getID());
            if (cqr == null)
            {
                // The instance passed in is the one from the referring log entry. Its interaction
                // is copied to build the new instance.
                cqr = createAndPrepNewInstance(customer.getID(), referringCustID, campaign.getID(),
                                referringCustInstanceID, referringEQId, ivfbean.getReferralNotes());

                if (cqr != null)
                {
                    if(createCustomer)
                    {
                        result.setResultCode(toBeSubscribed ? 1L : 5L);

                        return result;
                    }
                    else
                    {
                        if (toBeSubscribed)
                            resultCode = ReferralHistoryRow.PREEXISTING_CUSTOMER_NOW_SUBSCRIBED;
                        else
                            resultCode = subscription != null ? ReferralHistoryRow.PREEXISTING_CUSTOMER_ALREADY_SUBSCRIBED : ReferralHistoryRow.PREEXISTING_CUSTOMER_NOT_SUBSCRIBED;

                        result.setResultCode(resultCode);
                        return result;
                    }
                }
                else
                {
                    // Reached when the referenced instance row does not exist. The result keeps
                    // its default code of 999, which processInviteFriend treats as failure.
                    return result;
                }
            }
            result.setResultCode(subscription != null ? 3L : 4L);
            return result;
        }
        catch (LogEntryException e)
        {
            Debug.PR.println("Exception when processing invite a friend request:" + e.getMessage());
            result.setResultCode(ReferralHistoryRow.INVALID_REFERRER_INFORMATION);
            return result;
        }
        catch (DataBaseTransactionException e)
        {
            Debug.PR.println("Exception when processing invite a friend request:" + e.getMessage());
            result.setResultCode(ReferralHistoryRow.DATABASE_CONNECTION_ERROR);
            return result;
        }
        catch (Exception e)
        {
            Debug.PR.println("Unknown Exception when processing invite a friend request:" + e.getMessage());
            result.setResultCode(ReferralHistoryRow.UNKNOWN_ERROR);
            return result;
        }
    }

    /**
     * Creates the new instance row and its customer queue row in one transaction and commits them
     * together. On any exception it rolls back and rethrows as DataBaseTransactionException. The
     * finally block closes the transaction on every path, including the early null return where
     * nothing was written.
     */
    private CustomerQueueRow createAndPrepNewInstance(long referredCustomerId, long referringCustomerId,
                                                      long referredCampaignId, long referredInstanceId,
                                                      long referredEventQueueId, String forwardMessage)
                                                        throws DataBaseTransactionException
    {

        TransactionManager tm = Database.getDB().getTransactionManager();

        try
        {
                            
            InstanceQueueRow refIQR = (InstanceQueueRow) InstanceQueueTable.getInstance().getRow(referredInstanceId);
            if (refIQR == null)
                return null;

            // The new instance comes from the same interaction as the referenced instance. It is
            // marked EXECUTABLE and due at the current date.
            InstanceQueueRow iqr = refIQR.getInteraction().createInstanceQueueRow();
            iqr.setStatus(InstanceQueueRow.EXECUTABLE);
            iqr.setNextDueDate(CRMTime.getCurrentDate());
            iqr.update(tm);
            Debug.PRV.println("Created new instance:" + iqr.getID() + " for customer: " + referredCustomerId);

                                    CustomerQueueRow custQueue = (CustomerQueueRow) CustomerQueueTable.getInstance().createRow();
            custQueue.setCustomerID(referredCustomerId);
            custQueue.setCampaignID(referredCampaignId);
            custQueue.setStatus(CustomerQueueRow.MSG_NOT_SENT);
            custQueue.setInstanceID(iqr.getID());
            custQueue.setCurrentSendAttempt(0);
            custQueue.setExecutionAttempt(0);
            custQueue.setCreationDate(CRMTime.getCurrentDate());
            custQueue.setEventQueueID(referredEventQueueId);

            // Blank or whitespace-only notes are stored as a single space rather than an empty
            // string.
            if (forwardMessage == null || forwardMessage.trim().length() == 0)
                custQueue.setReferralNotes(" ");
            else
                custQueue.setReferralNotes(forwardMessage);

            custQueue.update(tm);
            Debug.PRV.println("Referral accepted: Referring customer: "
                            + referringCustomerId + ", Referred customer: " + referredCustomerId);

            tm.commit();
            return custQueue;
        }

        catch (Exception e)
        {
            tm.rollback();
            throw new DataBaseTransactionException("Exception when creating Instance/Customer_queue :"
                    + e.getMessage());
        }
        finally
        {
            tm.close();
        }
    }



    /**
     * Creates and activates the subscription with a direct update, outside any TransactionManager.
     * Any failure is rethrown as DataBaseTransactionException.
     */
    private CustSubscriptionRow subscribeCustToConversation(long customerId,
            long conversationId, long referingCustId) throws DataBaseTransactionException
    {
        try
        {
            CustSubscriptionRow custSubscription = (CustSubscriptionRow)
            CustSubscriptionTable.getInstance().createRow();
            custSubscription.setConversationID(conversationId);
            custSubscription.setCustomerID(customerId);
            custSubscription.setActivateStatus();
            custSubscription.update();
            return custSubscription;
        }
        catch (Exception e)
        {
            throw new DataBaseTransactionException("Exception when subscriping customer:" + e.getMessage());
        }
    }

    /**
     * Creates a customer only when the invite has a non-blank email and first name, after
     * trimming. Last and middle names are set only when non-null. The new customer takes the
     * referring customer's company and the same "PR" process tag used in history rows.
     */
    private CustomerRow createCustomer(InviteFriendBean ivfbean, CustomerRow referringCustomer) throws DataBaseTransactionException
    {
        if(ivfbean != null && 
        		ivfbean.getEmailAddress() != null && ivfbean.getEmailAddress().trim().length() > 0 &&
        		ivfbean.getFirstName() != null && ivfbean.getFirstName().trim().length() > 0 )
        {
            try
            {
                CustomerRow newCustomer = (CustomerRow) CustomerTable.getInstance().createRow();
                newCustomer.setCompanyID(referringCustomer.getCompanyID());
                newCustomer.setFirstName(ivfbean.getFirstName());
                newCustomer.setEmailAddress(ivfbean.getEmailAddress());
                newCustomer.setProcess("PR");
                
                String lastName = ivfbean.getLastName();
                String middleName = ivfbean.getMiddleName();
                if(lastName!=null)
                newCustomer.setLastName(lastName);
                if(middleName!=null)
                newCustomer.setMiddleName(middleName);

                newCustomer.setActiveStatus();
                newCustomer.update();

                return newCustomer;
            }
            catch (Exception e)
            {
                throw new DataBaseTransactionException("Exception when creating customer:" + e.getMessage());
            }
        }
        else
            return null;
    }


    /**
     * Builds one REFERRAL_HISTORY row from whatever the result holds. If the row already exists,
     * the error is only logged, so processInviteFriend still returns its boolean.
     */
    private void updateReferralHistory(ProcessResult result)
    {

        Debug.PRV.println("Inserting Referral result_code = " + result.getResultCode() + " in Referral_history Table..");
        ReferralHistoryRow historyRow = (ReferralHistoryRow) ReferralHistoryTable.getInstance().createRow();
        historyRow.setReferredCustomerID(result.getReferredCustomerId());
        historyRow.setInstanceID(result.getReferringCustInstanceID());
        historyRow.setCreationDate(CRMTime.getCurrentDate());
        historyRow.setCustomerID(result.getReferringCustID());
        historyRow.setResultCode(result.getResultCode());
        historyRow.setProcess("PR");

        try
        {
            historyRow.insert();
        }
        catch (DBRowExistsException e)
        {
            Debug.PR.println("Exception when creating Referral_history row :" + e.getMessage());
        }
    }

    /**
     * Collects the IDs and code for the history row. The defaults of -1 and 999 stay in place for
     * any step that processEntry never reached.
     */
    class ProcessResult
    {
        long referringCustID =  INVALID_REFERRAL_ID;
        long referredCustomerId = INVALID_REFERRAL_ID;
        long referringCustInstanceID = INVALID_REFERRAL_ID;
        long resultCode = 999L;
        /**
         * @return Returns the referredCustomerId.
         */
        public long getReferredCustomerId()
        {
            return referredCustomerId;
        }
        /**
         * @param referredCustomerId The referredCustomerId to set.
         */
        public void setReferredCustomerId(long referredCustomerId)
        {
            this.referredCustomerId = referredCustomerId;
        }
        /**
         * @return Returns the referringCustID.
         */
        public long getReferringCustID()
        {
            return referringCustID;
        }
        /**
         * @param referringCustID The referringCustID to set.
         */
        public void setReferringCustID(long referringCustID)
        {
            this.referringCustID = referringCustID;
        }
        /**
         * @return Returns the referringCustInstanceID.
         */
        public long getReferringCustInstanceID()
        {
            return referringCustInstanceID;
        }
        /**
         * @param referringCustInstanceID The referringCustInstanceID to set.
         */
        public void setReferringCustInstanceID(long referringCustInstanceID)
        {
            this.referringCustInstanceID = referringCustInstanceID;
        }
        /**
         * @return Returns the resultCode.
         */
        public long getResultCode()
        {
            return resultCode;
        }
        /**
         * @param resultCode The resultCode to set.
         */
        public void setResultCode(long resultCode)
        {
            this.resultCode = resultCode;
        }
    }
}
