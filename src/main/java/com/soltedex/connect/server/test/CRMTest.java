package com.soltedex.connect.server.test;

import com.solritra.common.io.CRMOutputStream;
import com.solritra.common.lib.ListItem;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.db.UserTable;
import com.soltedex.connect.common.lib.Debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Hashtable;

/**
 *  This is an abstract class for the purpose of creating
 *  objects that may be run in the background to create and
 *  manipulate data represented by various other objects
 *  in the system.
 *
 *  A CRMTest is created in the Test Harness and typically runs
 *  through these phases:
 *
 *     BEGIN    User information has been verified and intial data
 *              for this test determined.
 *     LOADING  Data used in this test is being created and loaded
 *              into the system.
 *     WAITING  The actual test is running; the result is checked
 *              repeatedly until it is complete.
 *     FINISHED The test was completed and there are no more steps pending.
 *
 *  State flow:
 *        BEGIN -> LOADING -> WAITING -> FINISHED
 */

public abstract class  CRMTest extends ListItem implements Runnable {

    /**  Currently typed command line and args */
    protected VArray   vArgs = new VArray();
    protected String   commandLine = null;
    /**  Start time of the test and its index among the tests started in this session */
    protected Date     startTime = new Date();
    /**
     * Set by setSequence, which also shows it in the run-sequence column of the GUI row.
     */
    protected int      sequenceNumber = 0;
    /**  line number in the script file where this command started */
    private int lineNumber = 0;

    /**
     * Column indexes into the ListItem row built with TEST_COL_MAX columns; every index must stay
     * below TEST_COL_MAX.
     */
    private static final int TEST_COL_TEST_NAME = 0;
    private static final int TEST_COL_RUN_SEQ   = 1;
    private static final int TEST_COL_RUN_STATUS= 2;
    private static final int TEST_COL_PROGRESS  = 3;
    private static final int TEST_COL_TIME      = 4;
    private static final int TEST_COL_MAX       = 5;

    /**
     * Status codes stored in the test's database row; run() resumes from whichever one is stored,
     * so the values must stay ordered as the phases are.
     */
    public static final int BEGIN              = 0;
    public static final int LOADING            = 1;
    public static final int WAITING            = 2;
    public static final int FINISHED           = 3; //normal finish
    protected UserRow       user = null;
    protected String        scriptFileName = null;
    private Hashtable       variables = new Hashtable();
    protected TestHarnessRow testRow = null;    //db row for info about current test

    //domain to use when creating random customers: if variable not defined,
    //multiple domains are used according to a distribution (see customer.DomainDistributionFile)

    //  Random distribution of customers across domains
    private static DomainDistribution domainDistribution = null;
    /**
     * Shared by all tests; written only inside initializeDistribution while holding the class
     * lock.
     */
    private static boolean            distributionInitialized = false;
    private static String domainName = null;

    /** Abstract methods that must be implemented by the subclass */
    public abstract TestResult checkResult();
    public abstract TestResult loadData();


    public CRMTest(String name) {
	// The row needs all columns allocated before any column is set.
	super(TEST_COL_MAX);
	setGUIColumnDescription(TEST_COL_TEST_NAME,name);
	TestHarness.addTest(this);
        // Reuses the TestHarness login if it exists; otherwise one is created under the company of
        // the first user row, so the user table must not be empty.
        user = UserTable.getInstance().verifyLogin("TestHarness","TestHarness");
        if (user == null) {
            VArray rows = UserTable.getInstance().getRows();
            Debug.kcassert (rows.size() != 0, "user rows returned empty array");
            UserRow firstUser = (UserRow)rows.firstElement();
            user = (UserRow)UserTable.getInstance().createRow();
            user.setCompanyID(firstUser.getCompanyID());
            user.setLogin("TestHarness");
            user.setPassword("TestHarness");
            user.setProcess("TE");
            user.update();

            // A customer is created and saved for the new user, then the user is saved again after
            // it.
            user.createCustomer().update();
            user.update();
        }
    }

    public final String getValue(String key)   {
        // getValue never returns null: a missing variable comes back as the text "null", which
        // callers must test for by content.
        String value = (String)variables.get(key);
        //if the value is null, return something.  This will make it clear in
        //the script that the variable was not set.
        return (value == null) ? "null" : value;
    }

    /* Parameters are set after construction rather than passed
       to the constructor. */
    public void setParameters(VArray vArgs) { this.vArgs = vArgs; }
    public void setCommandLine(String commandLine) { this.commandLine = commandLine; }
    public void setLineNumber(int lineNumber) { this.lineNumber = lineNumber; }
    public void setSequence(int n) { sequenceNumber = n; setGUIColumnDescription(TEST_COL_RUN_SEQ,n);}
    public void setVariables(Hashtable v) { variables = v;}

    /** Returns the domain name to use for a random customer. */
    protected String getDomain() {

        // Unsynchronized fast check; the flag is checked again under the class lock before
        // anything is built.
        if (! distributionInitialized)
            initializeDistribution();

        //if there's just one domain, return that
        if (domainName != null)
            return domainName;
        else
            //get a domain name that is used a certain percentage of the time
            return "domain-" + domainDistribution.getDomainNumber() + ".kct";
    }

    //initialize domainDistribution from the file named by the test variables.
    //It is called the first time the customer domian name is needed.
    synchronized private void initializeDistribution() {
        // The instance lock alone would not stop two tests from initializing the shared static
        // fields at once.
        synchronized(CRMTest.class) {

            if (! distributionInitialized) {
                String fileName = getValue("customer.DomainDistributionFile");

                // getValue returns "null" rather than null for a missing variable, so that text
                // counts as unset, as do blank and "none".
                if (fileName == null || fileName.trim().equals("") ||
                    fileName.equalsIgnoreCase("none") ||
                    fileName.equalsIgnoreCase("null")) {
                    domainName = getValue("customer.DomainName");
                    Debug.TE.println("Using single domain for random customers: [" + domainName + "]");
                }
                else {
                    Debug.TE.println("Using domain distribution file for random customers: [" + fileName + "]");
                    domainDistribution = new DomainDistribution(fileName);
                }
                // Set even when the single-domain branch ran, so the file is never read again,
                // even if customer.DomainName was missing.
                distributionInitialized = true;
            }
        }
    }

    /** This is the entry point for this class when it is being executed as a thread. */
    public void run() {
        // Must run first: every status update below writes to testRow.
        checkDB();
	scriptFileName = getValue("ScriptFileName");
        Debug.TE.println("ScriptFileName = " + scriptFileName);
        TestResult result;
        // Cases fall through on purpose so that a test restarted from a saved status resumes at
        // that phase and runs each later one.
        switch (testRow.getStatus()) {
        case BEGIN:
	    updateStatusDB(LOADING);
            //fall thru'
        case LOADING:
            result = null;
	    updateStatus("Initializing");
            // A failed load leaves the stored status at LOADING, so a rerun repeats loading.
            result = loadData();
            if (result.isSuccess())
		updateStatusDB(WAITING);
            else {
		updateStatus("Failed Initializing!");
                return;
            }
            //fall thru'
        case WAITING:
	    updateStatus("Running");
	    // Polls checkResult with no delay or limit until the subclass reports completion.
	    while(true) {
		result = checkResult();
		updateProgress(result.getMessage());
		if (result.isComplete()) {
		    updateStatusDB(FINISHED);
		    break;
		}
	    }
            //fall thru'
        case FINISHED:
	    updateStatus("Finished");
	    break;
        }
    }

    /**  Find the db row for this test, creating it if it is a new one */
    private void checkDB() {
        // A test is identified by its command line and script line number; the row is created only
        // when no match exists, with the first argument as its name.
        testRow = TestHarnessTable.getInstance()
                        .getRowByCommandAndLineNumber(commandLine, lineNumber);
        if (testRow == null) {
	    testRow = (TestHarnessRow)TestHarnessTable.getInstance().createRow();
	    testRow.setName((String)vArgs.elementAt(0));
            testRow.setCommandLine(commandLine);
            testRow.setLineNumber(lineNumber);
	    testRow.update();
        }
    }

    /** Update the row with current status code when status changes */
    public synchronized void updateStatusDB(int status) {
	testRow.setStatus(status);
        // Each new status starts its progress code again at 0.
        testRow.setProgressCode(0);
	testRow.update();
    }

    /** Update the row with the current progress code */
    public synchronized void updateProgressCode(TransactionManager tm,
                                                int status) {
	testRow.setProgressCode(status);
	// Saved through the caller's transaction manager, so it commits with the caller's work.
	testRow.update(tm);
    }
    /**  Update the status field of the GUI text displayed */
    public synchronized void updateStatus(String mesg) {
	setGUIColumnDescription(TEST_COL_RUN_STATUS,mesg);
        log(mesg);
        updateTime();
    }

    public synchronized void updateProgress(String mesg) {
	setGUIColumnDescription(TEST_COL_PROGRESS,mesg);
        log(mesg);
	updateTime();
    }

    /** Show the seconds elapsed since startTime */
    public synchronized void updateTime() {
	// Milliseconds divided by 1000 after the cast to int; 125400 ms shows as 125.
	int elapsed = (int)(new Date().getTime() - startTime.getTime())/1000;
        setGUIColumnDescription(TEST_COL_TIME,elapsed);
    }

    /** Log the output from this test to a log file that is more verbose than
     *  what the test harness GUI has. The log file name is the test name.
     */
    public synchronized void log(String mesg) {
        String logDirName = TestHarness.getLogDir();
        //Report output file name is the test name
        String outputFileName = (String) vArgs.elementAt(0);

        if (logDirName != null)
            outputFileName = logDirName + File.separator + outputFileName;

        Debug.TEV.println ("Log file:  " + outputFileName);
        OutputStream out = null;
        try {
            //Opens in append mode if file already exists
            out = new CRMOutputStream("CRMTestLog file",
                                       new FileOutputStream(outputFileName,true));
            out.write(mesg.getBytes());
            out.write(Util.newLine.getBytes());
        } catch (IOException e) {
            Errors.println(e,"Failed to write to Log file " + outputFileName);
        } finally {
            try {
                if (out != null) {
                    // Closed on every call; each message reopens the file in append mode.
                    out.close();
                }
            } catch (Exception e) { } //ignore
        }
    }
}
