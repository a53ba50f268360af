package com.soltedex.connect.server.test.testcase.task_cust_without_email;

import com.soltedex.connect.common.bl.sysparam.SysParamBusinessObject;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.DataRow;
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
 * exist in the database and to have been created by this test.
 * 
 */
public class TestNewCustWithoutEmailWithSmsAndWithIgnoreEmailTrue extends SendEventsFromFileToEventListener {

	public TestNewCustWithoutEmailWithSmsAndWithIgnoreEmailTrue() {
	}
	TransactionManager tm = null;
	
	public TestResult checkResult(){
		Date minCreationDate = new Date();
		
		ELIgnoreEmailAddressAttribute sysParam = ELIgnoreEmailAddressAttribute.getInstance();
		String paramName = sysParam.getParamName();
		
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
		
		//Check that the customer entry exists in the database and that the insert_date is greater than the 
		//test start date to make sure that the customer row with this alt_customer_id was created by this 
		//test case and we are not using an old one from another test case
		CustomerTable customerTable = CustomerTable.getInstance();
		long companyID = 100;
		CustomerRow customerRow = customerTable.getCustomerByAlternativeCustomerID(companyID, getAltCustomerId());
		if(customerRow == null){
			String message = TEST_FAILED + " => the reason is that the customer row with alt_customer_id = " + 
					getAltCustomerId() + " was not inserted in the database. We waited millis = " + millis;
			return new TestResult(false, message);
		}
		
		// A row inserted before the test started means an older customer was reused, so the test
		// fails.
		if(customerRow.getInsertDate().getTime() < minCreationDate.getTime()){
			String message = TEST_FAILED + " => the reason is that the customer row with alt_customer_id = " + 
			getAltCustomerId() + " already exists in the database. It was created before running this test.";
			return new TestResult(false, message);
		}
		
		// The message is looked up by alt customer id, because this customer has no email address.
		return checkIfMessageWasSentSuccessfullyFindByAltCustomerId(getCampaignName(), getAltCustomerId(), 
				minCreationDate, 120, 900);
	}

	/**
	 * The row is written and committed, and the transaction manager is closed even when the commit
	 * throws.
	 */
	private void updateDB(TransactionManager tm, DataRow dataRow) {
		dataRow.update(tm);
		try{
			tm.commit();
		}finally{
			tm.close();
		}
	}
}
