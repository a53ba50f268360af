package com.soltedex.connect.server.vc;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Errors;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.ClickHistoryTable;
import com.soltedex.connect.common.db.ConversionTable;
import com.soltedex.connect.common.db.DataSelect;
import com.soltedex.connect.common.db.ReplyHandlerRow;
import com.soltedex.connect.common.db.ReplyHandlerTable;
import com.soltedex.connect.common.db.ReplyHistoryTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.SimpleEmailMessage;
import com.soltedex.connect.common.sysparam.cm.ReadDetectorSamplingPercent;
import com.soltedex.connect.common.sysparam.vc.VCEmailAddresses;

import java.io.IOException;
import java.util.Date;

/**
 * This class does multiple validation checks to verify correctness of the database.
 * The approach is to compare the data obtained during Virtual Customer server
 * execution with the current contents of the database.
 */

public class VirtualCustomer extends CRMObject {

	// used for easy reference to query database columns
	private static final int MSG_RCVD = 0;
	private static final int SUM_OF_MESSAGE_CLICKED = 1;
	private static final int MESSAGE_READ_IND = 2;
	private static final int EXPECTED_REPLY_IND = 3;
	private static final int SUBSCRIBE_IND = 4;
	private static final int BOUNCE_IND = 5;
	private static final int TEMP_BOUNCE_IND = 6;
	private static final int UNSUBSCRIBE_IND = 7;
	private static final int AUTO_REPLY_IND = 8;
	private static final int NO_CONTEXT_IND = 9;
	private static final int UNEXPECTED_IND = 10;
	private static final int MESSAGE_CLICKED = 11;
	private static final int UNIQUE_LINK_CLICKED = 12;
			 
	private static VirtualCustomer instance = null;
	private static final String NEWLINE = "\r\n";
	private int noPass = 0;
	private int noClose = 0;
	private int noFail = 0;

	private VirtualCustomer() {}
	
	/**
	 * returns a singleton
	 *  
	 * @return singleton of the VirtualCustomer class
	 */
	public synchronized static VirtualCustomer getInstance() {
		if (instance == null) {
			instance = new VirtualCustomer();
		}
		return instance;
	}

	/**
	 * This is the main method orchestrating all the batch vs database results comparison.
	 * The method initiates the checks and constructs the report e-mail output.
	 * 
	 * @return the summary of the report outcome
	 */
	public synchronized String checkResult() {
		// The counters live on the shared singleton, so each run must start from zero or the
		// totals would add up across calls; the method is synchronized so two runs cannot
		// interleave their counts.
		noPass = 0;
		noClose = 0;
		noFail = 0;

		StringBuffer header = new StringBuffer("Virtual Customer Report: " );
		header.append(new Date()).append(NEWLINE);
		header.append("Machine: " + Util.getLocalHostName());
		header.append(NEWLINE).append(NEWLINE);

		StringBuffer msg = new StringBuffer();
		String query = null;
		// column names for flags used in a query to the customer_queue_vc table.
		String columnName[] = {"MSG_RCVD",				// 0
								"SUM_OF_MESSAGE_CLICKED",				// 1
								"MESSAGE_READ_IND",		// 2
								"EXPECTED_REPLY_IND",	// 3
								"SUBSCRIBE_IND",		// 4
								"BOUNCE_IND",			// 5
								"TEMP_BOUNCE_IND",		// 6
								"UNSUBSCRIBE_IND",		// 7
								"AUTO_REPLY_IND",		// 8
								"NO_CONTEXT_IND",		// 9
								"UNEXPECTED_IND",		// 10
								"MESSAGE_CLICKED",		// 11
								"UNIQUE_LINK_CLICKED"};	// 12
		long vcResults[] = {0,	// MSG_RCVD
						 0,		// SUM_OF_MESSAGE_CLICKED
						 0,		// MESSAGE_READ_IND
						 0,		// EXPECTED_REPLY_IND
						 0,		// SUBSCRIBE_IND
						 0,		// BOUNCE_IND
						 0,		// TEMP_BOUNCE_IND
						 0,		// UNSUBSCRIBE_IND
						 0,		// AUTO_REPLY_IND
						 0,		// NO_CONTEXT_IND
						 0,		// UNEXPECTED_IND
						 0,		// MESSAGE_CLICKED
						 0};	// UNIQUE_LINK_CLICKED
		
		CustomerQueueVCTable customerQueueVCTable = CustomerQueueVCTable.getInstance();
		CustomerHistoryViewTable customerHistoryViewTable = CustomerHistoryViewTable.getInstance();
		int count1 = 0;
		int count2 = 0;
		
		// default case is a count of all records in table
		vcResults[MSG_RCVD] = customerQueueVCTable.getCount();
		
		// sumOfMessageClicked
		vcResults[SUM_OF_MESSAGE_CLICKED] = customerQueueVCTable.getSumOfMessageClicked();

		// get flags individually for the above indicator columns
		int ii = 0;
		// The loop stops at MESSAGE_CLICKED, so ii equals that index on exit and the next line
		// relies on it.
		for (ii = MESSAGE_READ_IND; ii < MESSAGE_CLICKED; ii++) {
			vcResults[ii] = customerQueueVCTable.getCountForSomeIndCol(columnName[ii], "Y");
		}
		// messages clicked: all received messages minus those whose MESSAGE_CLICKED column is "0"
		vcResults[ii] = vcResults[MSG_RCVD] - customerQueueVCTable.getCountForSomeIndCol(columnName[ii] , "0");
		// get unique link_id count in a clickHistory table
		vcResults[UNIQUE_LINK_CLICKED] = VCClickHistoryTable.getInstance().getCountByLinkId();
		
		// check that MSG_RCVD matches with Customer_history_view STATUS_CODE 1 or 2.
		
		msg.append(" --- TABLE: CUSTOMER_QUEUE --- ").append(NEWLINE);
		long totalCustomerHistoryViewCount = 0;
		
		// Messages counted as sent are the history rows with STATUS_CODE 1 plus those with
		// STATUS_CODE 2, matching the rows held in the customer queue.
		totalCustomerHistoryViewCount = CustomerHistoryViewTable.getInstance().getCount(
			new DataSelect("STATUS_CODE = 1"));
		
		totalCustomerHistoryViewCount += CustomerHistoryViewTable.getInstance().getCount(
			new DataSelect("STATUS_CODE = 2"));
		
		if (totalCustomerHistoryViewCount == vcResults[MSG_RCVD]) {
			noPass++;
			msg.append("Pass:  Message Sent " + totalCustomerHistoryViewCount);
		} else {
			handleDifference(totalCustomerHistoryViewCount, 
				vcResults[MSG_RCVD], msg);
			msg.append("Message Sent " + totalCustomerHistoryViewCount
				+ ", Message received " + vcResults[MSG_RCVD]);
		}
		msg.append(NEWLINE);

		msg.append(NEWLINE);

		// Check CLICK_HISTORY
		msg.append(" --- TABLE: CLICK_HISTORY --- ").append(NEWLINE);
		
		long totalLinkId = ClickHistoryTable.getInstance().getCountForCol();

		compare(vcResults[UNIQUE_LINK_CLICKED], totalLinkId, "Links clicked ", msg);
		msg.append(NEWLINE);
		
		// Check CONVERSION_HISTORY
		msg.append(" --- TABLE: CONVERSION_HISTORY --- ").append(NEWLINE);
		
		long totalOnConversionHistory = ConversionTable.getInstance().getCount();
		
		// need to remove kc_confirm			
		long totalNotKcConfirm = VcConversionHistoryTable.getInstance().getCountForPredicate(
			"cookies not like '%kc_confirm%' ");
			
		long totalCookiesAndEmail = VcConversionHistoryTable.getInstance().getCountForPredicate(
			"cookies is null and email_address is not null");
		
		// Conversions counted here are rows whose cookies lack kc_confirm plus rows with null
		// cookies and an email address, since a null cookies value does not match the LIKE
		// predicate.
		totalNotKcConfirm = totalNotKcConfirm + totalCookiesAndEmail;
		
		compare(totalNotKcConfirm, totalOnConversionHistory, "Total Conversions ", msg);
		msg.append(NEWLINE);
		
		// check REPLY_HANDLERS for Bounces, Unsubscribe,etc...
		msg.append(" --- TABLE: REPLY_HISTORY --- ").append(NEWLINE);
		
		replyHistory(msg, "Persistent Bounce Handler", "BOUNCE_IND", vcResults[BOUNCE_IND]);
		replyHistory(msg, "Temporary Bounce Handler", "TEMP_BOUNCE_IND", vcResults[TEMP_BOUNCE_IND]);
		replyHistory(msg, "Auto Reply Handler", "AUTO_REPLY_IND", vcResults[AUTO_REPLY_IND]);
		replyHistory(msg, "Unsubscribe Handler", "UNSUBSCRIBE_IND", vcResults[UNSUBSCRIBE_IND]);
		replyHistory(msg, "Unexpected Reply Handler", "UNEXPECTED_IND", vcResults[UNEXPECTED_IND]);

		msg.append(NEWLINE);

		// compare with MSG_DAY_AGG table
		msg.append(" --- MSG_DAY_AGG --- ").append(NEWLINE);
		long totalLinksClicked = MsgDayAggTable.getInstance().getSumOf("TOTAL_LINKS_CLICKED");
		long totalMsgsSent = MsgDayAggTable.getInstance().getSumOf("TOTAL_MSGS_SENT");
		long totalMsgsClicked = MsgDayAggTable.getInstance().getSumOf("TOTAL_MSGS_CLICKED");
		long totalMsgsRead = MsgDayAggTable.getInstance().getSumOf("TOTAL_MSGS_READ");
		long totalUnsubscribes = MsgDayAggTable.getInstance().getSumOf("TOTAL_UNSUBSCRIBES");
		long totalBounces = MsgDayAggTable.getInstance().getSumOf("TOTAL_BOUNCES ");
		
		compare(vcResults[SUM_OF_MESSAGE_CLICKED], totalLinksClicked, "Total Links Clicked", msg); 
		compare(vcResults[MSG_RCVD], totalMsgsSent, "Total MSG Sent", msg);
		compare(vcResults[MESSAGE_CLICKED], totalMsgsClicked, "Total MSG Clicked", msg);
		// Only the sampled share of reads is detected, so the read count is scaled up by the
		// sampling percent; with 30 reads at 10 percent the expected total is 30*100/10 = 300.
		// Integer division drops any remainder.
		compare((vcResults[MESSAGE_READ_IND]*100/ReadDetectorSamplingPercent.getInstance().getInt()), totalMsgsRead, "Total MSG Read", msg);
		compare(vcResults[UNSUBSCRIBE_IND], totalUnsubscribes, "Total Unsubscribe", msg);
		// The aggregate keeps one bounce total, so persistent and temporary bounces are summed
		// before comparing.
		compare(vcResults[BOUNCE_IND] + vcResults[TEMP_BOUNCE_IND], totalBounces, "Total Bounces", msg);
			
		msg.append(NEWLINE);

		// compare with MSG_SEG_LINK_AGG

		msg.append(" --- TABLE: MSG_SEG_LINK_AGG --- ").append(NEWLINE);
		
		long totalLinksClicked1 = MsgSegLinkAggTable.getInstance().getSumOf("TOTAL_LINKS_CLICKED");
		long totalLinksSent1 = MsgSegLinkAggTable.getInstance().getSumOf("TOTAL_LINKS_SENT");
		compare(vcResults[SUM_OF_MESSAGE_CLICKED], totalLinksClicked1, "Total Links Clicked", msg);

		msg.append(NEWLINE);
		

		//compare with MSG_TRACK_SEG_AGG
		msg.append(" --- TABLE MSG_TRACK_SEG_AGG --- ").append(NEWLINE);

		long totalLinksClicked5 = MsgTrackSegAggTable.getInstance().getSumOf("TOTAL_LINKS_CLICKED");
		long totalMsgsSent5 = MsgTrackSegAggTable.getInstance().getSumOf("TOTAL_MSGS_SENT");
		long totalMsgsClicked5 = MsgTrackSegAggTable.getInstance().getSumOf("TOTAL_MSGS_CLICKED");
		long totalMsgsRead5 = MsgTrackSegAggTable.getInstance().getSumOf("TOTAL_MSGS_READ");
		long totalUnsubscribes5 = MsgTrackSegAggTable.getInstance().getSumOf("TOTAL_UNSUBSCRIBES");
		long totalBounces5 = MsgTrackSegAggTable.getInstance().getSumOf("TOTAL_BOUNCES ");
		
		compare(vcResults[SUM_OF_MESSAGE_CLICKED], totalLinksClicked5, "Total Links Clicked", msg); 
		compare(vcResults[MSG_RCVD], totalMsgsSent5, "Total MSG Sent", msg);
		compare(vcResults[MESSAGE_CLICKED], totalMsgsClicked5, "Total MSG Clicked", msg);
		compare((vcResults[MESSAGE_READ_IND]*100/ReadDetectorSamplingPercent.getInstance().getInt()), totalMsgsRead5, "Total MSG Read", msg);
		compare(vcResults[UNSUBSCRIBE_IND], totalUnsubscribes5, "Total Unsubscribe", msg);
		compare(vcResults[BOUNCE_IND] + vcResults[TEMP_BOUNCE_IND], totalBounces5, "Total Bounces", msg);
			
		msg.append(NEWLINE);

		// compare with CUST_WEEK_STATS
		msg.append(" --- TABLE CUST_WEEK_STATS --- ").append(NEWLINE);
		long totalLinksClicked3 = CustWeekStatsTable.getInstance().getSumOf("TOTAL_LINKS_CLICKED");
		long totalMsgsClicked3 = CustWeekStatsTable.getInstance().getSumOf("TOTAL_MSGS_CLICKED");
		
		compare(vcResults[SUM_OF_MESSAGE_CLICKED], totalLinksClicked3, "Total Links Clicked", msg); 
		compare(vcResults[MESSAGE_CLICKED], totalMsgsClicked3, "Total MSG Clicked", msg);
		
		header.append(" --- SUMMARY ---").append(NEWLINE);
		header.append(" Pass: " + noPass + " tests").append(NEWLINE);
		header.append("Close: " + noClose + " tests").append(NEWLINE);
		header.append(" Fail: " + noFail + " tests").append(NEWLINE);
		header.append(NEWLINE);
		
		// The same counts head the report body and form the mail subject and return value.
		String sub = "Pass: " + noPass + ", Close: " + noClose + ", Fail: " + noFail;
		sendEmail(header.toString() + msg.toString(), sub);
		Debug.VC_FLUSH.println("Finished sending mail");
		
		
		return sub;
	}
	
	/**
	 * if the batch and database results do not match, do further checks for differences.
	 *  
	 * @param vc		batch snapshot data
	 * @param crm		aggregate database query result
	 * @param msg		reference to the StringBuffer containing result report
	 */
	public void handleDifference(long vc, long crm, StringBuffer msg) {
		// A mismatch is "Close" when it is within 0.1 percent of the database value or no more
		// than 10 apart; otherwise it is a failure. Example: crm 20000 and vc 20015 gives 15/20000
		// = 0.00075, so Close. The relative test runs only when crm is positive, which keeps it
		// from dividing by zero; for crm of zero or below only the absolute test applies.
		if ((crm > 0 &&
		 		Math.abs((double) (vc - crm) / crm) <= 0.001) ||
				Math.abs(vc - crm) <= 10) {
			// accepted range
			noClose++;
			msg.append("Close: ");
		} else {
			noFail++;
			msg.append("FAIL:  ");
		}
	}

	/**
	 * Sends report by e-mail.
	 * 
	 * @param body		contents of the e-mail
	 * @param sub		subject of the e-mail
	 * 
	 */
	public void sendEmail(String body, String sub) {
		Log.println(body);
		SimpleEmailMessage msg = new SimpleEmailMessage();
		// Recipients are read without the cache so a changed address list takes effect on the next
		// report.
		VArray recipients = VCEmailAddresses.getInstance().getValueNoCache();
		msg.setRecipients(recipients);
		msg.setSubject("VC Report (" + sub + ")");
		msg.setBody(body);
		// A failed send is tried up to five more times, 500 ms apart, so six attempts in all;
		// after that the error is logged with the full report body so the results are not lost.
		// When recipients are invalid nothing is sent and there is no retry.
		int cAttempts = 0;
		while (true) {
			try {
				if (msg.areRecipientsValid()) {
					msg.send();
				}
				break;
			} catch (IOException ex) {
				if (++cAttempts <= 5) {
					Util.sleepMs(500);
				} else {
					Errors.println(ex, "Unable to send notification via email.\n\n "+body);
					break;
				}
			}
		}	
	}
	
	/**
	 * Compares the reply history count of a reply handler with the count of
	 * customer queue rows flagged with the matching indicator.
	 * 
	 * @param msg		reference to the StringBuffer containing result report
	 * @param handlerName	specific name of the handler to run checks on
	 * @param indName    name of the indicator to check on in a customer_queue table
	 * @param vcResult   result obtained from the batch
	 * 
	 */
	public void replyHistory(StringBuffer msg, String handlerName, String indName, long vcResult)
	{
		int replyHandlerID	= 0;
		int i          		= 0;
		long total     		= 0;
		long diff      		= 0;
		long count2    		= 0;
		
		// A handler name may map to several handler rows, so reply history is totalled across all
		// of their ids.
		VArray replyHandlerRowArray = ReplyHandlerTable.getInstance().getRowsByHandlerName_TE(handlerName);
		ReplyHandlerRow replyHandlerRow = null;
		CustomerQueueVCTable customerQueueTable = CustomerQueueVCTable.getInstance();

		
		for (i=0; i < replyHandlerRowArray.size(); i++)
		{
			replyHandlerRow = (ReplyHandlerRow) replyHandlerRowArray.elementAt(i);
			replyHandlerID = (int) replyHandlerRow.getID();
			total += ReplyHistoryTable.getInstance().getCount(new DataSelect("REPLY_HANDLER_ID = " + replyHandlerID));
		}
		
		count2 = customerQueueTable.getCount(new DataSelect(indName + " = 'Y'"));
		diff = total - count2;
		
		// The pass test compares reply history with the queue rows flagged by indName; vcResult is
		// only printed in the report line.
		if (diff != 0) {
			handleDifference(count2, total, msg);
		} else {
			noPass++;
            msg.append("Pass: ");
		}
		msg.append(handlerName+ " " + vcResult).append(NEWLINE);
	}
	
	/**
	 * Compares batch results with aggregate query result from the database
	 *  
	 *  @param vcNumber		batch snapshot data
	 *  @param msgNumber	aggregate database query result
	 *  @param message		specific name of the query being compared
	 *  @param msg          reference to the StringBuffer containing result report
	 * 
	 */
	public void compare(long vcNumber, long msgNumber, String message, StringBuffer msg) {
		// The label is written after handleDifference so each line reads "Close: " or "FAIL:  "
		// followed by the label and both numbers.
		if (vcNumber == msgNumber) {
			noPass++;
			msg.append("Pass: ").append(message).append(" "+vcNumber);
		} else {
			handleDifference(vcNumber, msgNumber, msg);
			msg.append(message).append(" "+vcNumber+ ", CRM "+msgNumber);
		}
		msg.append(NEWLINE);
	}
	
	/**
	 * Takes each Customer_history_view row with STATUS_CODE 1 or 2 and checks that it exists
	 * in the Customer_queue, then checks each Customer_queue row against Customer_history_view.
	 * 
	 */
	
	public void detailComparing(long total, StringBuffer msg) {
		CustomerQueueVCTable customerQueueVCTable = CustomerQueueVCTable.getInstance();
		CustomerHistoryViewTable customerHistoryViewTable = CustomerHistoryViewTable.getInstance();
		CustomerHistoryViewRow customerHistoryViewRow;
		VArray customerHistoryViewRowArray;
		CustomerQueueVCRow customerQueueVCRow;
		VArray customerQueueVCRowArray;
		int statusCode1_total = 0;
		int statusCode2_total = 0;
		int count1 = 0;
		int count2 = 0;
		long customerID = 0;
		long instanceID = 0;
		long eventQueueID = 0;
		
		
		// Both directions are checked: history rows with STATUS_CODE 1 or 2 missing from the queue
		// go into count1, and queue rows with no matching history row go into count2.
		customerHistoryViewRowArray = customerHistoryViewTable.getRowsBySomeColValue("STATUS_CODE", "1");
		statusCode1_total = customerHistoryViewRowArray.size();
		int ii = 0;
		for (ii = 0; ii < statusCode1_total; ii++) {
			customerHistoryViewRow = (CustomerHistoryViewRow) customerHistoryViewRowArray.elementAt(ii);
			customerID = customerHistoryViewRow.getCustomerID();
			instanceID = customerHistoryViewRow.getInstanceID();
			eventQueueID = customerHistoryViewRow.getEventQueueID();
			
			
			if (!(customerQueueVCTable.checkRowExistence(customerID, instanceID, eventQueueID))) {
				count1++;
			}
		}

		customerHistoryViewRowArray = customerHistoryViewTable.getRowsBySomeColValue("STATUS_CODE", "2");
		statusCode2_total = customerHistoryViewRowArray.size();
		
		for (ii = 0; ii < statusCode2_total; ii++) {
			customerHistoryViewRow = (CustomerHistoryViewRow) customerHistoryViewRowArray.elementAt(ii);
			customerID = customerHistoryViewRow.getCustomerID();
			instanceID = customerHistoryViewRow.getInstanceID();
			eventQueueID = customerHistoryViewRow.getEventQueueID();
			
			
			if (!(customerQueueVCTable.checkRowExistence(customerID, instanceID, eventQueueID))) {
				count1++;
			}
		}
		
		customerQueueVCRowArray = customerQueueVCTable.getAllRows();
		
		for (ii = 0; ii < customerQueueVCRowArray.size(); ii++) {
			customerQueueVCRow = (CustomerQueueVCRow) customerQueueVCRowArray.elementAt(ii);
			customerID = customerQueueVCRow.getCustomerID();
			instanceID = customerQueueVCRow.getInstanceID();
			eventQueueID = customerQueueVCRow.getEventQueueID();
			
			
			if (!(customerHistoryViewTable.checkRowExistence(customerID, instanceID, eventQueueID, "and STATUS_CODE" + " in (1,2)"))) {
				count2++;
			}
		}
		
		// Every missing row on either side counts against the total, so total-diff is graded as
		// the received figure against total under the same Close and Fail limits.
		long diff = count1 + count2;
		if (diff > 0) {
			handleDifference(total-diff, total, msg);
			msg.append("msg sent does not match msg rcvd.");
		} else {
			noPass++;
			msg.append("Pass: Detail comparision.");
		}
		msg.append(NEWLINE);
	}
	
}
