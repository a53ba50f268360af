/*
 * Subscribes a selection of customers to one conversation. The constructor reads the count spec as
 * one of three modes. A trailing "%" selects customers by their ID modulo 100. "lower:upper"
 * selects by each customer's position in the walk. Anything else selects the first N customers
 * passed in. createCustomerSubscription pages through customers 500 at a time and hands each one,
 * with its zero-based position, to subscription. subscription applies the chosen mode and calls
 * doSubscription. Subscribe failures are logged and skipped. The walk pauses while the load
 * balancer's quiet-period flag is set.
 */
package com.soltedex.connect.server.test.testcase;

import com.solritra.common.lib.Numbers;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.CustSubscriptionRow;
import com.soltedex.connect.common.db.CustSubscriptionTable;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.subscriptions.CustSubscription;
import com.soltedex.connect.common.subscriptions.SubscriptionMgrException;

public class TestSubscription
{
	private ConversationRow conversation = null;
	private CustSubscription subscriptionManager = null;
	private String count = null;
	private int number = 0;
	private int type = 0;
	private int upper = 0;
	private int lower = 0;

	public static final int PERCENT = 0;
	public static final int NUMBER  = 1;
	public static final int RANGE   = 2;

	private int total = 0;

	/**
	 * TestSubscription
	 */
	public TestSubscription(ConversationRow conversation, String count)
	{
		this.conversation = conversation;
		this.count = count;

		// For example, "25%" gives number 25. A number that cannot be read falls back to 100.
		if (count.charAt(count.length() - 1) == '%')
		{
			type = PERCENT;
			String str = count.substring(0, count.length() - 1).trim();
			number = Numbers.getInt(str, 100);
			Debug.TE.println("Create subscription for " + number + " % customers");
		}
		else if (count.indexOf(':') > 0)
		{
			type = RANGE;
			int index = count.indexOf(":");
			upper = Numbers.getInt(count.substring(index + 1), 0);
			lower = Numbers.getInt(count.substring(0, index), 0);
		}
		else
		{
			type = NUMBER;
			// A count that cannot be read falls back to 100.
			number = Numbers.getInt(count, 100);
			Debug.TE.println("Create subscription for " + count + " customers");
		}
	}

	/**
	 * subscription
	 */
	public boolean subscription(CustomerRow customer, int custNumber,
			TransactionManager tm)
	{
		if (conversation == null)
		{
			Errors.println("Conversation passed into TestSubscription equals null");
			return true;
		}

		// The manager is created lazily with the first call's tm. Later calls reuse it whatever tm
		// they pass.
		if (subscriptionManager == null)
		{
			subscriptionManager = new CustSubscription(tm);
		}

		if (type == PERCENT)
		{
			// For example, ID 1234 gives 34, which is subscribed when number is above 34. With
			// "25%", only IDs ending in 00 to 24 qualify.
			int x = (int) customer.getID() % 100;
			if (x < number)
			{
				doSubscription(customer);
			}
		}
		else if (type == NUMBER)
		{
			// The post-increment counts every call, so only the first number calls subscribe.
			if (total++ < number)
			{
				doSubscription(customer);
			}
		}
		else
		{
			// custNumber is the zero-based position supplied by createCustomerSubscription, and
			// both bounds are inclusive.
			if (custNumber >= lower && custNumber <= upper)
			{
				doSubscription(customer);
			}
		}
		// Returns true on every path, including a null conversation.
		return true;
	}


	/**
	 * doSubscription
	 */
	private void doSubscription(CustomerRow customer)
	{
		try {
			CustSubscriptionRow custSubsRow = (CustSubscriptionRow)
					CustSubscriptionTable.getInstance().createRow();
			custSubsRow.setCustomerID(customer.getID());
			custSubsRow.setConversationID(conversation.getID());
			subscriptionManager.subscribe(custSubsRow, conversation);
		}
		catch (SubscriptionMgrException ex)
		{
			Errors.println(ex);
		}
	}


	/**
	 ***************************************************************************
	 * Walks over all customers in chunks and subscribes the selected ones
	 * to the conversation
	 ***************************************************************************
	 */
	public boolean createCustomerSubscription(TransactionManager tm)
	{
		CustSubscriptionRow cSub = null;
		// Replaces any existing manager, so all subscriptions in this walk go through tm.
		subscriptionManager = new CustSubscription(tm);

		int validCustNumber = 0;
		long chunk = 500;
		// startId moves forward by 500 each pass (0, 500, 1000...). The loop ends only when a
		// chunk comes back empty.
		for(int startId=0; true; startId = (int) (startId + chunk))
		{
			//process the rows in chunks so that the process does not grow too big
			VArray customerRows =
				CustomerTable.getInstance().getRowsInChunks(startId,chunk);

			if (customerRows.isEmpty())
			{
				Debug.TE.println("customer rows empty");
				break;
			}

			Debug.TE.println("customer rows found");
			for (int i = 0; i < customerRows.size(); i++)
			{
				//before this loop, check if we are in the middle of a
				//quiet period. Then wait until quiet period is over
				checkForQuietPeriod();

				subscription((CustomerRow) customerRows.elementAt(i),
					validCustNumber, tm );
				validCustNumber++;
			}
		}
		return true;
	}

	/**
	 *--------------------------------------------------------------------------
	 * checkForQuietPeriod - puts the thread to sleep while the load balancer
	 * 	reports a quiet period
	 *--------------------------------------------------------------------------
	 */
	private void checkForQuietPeriod()
	{
		// The flag is polled every 300000 ms, which is five minutes, until it clears.
		while (TestLoadBalancer.isQuietPeriodON)
		{
			Debug.TE.println("Subscription: Waiting for quiet period to finish");
			// five minutes
			Util.sleepMs(300000L);
		}
	}
}
