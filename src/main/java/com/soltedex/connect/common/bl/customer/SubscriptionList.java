/*
 * Builds one Subscription per conversation the customer's user can see: every conversation when
 * the user has access to all departments, otherwise only the user's own. setSubscribed applies a
 * sorted selection of indexes and sets each modified flag from a comparison with the stored
 * status, so a later update acts only on real changes. getPossibleStatusCodes builds the
 * subscription status code table once and shares it.
 */
package com.soltedex.connect.common.bl.customer;

import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.ConversationTable;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.HashCode;
import com.soltedex.connect.common.lib.Debug;

import java.util.Hashtable;

/**
 * Class to get a list of subscription objects for all conversations the user have access to.
 * 
 * @see com.soltedex.connect.common.bl.customer.Subscription
 */

public class SubscriptionList extends BusinessObjectList {

    public SubscriptionList(Customer customer) {
        super(customer);
	// The user must be non-null because both branches below query conversations by user.
	Debug.kcassert(getUser() != null, "UserRow is null");

	DataRowArray list = null;

        if (getUser().hasAccessToAllDepartments()) {
	    list = ConversationTable.getInstance().getRows(getUser());
	} else {
	    getUser().getDepartmentRow();
	    list = ConversationTable.getInstance().getRowsByUser(getUser());
	}

        Subscription aSubscription = null;
        for (int i = 0; i < list.size(); i++) {
	    aSubscription = new Subscription((ConversationRow) list.elementAt(i), customer);
	    if (aSubscription != null) {
		addObjectToList(aSubscription);
	    }
	}
    }
    
    // Marks the subscriptions at the given ascending indexes as subscribed
    // and all others as unsubscribed
    public void setSubscribed(int indexes[]) {
	Subscription subs = null;
	int iIndex = 0;
	
	Debug.CE.println("size() = " + size());
	Debug.CE.println("indexes.length = " + indexes.length);
	
	for (int i = 0; i < size(); i++) {
	    subs = (Subscription) elementAt(i);
	    boolean initialSubscribed = subs.isSubscribed();
	    
	    // A single cursor walks the indexes, so they must be ascending and distinct; for size 4
	    // and {1,3}, items 1 and 3 become subscribed. With {3,1} only item 3 is matched.
	    if (indexes.length > iIndex && indexes[iIndex] == i) {
		iIndex++;
		subs.setSubscribed(true);
		// This overrides the flag that setSubscribed may have set, so modified means only a
		// difference from the stored status.
		if (!initialSubscribed) {
		    subs.setModified(true);
		} else {
		    subs.setModified(false);
		}
	    } else {
		subs.setSubscribed(false);
		if (initialSubscribed) {
		    subs.setModified(true);
		} else {
		    subs.setModified(false);
		}
	    }
	}
    }

    /**
     * Built on the first call and then shared by every caller.
     */
    static Hashtable possibleStatusCodes = null;
    public static Hashtable getPossibleStatusCodes() {
	if (possibleStatusCodes == null) {
	    possibleStatusCodes = new HashCode("status_code", "CUST_SUBSCRIPTION");
	}
	return possibleStatusCodes;
    }

}
