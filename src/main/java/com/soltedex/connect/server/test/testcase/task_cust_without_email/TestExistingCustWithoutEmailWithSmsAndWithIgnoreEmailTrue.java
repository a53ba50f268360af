package com.soltedex.connect.server.test.testcase.task_cust_without_email;

import com.soltedex.connect.common.bl.sysparam.SysParamBusinessObject;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.sysparam.SysParam;
import com.soltedex.connect.common.sysparam.eventloader.ELIgnoreEmailAddressAttribute;
import com.soltedex.connect.server.test.TestResult;
import com.soltedex.connect.server.test.testcase.SendEventsFromFileToEventListener;

import java.io.IOException;
import java.util.Date;

/**
 * If the Customer entry submitted to the event loader via files
 * has no emailaddress (the EmailAddress attribute is not set in
 * the kcXml file) and the loader-factory/ignoreemailaddress parameter
 * is set to true then the event should be added to the customer queue
 * and the data is to be inserted in the customer table normally.
 * Also, this test case checks for the entry in the customer table to 
 * exist in the database.
 * 
 * 
 */
public class TestExistingCustWithoutEmailWithSmsAndWithIgnoreEmailTrue extends SendEventsFromFileToEventListener {

	public TestExistingCustWithoutEmailWithSmsAndWithIgnoreEmailTrue() {
	}
	TransactionManager tm = null;
	
	public TestResult checkResult(){
		Date minCreationDate = new Date();
		
		//Initialize the file values
		TestResult result = initialize();
		// Stops before any system parameter is changed when the alt customer id or the SMS number
		// is unusable.
		if(!result.equals(TestResult.Success)){
			return result;
		}
		
		ELIgnoreEmailAddressAttribute sysParam = ELIgnoreEmailAddressAttribute.getInstance();
		String paramName = sysParam.getParamName();
		
		// This check runs after getParamName() has already been called on the same reference.
		if(sysParam == null){
			String message = TEST_FAILED + " => the reason is that the system parameter " + paramName + " does NOT exist in the database";
			return new TestResult(false, message);
		}
		
		// The parameter is only changed when it is false; each change is followed by a two-minute
		// wait.
		if(!sysParam.getBoolean()){
			sysParam.setBoolean(true);
			
			//load all system parameters before updating this one
			SysParam.getAllParameters();
			SysParamBusinessObject paramBO = new SysParamBusinessObject(paramName);
			paramBO.update();
			paramBO.updateCache();
			
			//wait for the parameter update
			long millis = 2*60*1000;
			try {
				// 2*60*1000 = 120000 ms, which gives the parameter change time to take effect.
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}		
				
		try {
			//Call the method from parent.
			super.checkResult();
		} catch (RuntimeException ex) {
			// An IOException cause is tolerated so that the database checks below still run.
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
				
		//Check that the customer entry exists in the database and that his sms attribute is set correctly
		CustomerTable customerTable = CustomerTable.getInstance();
		// Both lookups in this class use company id 100.
		long companyID = 100;
		CustomerRow customerRow = customerTable.getCustomerByAlternativeCustomerID(companyID, getAltCustomerId());
		if(customerRow == null){
			String message = TEST_FAILED + " => the reason is that the customer row with alt_customer_id = " + 
					getAltCustomerId() + " was not inserted in the database. We waited millis = " + millis;
			return new TestResult(false, message);
		}
		
		// The loader must have replaced the SMS number with the value from the kcXml file, so a
		// match shows the existing row was updated.
		if(!customerRow.getSMSNumber().equals(getSmsNumber())){
			String message = TEST_FAILED + " => the reason is that the customer row with alt_customer_id = " + 
					getAltCustomerId() + " was not updated in the database. His sms number should be " + 
					getSmsNumber();
			return new TestResult(false, message);
		}
		

		// The message is looked up by alt customer id, because this customer has no email address.
		result = checkIfMessageWasSentSuccessfullyFindByAltCustomerId(getCampaignName(), getAltCustomerId(), 
				minCreationDate, 120, 900);
		return result;
	}
	
	private TestResult initialize(){
		// A blank alt customer id fails the test, since the customer row is looked up by that id.
		if(getAltCustomerId() == null || getAltCustomerId().trim().equals("")){
			String message = TEST_FAILED + " => the reason is that the Alt_customer_id attribute of Customer tag " +
					"in kcxml file is null or empty";
			return new TestResult(false, message);
		}
		
		CustomerTable customerTable = CustomerTable.getInstance();
		long companyID = 100;
		CustomerRow customerRow = customerTable.getCustomerByAlternativeCustomerID(companyID, getAltCustomerId());
		if(customerRow == null){
			// An SMS number is needed in the file only when the customer has to be created here.
			if(getSmsNumber() == null || getSmsNumber().trim().equals("")){
				String message = TEST_FAILED + " => the reason is that the sms_number attribute of Customer tag " +
						"in kcxml file is null or empty" + " and the customer with alt_customer_id = " + getAltCustomerId() +
						" does not exist in database";
				return new TestResult(false, message);
			}
			customerRow = (CustomerRow)customerTable.createRow(user);
			customerRow.setAltCustomerID(getAltCustomerId());
			// A placeholder SMS number is stored so that the check in checkResult proves the event
			// overwrote it.
			customerRow.setSMSNumber("abc");
			tm = Database.getDB().getTransactionManager();
			customerRow.update(tm);
			tm.commit();
			tm.close();
		}
		
		return TestResult.Success;
	}

}
