/*
 * Represents one customer's subscription to one conversation. The constructor attaches the
 * customer's existing subscription row, if any, as the data row, and the current subscribed status
 * is read from that row's status. setSubscribed records a desired state and marks the object
 * modified. update then subscribes or unsubscribes through CustSubscription inside the given
 * transaction, creating the row first when none exists, and reloads the row afterwards.
 */
package com.soltedex.connect.common.bl.customer;

import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.CustSubscriptionRow;
import com.soltedex.connect.common.db.CustSubscriptionTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.subscriptions.CustSubscription;
import com.soltedex.connect.common.subscriptions.SubscriptionMgrException;

import java.util.Date;

/**
 * This class presents the conversation subscription status of a customer.
 * <p>
 * 
 * @see com.soltedex.connect.common.bl.customer.SubscriptionList
 */

public class Subscription extends BusinessObject {

    private String conversationName = "";
    private long conversationId;
    /**
     * Desired state, false at construction whatever the row says, so update acts only after
     * setSubscribed or a modified flag is set.
     */
    private boolean state = false;
    private ConversationRow conversationRow;
    private long customerID = 0;
    private boolean modified = false;

    public Subscription(ConversationRow aConversationRow, Customer aCustomer) {
	super(aCustomer);

	// The customer must be non-null because its id is read right after.
	Debug.kcassert(aCustomer != null);
	customerID = aCustomer.getID();

	conversationRow = aConversationRow;
	conversationName = aConversationRow.getName();
	conversationId = aConversationRow.getID();

	CustSubscriptionRow custSubscriptionRow = CustSubscriptionTable.getInstance().getCustSubscription(
		aConversationRow, customerID);
	// With no row, the data row stays unset: getStatus returns 0, the name and date getters return
	// null, and isSubscribed is false.
	if (custSubscriptionRow != null) {
	    setDataRow(custSubscriptionRow);
	}
    }

    private CustSubscriptionRow getCustSubscriptionRow() {
	return (CustSubscriptionRow) getDataRow();
    }

    public boolean isSubscribed() {
	boolean flag = false;
	if (getDataRow() != null) {
	    int status = getCustSubscriptionRow().getStatus();
	    // Only statuses 3 and 5 count as subscribed.
	    if (status == 5 || status == 3) {
		flag = true;
	    }
	}
	return flag;
    }

    /**
     * Returns the conversation's name for the Subscription represented by this object.
     * 
     * @return The conversation's name, or the empty-string if the name hasn't been set yet.
     */
    public String getName() {
	String name = conversationName;
	// In verbose QA mode the id is appended, for example "News" with id 42 gives "News (42)".
	if (Debug.QA.verbose && name != null) {
	    String sid = " (" + conversationId + ")";
	    name = name + sid;
	}
	return name;
    }

    public long getConversationId() {
	return conversationId;
    }

    public String getStatusName() {
	if (getCustSubscriptionRow() != null) {
	    return getCustSubscriptionRow().getStatusName();
	}
	return null;
    }

    public Date getEffectiveDate() {
	if (getCustSubscriptionRow() != null) {
	    return getCustSubscriptionRow().getEffectiveDate();
	}
	return null;
    }

    public void setSubscribed(boolean x) {
	// A change is recorded when the new value differs from the last desired value or from the
	// stored status; with a fresh object whose row is subscribed, setSubscribed(false) still marks
	// it modified.
	if (state != x || x != isSubscribed()) {
	    state = x;
	    setModified(true);
	}
    }

    @Override
    public void update(TransactionManager tm) {
	CustSubscription custSubscription = new CustSubscription(tm);

	CustSubscriptionRow custSubscriptionRow = getCustSubscriptionRow();
	// Both a difference from the stored status and the modified flag are required; otherwise
	// update returns without touching the row.
	if (state != isSubscribed() && isModified()) {
	    if (custSubscriptionRow == null) {
		// A new row gets the customer and conversation ids before subscribe or unsubscribe works
		// on it.
		custSubscriptionRow = (CustSubscriptionRow) CustSubscriptionTable.getInstance().createRow(getUser());
		setDataRow(custSubscriptionRow);
		custSubscriptionRow.setCustomerID(customerID);
		custSubscriptionRow.setConversationID(conversationRow.getID());
	    }

	    try {
		if (state) {
		    custSubscription.subscribe(custSubscriptionRow, conversationRow);
		} else {
		    custSubscription.unsubscribe(custSubscriptionRow, conversationRow);
		}
	    } catch (SubscriptionMgrException ex) {
		// A subscription failure goes to the assertion helper; the reload below still runs if that
		// returns.
		Debug.kcassert(false, ex);
	    }
	} else {
	    return; // if the status not changed, no action is needed
	}
	// Reloading inside the transaction makes isSubscribed report the new status afterwards.
	getCustSubscriptionRow().reload(tm);
    }

    public String getDepartmentName() {
	return conversationRow.getDepartment().getName();
    }

    public int getStatus() {
	if (getCustSubscriptionRow() != null) {
	    return getCustSubscriptionRow().getStatus();
	} else {
	    return 0;
	}
    }

    @Override
    public boolean isModified() {
	return modified;
    }

    public void setModified(boolean modified) {
	this.modified = modified;
    }
}
