package com.soltedex.connect.server.test.testcase.task_cust_without_email;

import com.soltedex.connect.server.test.TestResult;
import com.soltedex.connect.server.test.testcase.SendEventsFromFileToEventListener;

import java.io.IOException;

/**
 * If the Customer entry submitted to the event loader via files
 * has no emailaddress (the EmailAddress attribute is not set in
 * the kcXml file) and the loader-factory/ignoreemailaddress parameter
 * is set to false then sending the events should fail with a
 * "No email address for customer" error.
 * 
 */
public class TestCustWihoutEmailAndWithIgnoreEmailFalse extends SendEventsFromFileToEventListener{

	public TestCustWihoutEmailAndWithIgnoreEmailFalse() {
	}
	
	public TestResult checkResult(){
		try {
			//Call the method from parent.
			super.checkResult();
		} catch (RuntimeException ex) {
			// A RuntimeException from the parent is expected here, and the IOException it wraps
			// carries the loader's error text.
			IOException cause = (IOException) ex.getCause();
			if(cause.getMessage().contains("No email address for customer")){
				//Then the Test case is ok.
				String result = TEST_PASSED + " => " + cause.getMessage();
				return new TestResult(true, result);
			}
		}
		// Reached both when no exception was thrown and when the message does not contain the
		// expected text.
		return new TestResult(false, TEST_FAILED);
	}

}
