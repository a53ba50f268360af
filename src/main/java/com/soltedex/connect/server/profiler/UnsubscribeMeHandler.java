/*
 * Records and carries out an unsubscribe request that arrives as a tracker log entry. processEntry
 * first inserts an unsubscribe-history row with the ids parsed from the entry's UnsubscribeMeBean.
 * It then runs a chain of checks: email present, ids matching the entry, customer found, email
 * matching, instance present, campaign present, and subscription not already ended. The first
 * check that fails stores its result code and returns false. When every check passes, it
 * unsubscribes the customer from the campaign's conversation inside one transaction. The finally
 * block commits or rolls back that transaction and writes the final result code back to the
 * history row on every exit path.
 */
package com.soltedex.connect.server.profiler;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.soltedex.connect.common.content.UnsubscribeMeBean;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.CustSubscriptionRow;
import com.soltedex.connect.common.db.CustSubscriptionTable;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.InstanceQueueTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.UnsubscribeHistoryRow;
import com.soltedex.connect.common.db.UnsubscribeHistoryTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.subscriptions.CustSubscription;
import com.soltedex.connect.common.subscriptions.SubscriptionMgrException;
import com.soltedex.connect.server.logger.TrackerLogEntry;

public class UnsubscribeMeHandler {
	
    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach the handler.
     */
    private static UnsubscribeMeHandler instance = new UnsubscribeMeHandler();
	
	private UnsubscribeMeHandler(){}
	
	
	public static UnsubscribeMeHandler getInstance() {
		return instance;
	}
	
	/**
	 * Returns null instead of throwing for any text Long cannot parse. A null string also fails
	 * parsing, so null input gives null, as do "abc" and "".
	 */
	private static Long parseId(String s) {
		try {
			return new Long(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}
	
	
    /*
     * Gets the input information from the entry's bean, verifies it against
     * the entry and the customer data, then unsubscribes the customer from the
     * conversation of the entry's campaign.
     * Every attempt is recorded in the unsubscribe history with a result code.
     */
    public boolean processEntry(TrackerLogEntry entry) 
    														throws DataBaseTransactionException {
    	Debug.PR.println("UnsubscribeMeHandler processing entry: " + entry);
        boolean caughtEx = false;
        
        long entryCustId = entry.getCustomerID();
        long entryInstId = entry.getInstanceID();
        long entryEQId =   entry.getEventQueueID();
        
        UnsubscribeMeBean bean = entry.getUnsubscribeMeBean();
        Debug.kcassert( bean != null );
        Debug.PRV.println( "Processing UnsubscribeMe entry: " + bean);
        
        String beanCustStr =   bean.getCustomerId();
        String beanInstStr =   bean.getInstanceId();
        String beanEQStr =     bean.getEventQueueId();
        String beanEmail =     bean.getProvidedEmailAddress();
        
        
        // Create a record of this unsubscription attempt
        UnsubscribeHistoryRow history = (UnsubscribeHistoryRow)
        		UnsubscribeHistoryTable.getInstance().createRow();
        
        // An id that is missing or not a number stays unset (null) in the history.
        Long custId = parseId(beanCustStr), instId = parseId(beanInstStr), eqId = parseId(beanEQStr);
        if (custId != null) history.setCustomerID( custId);
        if (instId != null) history.setInstanceID( instId);
        if (eqId != null) history.setEventQueueID( eqId);
        history.setSuppliedEmail( beanEmail );
        // The supplied-email column gets a fixed notice instead of null, so the history row still
        // says why the request is rejected a few steps later.
        if (beanEmail == null) {
        		history.setSuppliedEmail("Email address missing from request");
        }
    	history.setCreationDate(CRMTime.getCurrentDate());
    	history.setProcess("PR");
    	history.setResultCode( UnsubscribeHistoryRow.RECEIVED_REQUEST );
    	
    	
        // Transaction used for the unsubscription
        TransactionManager tm = Database.getDB().getTransactionManager();
        
        try
        {
        	
        	// The row is inserted before any validation, so even a rejected request leaves a
        	// trace. Each later setResultCode only changes the object, and the update in the
        	// finally block stores the last code set.
        	history.insert();
        	
            // Email is required. Mark it as failed if it is not supplied
            if (beanEmail == null) 
            {
            	Debug.PRV.println( "Email address missing from request");
            	history.setResultCode( UnsubscribeHistoryRow.EMAIL_ADDRESS_MISSING );
            	// An early return like this one throws nothing, so the finally block commits the
            	// transaction and persists this result code.
            	return false;                        	
            }
            
	    	// Validate a match on all three inputs between bean and entry 
            boolean ok = (beanCustStr != null) && beanCustStr.equals( new Long(entryCustId).toString());
            // Ids are compared as decimal text. For entry customer 42, the bean value "42"
            // matches, but "042" or " 42" does not, so formatting differences count as a mismatch.
            ok &= ((beanInstStr != null) && beanInstStr.equals( new Long(entryInstId).toString()));
            ok &= ((beanEQStr != null) && beanEQStr.equals( new Long(entryEQId).toString()));
 
            if ( !ok){
            	Debug.PRV.println( "Mismatched info between entry & bean for UnsubscribeMe");
            	history.setResultCode( UnsubscribeHistoryRow.DATA_MISMATCH );
            	return false;
            }
            
            //Check that customer exists
            CustomerRow referringCustomer = null;
            
            // The customer is looked up by the entry's id rather than the bean's; the check above
            // has already shown the two agree.
            referringCustomer =
               CustomerTable.getInstance().getCustomerByID( entryCustId );
               
            if (referringCustomer == null) //Customer not found.
            {
            	Debug.PRV.println( "Customer not found - customer id: " + entryCustId);
            	history.setResultCode( UnsubscribeHistoryRow.CUST_NOT_FOUND );
            	return false;                        	
            }
            
            // Check that supplied email matches customer email
            if ((beanEmail == null) || !(beanEmail.equalsIgnoreCase( referringCustomer.getEmailAddress()) ))
            {
            	Debug.PRV.println( "Mismatched customer email address {customer id: "
            				+ entryCustId +", email from Form: " + beanEmail);
            	history.setResultCode( UnsubscribeHistoryRow.WRONG_EMAIL_ADDRESS );
            	return false;                        	
            }
            
            // reconfirm customer exists by looking up by email address
            CustomerRow customer =
            	CustomerTable.getInstance().
            		getCustomerByEmailAndCompany(referringCustomer.getCompanyID(),  
                                             beanEmail);
                                             
            // The email lookup, limited to the customer's company, must return the same customer
            // row the id lookup found. A different or missing row is recorded as CUST_NOT_FOUND.
            if (customer == null || !customer.equals( referringCustomer ))
            {
            	Debug.PRV.println( "Invalid customer lookup - customer id: "
            				+ entryCustId +", email from Form: " + beanEmail);
            	history.setResultCode( UnsubscribeHistoryRow.CUST_NOT_FOUND );
            	return false;                        	
            }
            
            // Check that the instance exists 
			if (InstanceQueueTable.getInstance().
				getRow(entry.getInstanceID()) == null)
            {
                Debug.PRV.println( "InstanceID does not exist: "  + entry);
                history.setResultCode( UnsubscribeHistoryRow.INSTANCE_NOT_FOUND );
                return false;
             }
            
           // The campaign comes from the entry's campaign id. The instance check above only
           // confirms the instance exists and is not used to find the campaign.
           CampaignRow campaign = (CampaignRow) CampaignTable.getInstance().
                getRow( entry.getCampaignID());
            
            if (campaign == null) {
                Debug.PRV.println( "Campaign does not exist: "  + entry);
                history.setResultCode( UnsubscribeHistoryRow.CAMP_NOT_FOUND );
                return false;
            }
            
            //check that the customer is not already unsubscribed.
     		CustSubscriptionRow cr = CustSubscriptionTable.getInstance().getRow( referringCustomer,
    																	campaign.getConversation() );

    		// Any of the three statuses tested below counts as already unsubscribed; every other
    		// status goes on to the unsubscribe.
    		int stat = cr.getStatus();

    		// If the customer is already Unsubscribed or Deleted, do not attempt to unsubscribe.
            if ((stat == CustSubscriptionRow.TERMINATED) || 
            	(stat == CustSubscriptionRow.OPTING_OUT) ||
            	(stat == CustSubscriptionRow.DEACTIVATE)) 
            {
            	Debug.PRV.println("Customer " + entryCustId + " already has status=" + cr.getStatusName());
            	history.setResultCode( UnsubscribeHistoryRow.ALREADY_UNSUBSCRIBED );
            	return false;
            }
            
           
            
            // This is an intermediate code. It is replaced by UNSUBSCRIBED on success, or by
            // PROCESSING_ERROR in the finally block if the unsubscribe throws.
            history.setResultCode(UnsubscribeHistoryRow.OK_TO_UNSUBSCRIBE);            
            
            
            // unsubscribe the customer from the subscription
            CustSubscription cs; 
            // Built on the same transaction manager, so the unsubscribe is committed or rolled
            // back together by the finally block.
            cs = new CustSubscription(tm);
			long tmp = campaign.getConversationID();
			cs.unsubscribe(entryCustId, tmp);
			
			
			 history.setResultCode(UnsubscribeHistoryRow.UNSUBSCRIBED);

			return true;
			

        }
        catch ( SubscriptionMgrException  e) {
	        // A subscription failure is escalated and reported as false rather than rethrown;
	        // caughtEx makes the finally block roll back and mark PROCESSING_ERROR.
	        caughtEx = true;
	        
	        new CRMError(ErrorTypes.REPLY_HANDLER_FAILURE, "UnsubscribeMe handler: " + "Customer: " + entryCustId + 
	            			" Instance: " + entryInstId, e).escalate();
        	return false;
        }
        catch (Exception e) {
        	// Any other failure, including one from the history insert or the lookups, is rethrown
        	// as DataBaseTransactionException carrying only the original message text.
        	caughtEx = true;
            throw new DataBaseTransactionException("Exception when unsubscribing customer: " +
                                                    e.getMessage());

        }
        finally {
        	// Commit happens on success and on every validation return; rollback happens only
        	// after one of the two catch blocks ran.
        	if (tm != null) {
                if (!caughtEx) {
                    tm.commit();
                }
                else {
                    tm.rollback();
                }
                tm.close();
                
            }
        	
        	if (caughtEx) {
        		history.setResultCode( UnsubscribeHistoryRow.PROCESSING_ERROR );
        	}
        	
        	// This runs after the transaction is closed and on every path, including the rethrow,
        	// so the history row always ends with the last result code.
        	history.update();
        }
        
    }
}
