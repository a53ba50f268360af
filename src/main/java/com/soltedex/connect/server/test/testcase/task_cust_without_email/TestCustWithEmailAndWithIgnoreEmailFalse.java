package com.soltedex.connect.server.test.testcase.task_cust_without_email;

import com.soltedex.connect.server.test.TestResult;
import com.soltedex.connect.server.test.testcase.SendEventsFromFileToEventListener;

import java.io.IOException;
import java.util.Date;

/**
 * If the Customer entry submitted to the event loader via files
 * has an emailaddress (the EmailAddress attribute is set in
 * the kcXml file) and the loader-factory/ignoreemailaddress parameter 
 * is set to false then the multi-channel campaign should be executed
 * normally.
 * 
 */
public class TestCustWithEmailAndWithIgnoreEmailFalse extends SendEventsFromFileToEventListener {

	public TestCustWithEmailAndWithIgnoreEmailFalse() {
	}
	
	public TestResult checkResult(){
		// Taken before the events are sent, so only messages created by this run count in the
		// check below.
		Date minCreationDate = new Date();
		try {
			//Call the method from parent.
			super.checkResult();
		} catch (RuntimeException ex) {
			// An IOException cause is tolerated and the sent-message check still decides the
			// result; any other failure is rethrown.
			if(!(ex.getCause() instanceof IOException)){
				throw ex;
			}
		}
		
		// The sent message is looked up by the customer's email address, because this customer has
		// one.
		return checkIfMessageWasSentSuccessfullyFindByEmail(getCampaignName(), getEmailAddress(), 
				minCreationDate, 120, 180);
	}

}
