/*
 * Builds input files for a stress run of the quiet-period test. It selects campaigns with campaign
 * type code 3 that have quiet periods, and customers whose alternative customer id contains the
 * filter argument. For each campaign and customer pair it writes one XML event request into the
 * harness log directory. It then writes a text script listing one
 * TestQuietForCustIdentifiedByAltCustId call per generated file. All the work happens in loadData;
 * checkResult just reports success.
 */
package com.soltedex.connect.server.test.testcase.task_quiet_periods;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.DataSelect;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.test.CRMTest;
import com.soltedex.connect.server.test.TestHarness;
import com.soltedex.connect.server.test.TestResult;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * This stress test case prepares xml files and a .txt file containing individual commands
 * from com.soltedex.connect.server.test.testcase.task_quiet_periods.TestQuietForCustIdentifiedByAltCustId
 * categorie to be executed 
 *
 */
public class StressTestQuietPeriods extends CRMTest {
	
	private TransactionManager tm = Database.getDB().getTransactionManager();
	/**
	 * Holds one "class file" command line per generated XML file, in campaign-then-customer order;
	 * it is never cleared, so calling loadData again on the same instance appends to the earlier
	 * entries.
	 */
	List<String> individualXmlCalls = new LinkedList<String>();
	private static final String individualTestClassName = "testcase.task_quiet_periods.TestQuietForCustIdentifiedByAltCustId";

	public StressTestQuietPeriods() {
		super("StressTestQuietPeriods");
	}
	
	public TestResult loadData() {
		// Expects exactly two arguments; only the one at index 1, the substring to match in
		// ALT_CUSTOMER_ID, is read here.
		if (vArgs.size() != 2) {
			Debug.TE.println("Incorrect Number of arguments");
			return TestResult.BadArgs;
		}
		String filterForCustomers = (String) vArgs.elementAt(1);
		
		// The subquery keeps only campaigns that own at least one QUIET_PERIOD row.
		String where = "CAMPAIGN_ID in (select DISTINCT(CAMPAIGN_ID) from QUIET_PERIOD) " + 
				"AND CAMPAIGN_TYPE_CODE = 3";
		DataSelect select = new DataSelect(where);
		VArray campaignRows = CampaignTable.getInstance().getRows(select);
		if(campaignRows.size() == 0){
			return new TestResult(false, "Cannot run stress test because there is no campaign with quiet periods!");
		}
		
		
		//escape single quotes so the filter stays inside the SQL literal
		String escapedFilter = filterForCustomers == null ? null : filterForCustomers.replace("'", "''");
		where = "ALT_CUSTOMER_ID like \'%"+ escapedFilter + "%\'";
		select = new DataSelect(where);
		VArray customerRows = CustomerTable.getInstance().getRows(select);
		if(customerRows.size() == 0){
			return new TestResult(false, "Cannot run stress test because there is no customer having " +
					"alt_customer_id that contains " + filterForCustomers);
		}
		
		// Produces the cross product: with 2 campaigns and 3 matching customers, six XML files and
		// six command lines are written.
		for(int i=0; i<campaignRows.size(); i++){
			CampaignRow currentCamp = (CampaignRow)campaignRows.elementAt(i);
			
			for(int j=0; j<customerRows.size(); j++){
				CustomerRow currentCust = (CustomerRow)customerRows.elementAt(j);
				String xmlFileContent = createXmlFileContent(currentCamp.getName(), currentCust.getAltCustomerID(), currentCust.getEmailAddress());
				// The name holds both the campaign name and the alt id, so rerunning with the same
				// pair overwrites the earlier file of that name.
				String newFileName = "kcXmlFileTestQuiet_CampName_" + currentCamp.getName() + "_AltCustomerId_" +
						currentCust.getAltCustomerID() + ".xml";
				
				writeToFile(newFileName, xmlFileContent);
				
				//add call entry to individualXmlCalls
				individualXmlCalls.add(individualTestClassName + " " + "testscripts/" + newFileName);
			}
		}
		
		String fileNameForMultipleQuietExecution = "TestQuietForMultiple.txt";
		StringBuffer contentToBeWritten = new StringBuffer();
		// The calls are placed between braces after the word serial, one per line, to form the
		// script's single block.
		contentToBeWritten.append("serial \n \n { \n");
		for(String individualCall : individualXmlCalls){
			contentToBeWritten.append(individualCall + "\n");
		}
		
		contentToBeWritten.append("} \n");
		
		writeToFile(fileNameForMultipleQuietExecution, contentToBeWritten.toString());
		
		return TestResult.Success;
	}

	/**
	 * Deletes any existing file before recreating it so the new content fully replaces the old; IO
	 * errors are only printed, so loadData still returns Success when a write fails.
	 */
	private void writeToFile(String toFileName, String xmlFileContent) {
		String logDir = TestHarness.getLogDir();	
		File file = new File(logDir, toFileName);
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			file.delete();
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		FileWriter writer = null;
		try {
			writer = new FileWriter(file);
			writer.write(xmlFileContent);
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			// The writer stays null if the FileWriter constructor threw, and only an opened writer
			// is closed.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Wraps one Customer, keyed on Alt_customer_id under company "Default", and one Event naming
	 * the campaign; a null email is concatenated as the text "null".
	 */
	private String createXmlFileContent(String campName, String altCustomerID, String emailAddress) {
		String result = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n" +
				"<!-- # //Acmesoft: generated file from class StressTestQuietPeriods task12_robust_tests_for_10R3_enhancements -->\n" +
				"<kanaRoot>\n" +
				"<EventRequest Id=\"\" CompanyName=\"Default\">\n" +
				"<Customer KeyField=\"Alt_customer_id\" " +
				"Alt_customer_id=\"" + altCustomerID + "\"" + " EmailAddress=\"" + emailAddress + "\">\n" +
				"</Customer>\n"  +
				"<Event CampaignName=\"" + campName + "\">\n" +
				"</Event>\n"
				;
		
		result += "</EventRequest>\n"  +
		"</kanaRoot>";
		
		return result;
	}

	/**
	 * Nothing is verified here because the generated script runs the individual checks separately.
	 */
	public TestResult checkResult() {
		return TestResult.Success;
	}
	
}
