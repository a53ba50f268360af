/*
 * Drives tracker conversions and referrals from a test script. loadData reads the tracker host,
 * port and keyword from system parameters, and chunk sizes and ids from testharness.properties.
 * perform_action walks the named conversation, campaign, interaction, instance queue, event and
 * link to fill one TrackerURL. For each numbered action it fetches customer subscriptions in
 * chunks and hands each customer to processCustomer, which issues a convert or refer request over
 * HTTP. Cookies captured by clickLink sit in the cookies field until sendOutConversion sends them,
 * and they are cleared after each customer.
 */
package com.soltedex.connect.server.test.testcase;

import com.solritra.common.lib.Numbers;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.ConversationTable;
import com.soltedex.connect.common.db.CustSubscriptionRow;
import com.soltedex.connect.common.db.CustSubscriptionTable;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.EventRow;
import com.soltedex.connect.common.db.EventTable;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InstanceQueueTable;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.InteractionTable;
import com.soltedex.connect.common.db.LinkRow;
import com.soltedex.connect.common.db.LinkTable;
import com.soltedex.connect.common.db.SystemParametersRow;
import com.soltedex.connect.common.db.SystemParametersTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.db.UserTable;
import com.soltedex.connect.common.http.HttpException;
import com.soltedex.connect.common.http.HttpUrl;
import com.soltedex.connect.common.http.ProxyHost;
import com.soltedex.connect.common.lib.CRMProperties;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.server.test.CRMTest;
import com.soltedex.connect.server.test.TestResult;
import com.soltedex.connect.server.test.utilities.TrackerURL;
import com.soltedex.connect.server.tracker.Cookie;
import com.soltedex.connect.server.vc.VCLogger;

import java.net.MalformedURLException;

public class TestConvertCustomer extends CRMTest
{
	private static final boolean DEBUG = true;
	/**
	 * Compared without regard to case against each script value "Action<i>.type".
	 */
	private static final String CONVERT = "convert";
	private static final String REFER = "refer";

	/**
	 * Id of the user whose conversation tree is searched; loadData sets it from User_Id, or 105
	 * when that property gives nothing.
	 */
	private long user_id = 0;
	/**
	 * Lowest customer id the next subscription chunk starts from. It is moved past
	 * greatest_cust_id after every chunk, so customers already handled are not fetched again.
	 */
	private long lCustSubscriptionStartid = 0;
	/**
	 * Number of subscription rows requested per chunk query.
	 */
	private long lCustSubscriptionChunk = 0;
	private long lCurrentSubscriptionCount = 0;
	/**
	 * Customers still to be processed for the current action; set from the script for each action
	 * and counted down per chunk.
	 */
	private long iCurrentSubscriptionActionGoal = 0;
	/**
	 * Maximum lengths of the campaign prefix and of the message root used to assemble the
	 * interaction name.
	 */
	private int interactionPrifixSize = 0;
	private int interactionRootsize = 0;
	private long lLastCustomer_id;
	private String tracker_domain = null;
	private String tracker_keyword = null;
	private String tracker_port = null;
	private long customer_id = 0;
	/**
	 * Starts as ReferingCustomerId (default 110) and is then overwritten with the id of each
	 * customer processed.
	 */
	private long last_customer_id = 0;
	/**
	 * Largest customer id processed so far. It is not reset between actions, so a later action's
	 * chunks start after the customers an earlier action used.
	 */
	private long greatest_cust_id = 0;
	private TransactionManager tm = null;
	private CRMProperties props = new CRMProperties("testharness.properties");
	/**
	 * Cookies from the most recent successful click; read by getCookieString and replaced with an
	 * empty array after each customer.
	 */
	private VArray cookies = new VArray();

	public TestConvertCustomer()
	{
		super("TestConvertCustomer");
	}

	/**
	 * Initialises configuration, copies tracker and property settings into fields, then runs
	 * perform_action. Any exception, including a missing parameter row, ends in Failure.
	 */
	public TestResult loadData()
	{
		try
		{
			Debug.TE.println("in loadData()");
			scriptFileName = "TestConvertCustomer.class";

			/* Open a RDBMS connection */
			Config.init();
			SystemParametersTable spt = SystemParametersTable.getInstance();

			// A null row here makes getValue throw, which the catch below turns into Failure.
			SystemParametersRow spr = (SystemParametersRow)
	    		spt.getRowByName("TR.TrackerHostPath");
	    	tracker_domain = spr.getValue();

	    	spr = (SystemParametersRow)spt.getRowByName("TR.HttpPort");
	    	tracker_port = spr.getValue();

			spr = (SystemParametersRow)spt.getRowByName("TR.ConversionKeyword");
	    	tracker_keyword = spr.getValue();

			// In each Numbers call the second argument is the default for that setting.
			lCustSubscriptionStartid = Numbers.getLong(props.getProperty("CustSubscription.startid"),0);
			lCustSubscriptionChunk = Numbers.getLong(props.getProperty("CustSubscription.chunk"),0);
			interactionPrifixSize = Numbers.getInt(props.getProperty("Interaction.prefixSize"),0);
			interactionRootsize = Numbers.getInt(props.getProperty("Interaction.rootSize"),0);
			last_customer_id = Numbers.getLong(props.getProperty("ReferingCustomerId"),110);
			user_id = Numbers.getLong(props.getProperty("User_Id"),105);

	   		// Perform the testCase
			return perform_action();

		}
		catch (Exception e)
		{
			Debug.TE.println(this.scriptFileName + " Exception thrown: " + e.getMessage());
		}

		return TestResult.Failure;
	}

	/**
	 * Resolves each script name in turn, since every lookup keys on the row before it: campaign by
	 * conversation id, interaction by campaign id. Any missing row returns Failure at once. The
	 * actions then run over the conversation's subscribed customers.
	 */
	public TestResult perform_action()
	{
		try
		{
   			// Retrieve user that owns this campaign tree
			UserTable ut = UserTable.getInstance();
			UserRow user = ut.getRowByUserID(user_id);
			if (user == null)
			{
				debug("Error user == null");
				return TestResult.Failure;
			}

			TrackerURL tUrl = new TrackerURL();
			tUrl.domain = tracker_domain;
			tUrl.keyword = tracker_keyword;
			tUrl.port = tracker_port;

			String conversationName = null;
			String campaignName = null;
			String interactionName = null;
			String eventName = null;
			String messageName = null;
			String linkName = null;

			//Get the Action of the conversion
			conversationName = getValue("Action.Conversation_name");
			// A missing script value is checked against the literal text "null", not a Java null.
			if (conversationName.equals("null"))
			{
				return TestResult.Failure;
			}
			debug("conversion Action.Conversation_name=" + conversationName);
			//Check to see that the conversationtable has a conversation of "conversation name for this user
			// Find the Conversation named in the user tree.
			ConversationTable ct = ConversationTable.getInstance();
			// The conversation is searched only within this user's tree.
			ConversationRow cr = (ConversationRow) ct.getRowByName(conversationName,
			                                                       user);
			if (cr == null)
			{
				ERROR("conversation cannot be found with name " + conversationName);
				return TestResult.Failure;
			}
			debug("Conversation \"" + conversationName + "\" found");
			//get campaign from Action
			campaignName = getValue("Action.Campaign_name");
			debug("conversion Action.Campaign_name=" +campaignName);
			if(campaignName.equals("null"))
			{
				ERROR("campaign name returns invalid");
				return TestResult.Failure;
			}
			// Find the Campaign named in the user tree.
	    	CampaignTable ca_t = CampaignTable.getInstance();
		 	CampaignRow ca_r = ca_t.getRowByNameConversationID_TE(campaignName,cr.getID());
		 	if (ca_r == null)
		 	{
		 		ERROR("campaign cannot be found with name \"" + campaignName + "\"");
		 		return TestResult.Failure;
		 	}
			debug("Campaign \"" +campaignName+ "\" found");

			messageName = getValue("Action.Message_name");
			debug("conversion Action.Message_name=" + messageName);
			if(messageName.equals("null"))
			{
				ERROR("message name returns as null");
				return TestResult.Failure;
			}
			// The Interaction name is contatenated from the Campaign name and the
			// Message name.  The interactionPrifixSize is the maximum size of the
			// Campaign prefix and the interactionRootsize is the maximum size of
			// the Message root.

			int _c_end = interactionPrifixSize;
			// Example: prefix size 10 and root size 8, with campaign "Spring" and message
			// "WelcomeLetter". "Spring" is shorter than 10, so _c_end becomes 6; the message is
			// not shorter than 8, so _m_end stays 8. The name is "Spring : WelcomeL".
			int _m_end = interactionRootsize;

			if(campaignName.length() < interactionPrifixSize)
			_c_end = campaignName.length();
			if(messageName.length() < interactionRootsize)
			_m_end = messageName.length();
			interactionName =campaignName.substring(0,_c_end) +" : "+ messageName.substring(0,_m_end);

			debug("conversion assembled Interaction Name="+interactionName);

			if (interactionName.equals("null"))
			{
				ERROR("interaction name returns as null");
				return TestResult.Failure;
			}
			InteractionTable it = InteractionTable.getInstance();
			InteractionRow ir = it.getRowByNameCampaignId_TE(interactionName,ca_r.getID() );
			if (ir == null)
			{
				ERROR("interaction cannot be found with name " +interactionName);
				return TestResult.Failure;
			}
			debug("Interaction \"" + ir.getName() + "\" found for action");

	 		//Get InstanceQueueRow
			InstanceQueueTable iqt = InstanceQueueTable.getInstance();
			// The queue may hold several rows for the interaction; only the first row's id goes
			// into the URL.
			VArray iqr_array = iqt.getAll(ir);
			if (iqr_array.size() <1)
			{
				ERROR("InstanceQueue array was size=" + iqr_array.size());
				return TestResult.Failure;
			}
			debug("InstanceQueueRow found for action");
			tUrl.instance_id = ((InstanceQueueRow)iqr_array.elementAt(0)).getID();

			eventName = getValue("Action.Event_name");
			debug("converion Action.Event_name="+eventName);
			// "none" in any case means no event is sent; any other name must match an event row.
			if (!eventName.equalsIgnoreCase("none"))
			{
				if (eventName.equals("null"))
				{
					ERROR("event name returns invalid for "+eventName);
					return TestResult.Failure;
				}

				EventTable et = EventTable.getInstance();
		 		EventRow er = (EventRow)et.getRowByName(eventName);
				if (er == null)
		 		{
		 			ERROR("event cannot be found with name "+eventName);
		 			return TestResult.Failure;
				}
		 		debug("Event \"" + er.getName() +"\" found");

            	tUrl.event_id =er.getID();
			}
			else
			{
			    // if event name is "none", the TrackerURL gets no event id.
			    tUrl.event_id = 0;
			}

			linkName = getValue("Action.Link_name");
			debug("conversion Action.Link_name="+linkName);
			if(linkName.equals("null"))
			{
				ERROR("link name returns invalid");
				return TestResult.Failure;
			}
	 		LinkTable lt = LinkTable.getInstance();
			// Links are looked up by the user's company id, not by the user.
			LinkRow lr = (LinkRow)lt.getRowByName(linkName,user.getCompanyID() );
			if (lr == null)
			{
				ERROR("link cannot be found with name " +linkName);
				return TestResult.Failure;
			}
			debug("Link " + lr.getName() + " found");
			tUrl.link_id = lr.getID();

			// A count of 0 skips the loop, and the test reports Success without sending anything.
			int numberOfActions = Numbers.getInt(getValue("NumberOfActions"),0);
			int action_number = 1;

			debug ("NumberOfActions=" + numberOfActions);
			 for (action_number =1; action_number <=numberOfActions; action_number++)
				{
					int i = action_number;

					// How many customers this action should cover; 1 when the script gives no
					// count.
					iCurrentSubscriptionActionGoal = Numbers.getInt(getValue("Action" + i + ".grouping.count"),1);

					VArray csr_array = null;
					boolean group_not_complete = true;
					// Each pass refetches a chunk from the current start id. The fetch runs before
					// the goal flag is tested, so the loop ends on an empty chunk or a met goal.
					while (((csr_array=loadCustomerSubscriptionList(cr.getID())).size()>0) && group_not_complete)
					{
						if (csr_array.size() <1)
						{
							ERROR("Customer Subsciption Array size=" + csr_array.size() );
							return TestResult.Failure;
						}

						debug(iCurrentSubscriptionActionGoal + " customers being subscribed to Conversation " + conversationName);

						// Example: goal 5 and chunk size 3. The first chunk processes 3 customers
						// and leaves a goal of 2. The next chunk starts after the greatest id
						// seen, processes 2, and the goal reaches 0.
						int subscription_size =  csr_array.size();
						// Reads the first iCurrentSubscriptionActionGoal rows of the chunk, and no
						// more rows than the chunk holds.
						for (int j=0; j < iCurrentSubscriptionActionGoal && j < subscription_size; j++)
						{
							debug("processing customer " + (j+1) + " for Action"+i);

							processCustomer(tUrl, csr_array, i, j);
						} // for
						// Resetup for processing the next set of customers
						lCustSubscriptionStartid = greatest_cust_id + 1;
						// The goal is reduced by the customers processed in this chunk. Once it is
						// met the loop moves on to the next action. Otherwise it fetches another
						// chunk for the same action.
						iCurrentSubscriptionActionGoal -= Math.min(iCurrentSubscriptionActionGoal, subscription_size);
						// The goal is reduced to exactly 0 once met, because the subtraction is
						// capped at the goal.
						if (iCurrentSubscriptionActionGoal <= 0)
						{
							// Drop out of the csr_array.size while loop and goto next
							// Action
							group_not_complete = false;
						}
					} // while
			} // for
			debug("leaving preform_action()");
			return TestResult.Success;
		}
		catch (TestCaseSetupException tcse)
		{
			// processCustomer throws this for bad script values; the remaining customers and
			// actions are skipped.
			debug("TestCaseSetupException caught " + tcse.getMessage());
			tm.close();
			return TestResult.Failure;
		}
		catch (Exception e)
		{
			debug("Exception thrown " + e.getMessage());
			tm.close();
			return TestResult.Failure;
		}
	} //perform_action()

	/**
	 * Fills tUrl for row j of the chunk using script keys prefixed "Action<i>.", sends a convert
	 * or refer request, then resets the per-customer fields. Both tUrl and the cookies field are
	 * shared with the next call.
	 */
	private void processCustomer(TrackerURL tUrl, VArray csr_array, int i, int j)
		throws TestCaseSetupException
	{
		last_customer_id = ((CustSubscriptionRow)csr_array.elementAt(j)).getCustomerID();
	    tUrl.customer_id = last_customer_id;
		debug ("conversion Action" + i +" customer_id="+Long.toString(tUrl.customer_id));
		//Update the large customer_id in order to make sure this action can be run again
		if (greatest_cust_id < tUrl.customer_id)
		{
			greatest_cust_id = tUrl.customer_id;
		}
		//See to see if we are moving on to the next set of customers
		if (j >= csr_array.size() -1)
		{
			// Resetup for processing the next set of customers
			lCustSubscriptionStartid = greatest_cust_id + 1;
		}
		// Default -1 makes the loop below run zero times when the count is missing; the interest
		// count works the same way.
		int number_of_subtotals = Numbers.getInt(getValue("Action" + i + ".NumberOfSubtotals"),-1);
		debug("Number of Subtotal/s found in Action" + i +" ="+ number_of_subtotals);
		for (int k =1; k < number_of_subtotals+1; k++)
		{
			String subtotal=getValue("Action" + i + ".subtotal" + k + ".value").trim();
			// -1 doubles as the not-numeric marker, so a subtotal of exactly -1 is also rejected.
			double _subtotal = Numbers.getDouble(subtotal, -1);
			if (_subtotal == -1)
			{
				throw new TestCaseSetupException("Action" + i + ".subtotal" + k +
				                                 ".value not numeric");
			}
			// The trimmed text is added, not the parsed number.
			tUrl.addSubtotal(subtotal);
			debug("adding subtotal="+ subtotal +" to Action" + i);
		}
		int number_of_interests = Numbers.getInt(
			getValue("Action" + i + ".NumberOfInterests"), -1);
		debug("Number of Interest/s found in Action" + i +" ="+ number_of_interests);
		for (int k =1; k <(number_of_interests+1); k++)
		{
			String interest = getValue("Action" + i + ".interest" + k + ".name");
			if (interest.equals("null"))
			{
				throw new TestCaseSetupException("Action" + i + ".interest" + k +
				                                 ".name == null");
			}
			tUrl.addInterest(interest);
			debug("adding interest=" + interest + " to Action" + i);
		}
 		String _email = getValue("Action" + i + ".email");
 		tUrl.setEmail(_email);
		debug("adding email=" + _email + " to Action" +i);

		String _total = getValue("Action"+ i + ".total").trim();
 		// The total is parsed to a double, with 0 as the default.
 		tUrl.total = Numbers.getDouble(_total, 0);
		debug ("adding total to conversion "+_total);

		String _invoice = getValue("Action"+ i + ".invoice");
 		tUrl.setInvoice(_invoice);
		debug("adding invoice=" +_invoice+" to Action" + i);
		//If we are converting as a new customer get a new conversationName
		//and customer_id
		String _conversationName = getValue("conversationIdByName");
		// This key is not indexed by action, so one value applies to every action. The
		// conversation is found by name alone, outside the user's tree.
		if (!_conversationName.equals("null") )
	 	{
	 		ConversationTable _ct = ConversationTable.getInstance();
			ConversationRow _cr = (ConversationRow)_ct.getRowByName(_conversationName);
		 	if (_cr == null)
		 	{
				throw new TestCaseSetupException("Conversation" + i +
				                                 " new conversation by name "  + _conversationName +
				                                 " not found");
		 	}
			long _id = _cr.getID();
			tUrl.new_conversation_id = _id;
			debug("adding new_conversation_id to conversion "+Long.toString(_id));
		}
		String action = getValue("Action" + i + ".type");
		String useCookies = getValue("Action" + i + ".use_cookies");
		//action=CONVERT
		if (action.equalsIgnoreCase(CONVERT))
		{
			debug("Converting customer id="+Long.toString(tUrl.customer_id));
			// use link to get the cookie
			if ( (useCookies.equalsIgnoreCase("yes")) )
			{
				// The click runs first so its cookies are in the cookies field when the conversion
				// is sent.
				clickLink(tUrl);
			}// useCookies == "yes"
			sendOutConversion(tUrl);
		} // action==CONVERT
		//action=Refer
		else if (action.equalsIgnoreCase(REFER))
		{
		  //Refer to a new customer
			if (useCookies.equalsIgnoreCase("yes"))
			{
				debug("Action" + i + ".refer.use_cookies will be seeing cookies");
				//reset the customer id in order to have cookies to send
				long save_customer_id = tUrl.customer_id;
				// The click is made as the customer id one lower, then the id is restored so the
				// referral carries the real id. For example, customer 500 clicks as 499 and refers
				// as 500.
				tUrl.customer_id = (save_customer_id-1);
				clickLink(tUrl);
				tUrl.customer_id = save_customer_id;
			}

			String refer_id_type = getValue("Action" + i + ".refer");
			debug("Action" + i + ".refer_id_type ="+ refer_id_type);

			if (refer_id_type.equalsIgnoreCase("identify_by_customer_id"))
			{
				// The refer target is the same customer id that is sending the referral.
				tUrl.new_customer_id = tUrl.customer_id;
				debug("Refering customer id="+Long.toString(tUrl.new_customer_id));
			}
			else if (refer_id_type.equalsIgnoreCase("identify_by_customer_email"))
			{
				CustomerTable cust_table = CustomerTable.getInstance();
				CustomerRow  cust = cust_table.getCustomerByID(tUrl.customer_id);
				tUrl.setEmail(cust.getEmailAddress());
				debug("Action" + i + ".email = "+ tUrl.getEmail());
			}
			else
			{
				// An unknown refer type still sends the conversion, without a new customer id or
				// email.
				debug("Action" + i + ".refer_type not found in testscript");
			}
			sendOutConversion(tUrl);
		} // if (action==refer)
		//unknow action type
		else
		{
			// Aborts the whole test through the TestCaseSetupException catch in perform_action.
			throw new TestCaseSetupException("Action" + i + ".type=" + action +
			                                 " and not equal to either CONVERT or REFFER");
		}
		// Clear out old setting made at this indexed test vector location
		cookies = new VArray();
		// Subtotals and interests accumulate on tUrl, so these fields must be cleared or they
		// would carry over to the next customer.
		tUrl.total = 0;
		tUrl.setEmail("");
		tUrl.setInvoice("");
		tUrl.new_customer_id = 0;
		tUrl.new_conversation_id = 0;
		tUrl.removeAllInterests();
		tUrl.removeAllSubtotals();
	} // processCustomer

	/**
	 * The query reads lCustSubscriptionStartid and lCustSubscriptionChunk at call time, so its
	 * result depends on where perform_action last moved the start id.
	 */
	private VArray loadCustomerSubscriptionList(long conversation_id)
	{
		CustSubscriptionTable cst = CustSubscriptionTable.getInstance();
		VArray array = cst.getCustomerByConversationIdByChunk_TE(conversation_id,
		                                                         lCustSubscriptionStartid, lCustSubscriptionChunk);
		debug("Customer Subscription array loaded size="+array.size()+" for conversation_id "+ Long.toString(conversation_id));
		return array;
	}


	/**
	 * Requests the click URL and replaces the cookies field with every parseable Set-Cookie value,
	 * logging each against the customer id. Errors are only logged, so the caller still sends the
	 * conversion.
	 */
	private void clickLink(TrackerURL tUrl)
	{
		String complete_URL = tUrl.getClickURL();

		Debug.TE.println("clicked link is: " + complete_URL);
		debug("clicked link is: " + complete_URL);
		if(complete_URL != null)
		{
			try
			{
				// set up the HttpURL using host and port
				HttpUrl url = new HttpUrl(complete_URL, ProxyHost.NULL_PROXY);
				url.setFollowRedirects(false);
				debug(complete_URL +" has been clicked");

				String[] setCookie = url.getResponseHeaderValues("set-cookie");
				debug("after getResponseHeaderValue in clickLink()");

				// The cookies field is replaced only after headers arrive; if the request throws
				// first, the field keeps its earlier contents.
				cookies = new VArray();
				for (int i = 0; i < setCookie.length; i++)
				{
					debug("cookie " + i + " value="+setCookie[i]);
					Cookie cookie =       Cookie.createFromSetCookieString(setCookie[i]);
					// Headers that do not parse into a cookie are skipped.
					if (cookie != null)
					{
				       VCLogger.getInstance().log(cookie,Numbers.getLong(tUrl.getCustomerId(),0));
				       cookies.addElement(cookie);
				    }
				 }
				 debug("At end of clickLink()");
			}
			catch (MalformedURLException ex)
			{
				debug("Exception thrown in ClickLink() " + ex.toString());
				ERROR(ex.getMessage());
			}
			catch (HttpException ex)
			{
				debug("Exception thrown in ClickLink() " + ex.toString());
				ERROR(ex.getMessage());
			}
			catch (Exception e)
			{
					debug("Unknown exception caught " + e.getMessage());
					e.printStackTrace();
			}
		}
		else
			Debug.TR.println("clickLink: = null string!");
	}

	/**
	 * Requests the conversion URL with the stored cookies as a Cookie header. Returned cookies are
	 * logged only when the customer id parses to a nonzero value. Malformed-URL and HTTP errors
	 * are printed; other exceptions reach perform_action's catch.
	 */
	private void sendOutConversion(TrackerURL tUrl)
	{
		try
		{
			debug("sendOutConversion() " + tUrl.getConversionURL());
			HttpUrl url = new HttpUrl(tUrl.getConversionURL(), ProxyHost.NULL_PROXY);

			url.setFollowRedirects(false);
			String sCookie = getCookieString();
			// getCookieString returns null when no cookies are stored, so no header is added.
			if (sCookie != null)
			{
   				url.addHeader("Cookie", sCookie);

				 Debug.TE.println("output cookie: " + sCookie);
			}


			String[] setCookie = url.getResponseHeaderValues("set-cookie");
			long customerId = Numbers.getLong(tUrl.getCustomerId(), 0);
			if (customerId != 0)
			{
				for (int i = 0; i < setCookie.length; i++)
				{
					Cookie cookie =Cookie.createFromSetCookieString(setCookie[i]);
					if (cookie != null)
	                	VCLogger.getInstance().log(cookie, customerId);
				 }
			}

			 Debug.TE.println("\n");
		}
		catch (MalformedURLException ex)
		{
			Errors.println(ex);
		}
		catch (HttpException ex)
		{
			Errors.println(ex);
		}

	}

	/**
	 This is the interface for the testcase to return an indication
	 of success or failure.

	 @return TestResult.Success.
	 */
	public TestResult checkResult()
	{
		return TestResult.Success;
	}


	private void addCookie(Cookie cookie)
	{
		cookies.addElement(cookie);
	}
	private void setCookies(VArray cookies)
	{
		this.cookies = cookies;
	}

	private VArray getCookie()
	{
		return cookies;
	}

	/**
	 * Joins the stored cookies as name=value pairs separated by "; ". For example, a=1 and b=2
	 * give "a=1; b=2"; an empty array gives null.
	 */
	private String getCookieString()
	{
		String sCookie = null;
		for (int i = 0 ; i < cookies.size(); i ++)
		{
			Cookie cookie = (Cookie) cookies.elementAt(i);
			if (i == 0)
			{
				sCookie = cookie.getName() + "=" + cookie.getValue();
			}
			else
			{
				sCookie += "; " + cookie.getName() + "=" + cookie.getValue();
			}
		}
		return sCookie;
	}
	/**
	 * Writes the message both to the test trace and to the error log.
	 */
	private void ERROR(String s)
	{
		debug(s);
		Errors.println(scriptFileName + " " + s);
	}

	/**
	 * Prefixes every trace line with the script file name set in loadData.
	 */
	private void debug(String s)
	{
		Debug.TE.println(scriptFileName + " " + s);
	}

	class JumpToNextActionExceiption extends Exception
	{
 		private Exception e;
 		public JumpToNextActionExceiption()
		{
			super();
		}
 		public JumpToNextActionExceiption(String st)
		{
			super(st);
		}
	}

	class EndOfArrayException extends Exception
	{
 		private Exception e;
 		public EndOfArrayException()
		{
			super();
		}
 		public EndOfArrayException(String st)
		{
			super(st);
		}
	}

	/**
	 * Thrown by processCustomer for invalid or missing script values; perform_action turns it into
	 * Failure.
	 */
	class TestCaseSetupException extends Exception
	{
 		private Exception e;
 		public TestCaseSetupException()
		{
			super();
		}
 		public TestCaseSetupException(String st)
		{
			super(st);
		}
	}

	class FailureException extends Exception
	{
 		private Exception e;
 		public FailureException()
		{
			super();
		}
 		public FailureException(String st)
		{
			super(st);
		}
	}

	class GroupProcessingCompleteException extends Exception
	{
 		private Exception e;
 		public GroupProcessingCompleteException()
		{
			super();
		}
 		public GroupProcessingCompleteException(String st)
		{
			super(st);
		}
	}
}
