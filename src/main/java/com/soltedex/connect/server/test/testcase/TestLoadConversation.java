/*
 * Builds a named conversation in three resumable steps: create the conversation, optionally create
 * subscribe and unsubscribe campaigns, then subscribe customers. loadData picks the starting step
 * from the test row's progress code and falls through the remaining steps. Each step writes its
 * progress-code increment in a transaction it commits itself, and loadData repeats the step until
 * that commit reports success. The conversation name is the only link between steps, as later
 * steps look it up again by name within the user's company.
 */
package com.soltedex.connect.server.test.testcase;

import com.solritra.common.lib.Numbers;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.ConversationTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.test.CRMTest;
import com.soltedex.connect.server.test.TestResult;

public class TestLoadConversation extends CRMTest {

    public TestLoadConversation() {
        super("TestLoadConversation");
    }

    private String  convName                        = null;
    private int     shouldCreateSubscribeCampaign   = 0;
    private int     shouldCreateUnsubscribeCampaign = 0;

    public TestResult loadData() {
        // Five entries: the script name, then conversation name, subscribe flag, unsubscribe flag
        // and the value handed to TestSubscription.
        if (vArgs.size() != 5) {
            Debug.TE.println("Incorrect Number of arguments");
            Debug.TE.println("Actual number arguments supplied: " + vArgs.size());
            Debug.TE.println("Usage: conversation_name subscribe_campaign unsubscribe_campaign subscibe_number");
            return TestResult.BadArgs;
        }
        convName = (String) vArgs.elementAt(1);
        shouldCreateSubscribeCampaign = Numbers.getInt((String) vArgs.elementAt(2), 0);
        shouldCreateUnsubscribeCampaign = Numbers.getInt((String) vArgs.elementAt(3), 0);

        // resume from the last completed step
        switch (testRow.getProgressCode()) {
            // Cases have no break, so a run resumes at the stored step and runs every later one.
            // For example, progress code 1 skips creation and does campaigns and subscriptions; 3
            // or above does nothing.
            case 0:
                // create conversation
                while (!createConv()) {
                }
            case 1:
                // create sub/unsub campaigns
                while (!createSubUnSubCampaign()) {
                }
            case 2:
                // insert subscription info
                while (!subscribeCustomers()) {
                }
                break;
            default:
                break;
        }

        return TestResult.Success;
    }

    private boolean createConv() {

        updateProgress("create conversation" + convName);
        Debug.TE.println("Create Conversation " + convName);
        Debug.TE.println("Conversation: " + convName + " ,subscribe campaign: " + shouldCreateSubscribeCampaign + " ,unsubscribe campaign: " + shouldCreateUnsubscribeCampaign);
        TransactionManager tm = Database.getDB().getTransactionManager();
        // Create the conversation
        ConversationRow conversation = (ConversationRow) ConversationTable.getInstance().createRow(user);
        conversation.setName(convName);
        // Only a subscribe flag of exactly 2 enables double permissions; 1 still creates a
        // subscribe campaign below, but with this off.
        conversation.setDblPermissions((shouldCreateSubscribeCampaign) == 2);
        conversation.update(tm);
        updateProgressCode(tm, testRow.getProgressCode() + 1);
        // The finally block closes the manager even when commit throws, after the commit result is
        // taken.
        try {
            return tm.commit();
        }
        finally {
            tm.close();
        }
    }

    /**
     * Creates subscribe and unsubscribe campaigns the conversation if specified
     * by user.
     * 
     * @return true if the campaigns creation succeeded, false otherwise. NOTE,
     *         false should be returned so that the script will try again
     */
    private boolean createSubUnSubCampaign() {
        ConversationRow conversation = (ConversationRow) ConversationTable.getInstance().getRowByName(convName, user.getCompanyID());

        // call TestSubscribeCampaign if necessary
        if (shouldCreateSubscribeCampaign != 0) {
            updateProgress("create subscribe campaign for " + convName);
            TestSubscribeCampaign subCampaign = new TestSubscribeCampaign(conversation, user, getValue("test.URL"));

            // Returning false makes loadData call this whole method again, so a subscribe campaign
            // built on an earlier pass is built again.
            if (subCampaign.checkResult() != TestResult.Success) {
                return false;
            }
            Debug.TE.println("Created subscribe campaign for conversation " + conversation.getName());
        }
        // call TestUnsubscribeCampaign if necessary
        if (shouldCreateUnsubscribeCampaign == 1) {
            updateProgress("create unsubscribe campaign for " + convName);
            TestUnsubscribeCampaign unsubCampaign = new TestUnsubscribeCampaign(conversation, user, getValue("test.URL"));

            if (unsubCampaign.checkResult() != TestResult.Success) {
                return false;
            }
            Debug.TE.println("Created unsubscribe campaign for " + convName);
        }

        // The progress code update is committed here, as in the other steps.
        TransactionManager tm = Database.getDB().getTransactionManager();
        updateProgressCode(tm, testRow.getProgressCode() + 1);
        try {
            return tm.commit();
        }
        finally {
            tm.close();
        }
    }

    private boolean subscribeCustomers() {
        updateProgress("Subscribing customers");
        Debug.TE.println("Subscribing customers");
        ConversationRow conversation = (ConversationRow) ConversationTable.getInstance().getRowByName(convName, user.getCompanyID());

        TransactionManager tm = Database.getDB().getTransactionManager();
        // The fifth argument is trimmed; the subscription rows and the progress increment share
        // one transaction, so they commit together.
        TestSubscription subscription = new TestSubscription(conversation, ((String) vArgs.elementAt(4)).trim());
        subscription.createCustomerSubscription(tm);
        updateProgressCode(tm, testRow.getProgressCode() + 1);
        
        try{
            return tm.commit();
        }
        finally{
            tm.close();
        }
    }


    /**
     * Always Success; loadData returns BadArgs for a wrong argument count and otherwise Success.
     */
    public TestResult checkResult() {
        return TestResult.Success;
    }

}
