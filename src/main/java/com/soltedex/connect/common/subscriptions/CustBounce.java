/*
 * Marks a customer as needing bounce analysis and writes the change through the given transaction
 * manager. All overloads end in the customer-ID form, which throws SubscriptionMgrException when
 * no customer row exists. The ComposerSyncLogEntry form catches that exception and only logs the
 * not-found message, so its callers never see the failure.
 */
package com.soltedex.connect.common.subscriptions;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.CustRecentStatsRow;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.server.composer.ComposerSyncLogEntry;

public final class CustBounce extends CRMObject
{

	/**
	 * Shared by the thrown exception and the logged line, each followed by the customer ID.
	 */
	private static String exceptionMsg = "SubscriptionMgr.setIndicator: customer not found ";

	public static void setIndicator(TransactionManager tm,long customerID) throws SubscriptionMgrException {
								
		CustomerRow cust = (CustomerRow)CustomerTable.getInstance().getRow(customerID);

		if(cust == null) {
			throw new SubscriptionMgrException(exceptionMsg + customerID);
		}

		cust.setNeedsBounceAnalysis();
		cust.update(tm);
	}

	public static void setIndicator(TransactionManager tm,CustRecentStatsRow crs)
		throws SubscriptionMgrException {

		setIndicator(tm,crs.getCustomerID());
	}

	public static void setIndicator(TransactionManager tm,ComposerSyncLogEntry csl) {

		try {
			setIndicator(tm, csl.getCustomerID());
		} catch(SubscriptionMgrException ex) {
			Errors.println(exceptionMsg + csl.getCustomerID());
		}
	}

}
