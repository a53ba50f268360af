package com.soltedex.connect.server.test.testcase.task_quiet_periods;

import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.QuietPeriodTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.server.test.TestResult;
import com.soltedex.connect.server.test.testcase.SendEventsFromFileToEventListener;

import java.io.IOException;
import java.util.Date;

/**
 * For this case, the customer is identified by the alt_customer_id field.
 * The events from the input xml file are submitted, then the test waits
 * until the message is sent and checks whether its sent time falls
 * inside a quiet period of the campaign; if it does, the test fails.
 * 
 */
public class TestQuietForCustIdentifiedByAltCustId extends SendEventsFromFileToEventListener {

	public TestQuietForCustIdentifiedByAltCustId() {
	}
	TransactionManager tm = null;
	
	public TestResult checkResult(){
		Date minCreationDate = new Date();
		// Moved back 5000 ms so that a message created slightly before this point is still found.
		minCreationDate.setTime(minCreationDate.getTime()-5000);
		
		try {
			//Call the method from parent.
			super.checkResult();
		} catch (RuntimeException ex) {
			if(!(ex.getCause() instanceof IOException)){
				throw ex;
			}
		}
		
		//wait for the customer row to be inserted
		long millis = 2*60*1000;
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
				
		//Check that the customer entry exists in the database
		CustomerTable customerTable = CustomerTable.getInstance();
		long companyID = 100;
		CustomerRow customerRow = customerTable.getCustomerByAlternativeCustomerID(companyID, getAltCustomerId());
		if(customerRow == null){
			String message = TEST_FAILED + " => the reason is that the customer row with alt_customer_id = " + 
					getAltCustomerId() + " was not inserted in the database. We waited millis = " + millis;
			return new TestResult(false, message);
		}
		
		long secondsToWaitBeforeMessageSentChecking = 10*60;
		TestResult result = checkIfMessageWasSentSuccessfullyFindByAltCustomerId(getCampaignName(), getAltCustomerId(), 
				minCreationDate, 120, secondsToWaitBeforeMessageSentChecking); 
		// A "waited a reasonable period" result leads to one more 10-minute check with no initial
		// delay.
		if(result.getMessage().contains(TEST_POSSIBLE_FAILED_WAITED_A_RESONABLE_PERIOD)){
			secondsToWaitBeforeMessageSentChecking = 10*60;
			result = checkIfMessageWasSentSuccessfullyFindByAltCustomerId(getCampaignName(), getAltCustomerId(), 
					minCreationDate, 0, secondsToWaitBeforeMessageSentChecking);
		}
		
		String resultMessage = result.getMessage();
		// The parent's result carries the sent time in milliseconds after this marker, and
		// parts[1] is the text that follows it.
		if(resultMessage.contains(MESSAGE_SENT_TIME_IN_MILLIS)){
			String[] parts = resultMessage.split(MESSAGE_SENT_TIME_IN_MILLIS);
			String sentTime = parts[1];
			
			long sentTimeAsLong = Long.parseLong(sentTime);
			
			CampaignRow campaignRow = (CampaignRow)CampaignTable.getInstance().
				getRowByName(getCampaignName(), user.getCompanyID());
			// The campaign is looked up by name within the user's company, and its quiet periods
			// are tested against the sent time.
			boolean isSentDateInQuietPeriods = Campaign.isDateInQuietPeriods(sentTimeAsLong, QuietPeriodTable.getInstance().getRows(campaignRow));
			
			if(isSentDateInQuietPeriods){
				resultMessage = TEST_FAILED + " => the reason is that the message for the customer queue row " +
				"was sent during a quiet period. Campaign = " + getCampaignName() + 
				"; sent_datetime = " + new Date(sentTimeAsLong);
				
				resultMessage += ". The result that comes from SendEventsFromFileToEventListener.checkIfMessageWasSentSuccessfully() is " + 
				result.getMessage();
				
				return new TestResult(false, resultMessage);
			}else{
				resultMessage = TEST_PASSED + " => the reason is that the message for the customer queue row " +
				"was sent outside of quiet periods. Campaign = " + getCampaignName() + 
				"; sent_datetime = " + new Date(sentTimeAsLong);
				
				resultMessage += ". The result that comes from SendEventsFromFileToEventListener.checkIfMessageWasSentSuccessfully() is " + 
				result.getMessage();
				
				return new TestResult(true, resultMessage);
			}
		}
		
		// When no sent time is reported, the parent's result is returned unchanged.
		return result;
	}
}
