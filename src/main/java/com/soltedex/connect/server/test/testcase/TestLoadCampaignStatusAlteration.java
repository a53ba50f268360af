package com.soltedex.connect.server.test.testcase;

import com.solritra.common.lib.Util;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.test.CRMTest;
import com.soltedex.connect.server.test.TestResult;

/**
 * Script is as follows:<br>
 * <ol>
 * <li>TestLoadCampaign <i>campaign_name</i> <campaign_status></li>
 * </ol>
 * NOTE: can only handle changing to state active, expired and creating
 * 
 */
public class TestLoadCampaignStatusAlteration extends CRMTest {

    // ======================================================================
    //
    // CONSTRUCTORS
    //
    // ======================================================================

    public TestLoadCampaignStatusAlteration() {
        super("TestLoadCampaignStatusAlteration");
    }

    /**
     * Loads data
     * 
     */
    public TestResult loadData() {

        try {
            return AlterCampaign();
        }
        catch (FailureException e) {
            return TestResult.Failure;
        }
    }

    // ======================================================================
    //
    // INITIALIZATION PRIVATE HOOKS
    //
    // ======================================================================

    private boolean              DEBUG         = true;

    private TransactionManager   tm            = null;
    
    private String     campaign_name         = null;
    private String     campaign_status              = null;
    private String scriptName;

    
    // ======================================================================
    //
    // ACTUAL workhorse methods
    //
    // ======================================================================


    private TestResult AlterCampaign() throws FailureException {

        // Test if we have the proper number of arguments
        // (script name, campaign name, campaign status)
        if (vArgs.size() != 3) {
            return TestResult.BadArgs;
        }

        readVariables();

        // Start the transaction
        tm = Database.getDB().getTransactionManager();

        // Select the campaign that you want
        CampaignRow campaign_row = (CampaignRow) CampaignTable.getInstance().getRowByName(campaign_name, user);
        if(campaign_row == null)
            throw new FailureException("CampaignRow with name " + campaign_name + " does not exist");

        // Status names are matched case-insensitively; the numeric codes set are 2 for active, 3
        // for expired and 1 for creating.
        if(campaign_status.equalsIgnoreCase("active")){
            campaign_row.setStatus(CampaignRow.STATUS_ACTIVE);
        }else if(campaign_status.equalsIgnoreCase("expired")){
            campaign_row.setStatus(CampaignRow.STATUS_EXPIRED);
        }else if(campaign_status.equalsIgnoreCase("creating")){
            campaign_row.setStatus(CampaignRow.STATUS_CREATING);
        }else{
            throw new FailureException("Wrong status " + campaign_status + " pass into TestLoadCampaignAlteration");
        }
        
        campaign_row.update(tm);
        // The commit result is not checked, so Success is returned even if the commit does not go
        // through.
        tm.commit();
        return TestResult.Success;
    }
  
    
    // ======================================================================
    //
    // HELPER METHODS
    //
    // ======================================================================

    /**
     * Reads in the variables from the arguments
     * 
     * @throws FailureException
     */
    private void readVariables() throws FailureException {

        campaign_name         = (String) vArgs.elementAt(1);
        campaign_status     =(String) vArgs.elementAt(2);
        scriptName   =  scriptFileName + ": ";

    }



    /**
     * always return success because we have to test checkResult before having
     * campaign (the TestResult class my figure out better way
     * 
     */
    public TestResult checkResult() {
        return TestResult.Success;

    }

    /**
     * This method waits for quiet period to finish
     */
    private void checkForQuietPeriod()  {
        while (TestLoadBalancer.isQuietPeriodON) {
            Debug.TE.println(scriptFileName+": Waiting for quiet period to finish");
            updateProgress("Waiting for quiet period to finish");
            Util.sleepMs(300000);
        }
    }

    /** 
     * Returns the trimmed value stored under the key <prefix>.<item>
     */
    private String loadItem(String prefix, String item) {
        String name = new String(prefix + "." + item).trim();
        String value = getValue(name).trim();
        debug("Loaded Item " + name + " = " + value);
        return value;

    }

    /**
     * prints a string
     * 
     * @param s
     *            string to be printed
     */
    private void debug(String s) {
        if (DEBUG) {
            Debug.TE.println(s);
        }

    }

    class FailureException extends Exception {
        private Exception e;

        public FailureException() {
            super();
        }

        public FailureException(String st) {
            super(st);
        }
    }
}
