/*
 * Shows the current customer's subscriptions as a checkbox list with an optional status filter.
 * The constructor binds the navigator's customer and its subscription list. setValues marks
 * subscriptions subscribed from the posted index checkboxes, processEvent reads the chosen status,
 * and getList applies StatusFilter with that status before the list is rendered. A filter value of
 * 0 shows every subscription.
 */
package com.soltedex.connect.gui.cust;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.CompareByName;
import com.soltedex.connect.common.bl.customer.Customer;
import com.soltedex.connect.common.bl.customer.Subscription;
import com.soltedex.connect.common.bl.customer.SubscriptionList;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HashSelect;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.UIEvent;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * Customer subscription screen.
 */
public class CBSubscriptionPage extends ListPage {
	/*------------------------------------------------------------------------*/
	/* Fields
	 */
	/*------------------------------------------------------------------------*/

	private Customer customer = null;

	
	/**
	 * the types of subscription at this time always to be removed later
	 * as these status are now deprecated
	 */
	private String[] DEPRECATED_SUBSCRIPTION_STATUS = {
		I18n.get("customer.subscription.label.activate", loc),
		I18n.get("customer.subscription.label.deactivate", loc)
	};

	//---------------------------------------
	// Construction
	//---------------------------------------

	public CBSubscriptionPage (CustNavigator nav, HttpServletRequest request) {
		super(nav, request);
		// The navigator must already hold a customer; its subscription list becomes this page's
		// list.
		customer = nav.getCustomer();
		//To show read only text on page.
		this.setObject(customer);
		setList(customer.getSubscriptionsUnmodified());
	}

	//------------------------------------------------------------------------
	// Implement ListPage abstract methods.
	//------------------------------------------------------------------------

	protected Compare getCompareObject (int column) {
		// Only column 0 sorts, by name; other columns return null.
		switch (column) {
		case 0:
			return new CompareByName();

		default:
			return null;
		}
	}

	protected void setValues() throws BusinessObjectException {
		// Checked boxes post their list positions under index, and those positions mark
		// subscriptions subscribed in the customer's list.
		customer.getSubscriptionsUnmodified().setSubscribed(getArrayIntParam("index"));
	}

	//------------------------------------------------------------------------
	// HTML Methods
	//------------------------------------------------------------------------

	//To show check boxes on page.

	public String getHtmlSelected (int index) {

		// The checkbox value is the row index, checked when that subscription is subscribed.
		Subscription subs = (Subscription)getList().elementAt(index);
		Debug.kcassert(subs != null);
		boolean checked = subs.isSubscribed();
		boolean disabled = false;

		return getHtmlNameValue("index", index, checked, disabled);
	}
	public String getHtmlSubscribeStatus(Subscription subs)
	{
		String stat = subs.getStatusName();
		// A subscription with no status name shows the not subscribed label.
		if(stat == null) {
			stat = I18n.get("customer.subscription.notSubscribed", loc);
		}
		return stat;
	}
	// 0 = no status filter
	private int filterOnStatus = 0;
	private static final String P_STATUS_FILTER = "statusFilter";

	public String getHtmlStatusFilter() {
		return getHtmlNameValue(P_STATUS_FILTER, null);
	}

	public String getHtmlStatusFilterValues() {
		Hashtable codes = SubscriptionList.getPossibleStatusCodes();
		HashSelect select = new HashSelect(codes);
		select.addElement(I18n.get("customer.subscription.filter.all", loc), 0);
		// Status codes fill the options after an all entry with value 0; the deprecated labels are
		// then removed by their display text.
		select.allElements();
		//the deprecated status are removed
		for(int i=0;i< DEPRECATED_SUBSCRIPTION_STATUS.length ;i++){
			select.removeElement(DEPRECATED_SUBSCRIPTION_STATUS[i]);
		}
		select.setSelectedValue(filterOnStatus);
		return select.getHTML();
	}

	//------------------------------------------------------------------------
	// Events
	//------------------------------------------------------------------------

	public void processEvent (UIEvent ev) {
		// The posted filter value is kept for getList and for preselecting the filter selector.
		filterOnStatus = getIntParam(P_STATUS_FILTER);
	}

	public BusinessObjectList getList() {
		BusinessObjectList bList = super.getList();
		// filter() runs first without and then with StatusFilter, whose equals decides which
		// subscriptions stay.
		bList.filter();
		bList.filter(new StatusFilter());
		return super.getList();
	}

	private class StatusFilter {
		public boolean equals (Object obj) {
			// 0 passes everything; any other value keeps only subscriptions whose status equals
			// it.
			if ( filterOnStatus == 0) {
				return true;
			} else {
				return ( (Subscription)obj).getStatus() == filterOnStatus;
			}
		}
	}
}
