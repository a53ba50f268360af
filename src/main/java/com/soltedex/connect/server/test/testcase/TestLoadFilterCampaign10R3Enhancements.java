/*
 * Loads a campaign definition, described by script variables, into the database as a sequence of
 * resumable steps, then optionally waits for the server to act on it. TestFilterCampaign reads the
 * stored progress code and falls through a switch from that step to the end: event, campaign,
 * messages, link settings, interactions, event queue, quiet periods. Each step takes a transaction
 * manager into the shared tm field, writes its rows, raises the progress code in that same
 * transaction and commits, and its caller repeats the step until the commit reports success. Rows
 * that one step finds or creates (campaign, conversation, segment model) are cached in fields for
 * later steps, which look them up again by name when a run starts midway. When ValidateTQ is 1,
 * the interactions kept in a static list are polled until the instance queue holds work for each
 * one.
 */
package com.soltedex.connect.server.test.testcase;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Numbers;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.bl.admin.SmppServer;
import com.soltedex.connect.common.content.MessageHandler;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.CampaignGroupDetailRow;
import com.soltedex.connect.common.db.CampaignGroupDetailTable;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.ConversationTable;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.EmailClientRow;
import com.soltedex.connect.common.db.EmailClientTable;
import com.soltedex.connect.common.db.EventDetailRow;
import com.soltedex.connect.common.db.EventQueueDetailRow;
import com.soltedex.connect.common.db.EventQueueRow;
import com.soltedex.connect.common.db.EventRow;
import com.soltedex.connect.common.db.EventTable;
import com.soltedex.connect.common.db.GroupRow;
import com.soltedex.connect.common.db.GroupTable;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InstanceQueueTable;
import com.soltedex.connect.common.db.InteractionGroupDetailRow;
import com.soltedex.connect.common.db.InteractionGroupDetailTable;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.InterestRow;
import com.soltedex.connect.common.db.InterestTable;
import com.soltedex.connect.common.db.LinkRow;
import com.soltedex.connect.common.db.LinkTable;
import com.soltedex.connect.common.db.MessageBodyRow;
import com.soltedex.connect.common.db.MessageParameterRow;
import com.soltedex.connect.common.db.MessageRow;
import com.soltedex.connect.common.db.MessageTable;
import com.soltedex.connect.common.db.PreferenceRow;
import com.soltedex.connect.common.db.PreferenceTable;
import com.soltedex.connect.common.db.QuietPeriodRow;
import com.soltedex.connect.common.db.QuietPeriodTable;
import com.soltedex.connect.common.db.SegmentModelRow;
import com.soltedex.connect.common.db.SegmentModelTable;
import com.soltedex.connect.common.db.SegmentRow;
import com.soltedex.connect.common.db.SenderRow;
import com.soltedex.connect.common.db.SenderTable;
import com.soltedex.connect.common.db.SmppSenderRow;
import com.soltedex.connect.common.db.SmppSenderTable;
import com.soltedex.connect.common.db.SmppServerRow;
import com.soltedex.connect.common.db.SmppServerTable;
import com.soltedex.connect.common.db.TQCounts;
import com.soltedex.connect.common.db.TQFilterRow;
import com.soltedex.connect.common.db.TargetingQueryRow;
import com.soltedex.connect.common.db.TargetingQueryTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.test.CRMTest;
import com.soltedex.connect.server.test.TestResult;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Relies on members it does not declare (getValue, user, testRow, scriptFileName, updateProgress,
 * updateProgressCode), so they come from CRMTest or its ancestors. Throughout, getValue results
 * are compared with the literal string "null" to mean the variable was not given.
 */
public class TestLoadFilterCampaign10R3Enhancements extends CRMTest {

    /**
     * Gates the debug helper at the end of the class; Debug.TE.println calls elsewhere log
     * regardless of it.
     */
    private boolean DEBUG = true;

    public TestLoadFilterCampaign10R3Enhancements() {
        super("TestLoadFilterCampaign10R3Enhancements");
    }

    private String url = null;
    private int campaignTypeCode;
    private String campaignName, conversationName, segModelName, scriptName;
    
    /**
     * Loading and validation both happen inside TestFilterCampaign, so the result returned here is
     * already final; checkResult adds nothing to it.
     */
    public TestResult loadData() {
        debug(" loadData()");
        return TestFilterCampaign();
    }

    /**
     * Shared by every step method and by the failure handler. Each step overwrites it with its own
     * manager, so after a step throws it names that step's manager, or whatever the step last
     * assigned.
     */
    TransactionManager tm = null;

    /**
     * Static, so all instances in the same JVM share it. The code only ever sets it to true, in
     * createCampaign, so one script that asks for validation turns it on for later loads as well.
     */
    private static boolean validate_tq = false;
    /**
     * Also static: createInteraction replaces it with a fresh list on each call, and the
     * validation phase reads whatever list is current, even when this run started past the
     * interaction step.
     */
    private static VArray interactions = null;

    /**
     * Returns Failure as soon as any step throws FailureException; otherwise it returns Success
     * after the steps and the optional validation wait. A RuntimeException raised by a step is not
     * caught here and leaves the method.
     */
    private TestResult TestFilterCampaign() {

        // Any error will cause the load of the campaign to fail
        // Finding the right progress code and exiting(throwing:)
        try {
            // Must run first, because scriptName is the prefix used by every log line that
            // follows.
            readVariables();
            debug(scriptName+" TestFilterCampaign()");

            // Blocks before any row is written, so no step runs while the load balancer reports a
            // quiet period.
            checkForQuietPeriod();

            // No case has a break until case 7, so execution starts at the stored step and runs
            // every later one. For example, code 3 runs setLinks, createInteraction,
            // createEventQueue and createQuietPeriods in that order. Note that case 5 is the event
            // queue and case 6 the quiet periods. A code above 7 matches no case and loads
            // nothing.
            switch (testRow.getProgressCode()) {

            // Each step returns its commit result, so a commit that reports false makes the loop
            // run the whole step again from a fresh transaction. Only a FailureException ends the
            // retries.
            case 0:
                while (!createEvent());

            case 1:
                while (!createCampaign());

            case 2:
                while (!createMessages());

            case 3:
                while (!setLinks());

            case 4:
                while (!createInteraction());

            case 5:
                while (!createEventQueue());

            case 6:
                while  (!createQuietPeriods()); 
            // Code 7 means every step has committed, so nothing is left to load.
            case 7:
                break;
            }
        } catch (FailureException e) {
            // tm holds the manager of whichever step threw, or null when it threw before taking
            // one. Closing it drops that step's uncommitted rows, so the progress code still
            // points at the failed step.
            if (tm != null)
                tm.close();
            // The exception message becomes the progress text, so the reason for the failure is
            // recorded with the test's progress.
            updateProgress(e.getMessage());
            Errors.println(e);
            return TestResult.Failure;
        }

        // Validation needs both the flag and at least one interaction; with an empty or missing
        // list the method goes straight to Success.
        if (validate_tq && interactions!=null && interactions.size()>0) {
            updateProgress("Validating TQ");

            Debug.TE.println("sleeping for a minute for prep to be done");
            // A fixed one-minute pause (60000 ms) before polling starts; there is no check that
            // the preparation has actually finished.
            Util.sleepMs(60000);

            // Has no timeout: it returns only once every interaction in the static list has at
            // least one instance.
            pollInstanceQueue();
            updateProgress("Validating TQ: Instances created");
            
            // Both lists are built from the same static list; type 3 is the code createInteraction
            // gives to "follow up" interactions.
            VArray followups = new VArray();
            VArray non_followups = new VArray();
            for (int i=0; i < interactions.size(); i++) {
                InteractionRow interaction = (InteractionRow)interactions.elementAt(i);
                if (interaction.getType() == 3) {
                    followups.addElement(interaction);
                } else non_followups.addElement(interaction);
            }

            /*  Give the profiler time to write the clicks into the
             *  click-history table. There is no reliable way to check this,
             *  so wait for 5 minutes.
             */

            if (followups.size() != 0) {
                // The five-minute wait (300000 ms) happens only when at least one follow-up
                // interaction exists, since only those depend on click history.
                Debug.TE.println("sleeping while profiler updates click history table");
                updateProgress("Validating TQ: Sleeping for profiler");
                Util.sleepMs(5 * 60 * 1000);
            }

            updateProgress("Validating TQ finished.");
        }
        // Also the result when validation was skipped or when the steps had already finished on an
        // earlier run.
        return TestResult.Success;
    }

    // Any new instance variables which will be used
    // by any child classes must be loaded here.
    public void setVariables(Hashtable vArgs) {
        // The superclass takes the arguments first, and campaignName is read after that. Later
        // steps that reload the campaign by name then have a name even when createCampaign is
        // skipped on a resumed run.
        super.setVariables(vArgs);
        // Initialize campaign name
        campaignName = getValue("campaign.name");
    }
    
    /*
    * Waits while the system is in a quiet period
    */
    private void checkForQuietPeriod() {
        debug(scriptName+" checkForQuietPeriod()");

        // Re-checks the static flag only every five minutes (5*60*1000 = 300000 ms), so the load
        // may start up to five minutes after the quiet period ends.
        while (TestLoadBalancer.isQuietPeriodON) {
            // sleep for a few minutes
            Debug.TE.println(scriptFileName + ": Waiting for quiet period to finish");
            updateProgress("Waiting for quiet period to finish");
            Util.sleepMs(5*60*1000);
        }
    }

    /* Waits until every instance of the given interactions has
     * status 50 (executed).
     */
    private void pollForNonFollowupInstanceExec(VArray interactions) {
        debug(scriptName+" pollForNonFollowupInstanceExec()");

        Debug.TE.println("Waiting for non-followup instances to be executed...");

        // Each pass scans all interactions and stops at the first instance whose status is not
        // EXECUTED. An interaction with no instances counts as done here, whereas
        // pollInstanceQueue treats that case as not done. The parameter hides the static field of
        // the same name.
        while (true) {
            boolean alldone = true;
            InteractionRow interaction;
            for (int i=0; i<interactions.size(); i++) {
                interaction = (InteractionRow)interactions.elementAt(i);
                VArray instances = InstanceQueueTable.getInstance()
                    .getAll(interaction);
                for (int j=0; j<instances.size(); j++) {
                    InstanceQueueRow instance = 
                        (InstanceQueueRow) instances.elementAt(j);
                    // This break leaves only the instance loop; the check after it carries the
                    // result out of the interaction loop as well.
                    if (instance.getStatus() != InstanceQueueRow.EXECUTED) {
                        alldone = false; break;
                    }
                }
                if (!alldone) break;
            }
            if (alldone) {
                Debug.TE.println("All instances of all non-followup interactions"+
                        " in the campaign are executed.");
                return;
            }
            // Waits 10 seconds between passes with no upper limit on the number of passes.
            Util.sleepMs(10000);
        } 
    }

    /* Waits until every created interaction has at least one instance
     * in the instance queue.
     */
    private void pollInstanceQueue() {
        debug(scriptName+" pollInstanceQueue()");

        Debug.TE.println("Waiting for instances to be created...");

        // One interaction without instances is enough to mark the pass as not done and start the
        // 10-second wait; the loop never gives up on its own.
        while (true) {
            boolean alldone = true;
            InteractionRow interaction;
            for (int i=0; i< interactions.size(); i++) {
                interaction = (InteractionRow)interactions.elementAt(i);
                VArray instances = InstanceQueueTable.getInstance()
                    .getAll(interaction);
                if (instances.size() == 0) {
                    alldone = false; break;
                }
            }
            if (alldone) {
                Debug.TE.println("Instances created for interactions");
                return;
            }
            Util.sleepMs(10000);
        }
    }

    private void readVariables() throws FailureException {
        // Every log and progress line in the steps is prefixed with this, e.g. "load1.scr: " for a
        // script file name of "load1.scr".
        scriptName = scriptFileName+": ";
    }

    // Advances the progress code after creating the Event
    private boolean createEvent() throws FailureException {
        // The literal "null" means the script defines no event; the step then writes nothing but
        // still raises the progress code.
        String eventName = getValue("event.name");
        // Taken before the name check so the no-event path can still raise the progress code and
        // commit through it.
        tm = Database.getDB().getTransactionManager();
        if (!eventName.equals("null")) {
            updateProgress("Create Event");
            Debug.TE.println(scriptName+" createEvent()");

            EventRow check_event = (EventRow)EventTable.getInstance().getRowByName(eventName, user);
            // An existing event ends the step as a success without raising the progress code. The
            // switch still falls through to the campaign step, but the stored code stays 0, so a
            // later run checks again for the event.
            if (check_event!=null) {
                Debug.TE.println(scriptName+ "Event Already exists");
                tm.close();
                return true;
            } 
            
            EventRow event = (EventRow)EventTable.getInstance().createRow(user);
            event.setName(eventName);
        
            // Only yes or no, in any case, is accepted; a missing value ("null") or any other text
            // fails the load.
            String singleCustInd = getValue("event.single_customer_ind");
            if (singleCustInd.equalsIgnoreCase("yes"))
                event.setSingleCustomer(true);
            else if (singleCustInd.equalsIgnoreCase("no"))
                event.setSingleCustomer(false);
            else
                throw new FailureException("Invalid single_customer_ind for event");
                
            // The event row is written once here and again after the optional XML flag is set, so
            // the second update carries that flag.
            event.update(tm);
            
            // Optional: when absent, the XML flag is left as createRow set it.
            String xmlInd = getValue("event.xml_ind");
            if (!xmlInd.equals("null")) {
                if (xmlInd.equalsIgnoreCase("yes"))
                    event.setExternalXml(true);
                else if (xmlInd.equalsIgnoreCase("no"))
                    event.setExternalXml(false);
                else
                    throw new FailureException("Invalid xml_ind for event");    
            }
            
            event.update(tm);
            // The count is required. Text that does not parse falls back to -1 and fails, as does
            // a literal -1; 0 is accepted and creates no parameters.
            int noOfParam = Numbers.getInt(getValue("event.numberofEventParams"), -1);
            
            if (noOfParam==-1)
                throw new FailureException("Invalid numberofEventParams for event");
            
            // Parameters are read from 1-based keys, e.g. with a count of 2: event.param1.name and
            // event.param2.name, plus their .type and .forward keys.
            for (int i=1; i<noOfParam+1; i++) {
                String paramName = getValue("event.param" + i + ".name");
                String paramType = getValue("event.param" + i + ".type");
                String isForward = getValue("event.param" + i + ".forward");
                
                if (paramName.equals("null"))
                    throw new FailureException("No parameter name for event");
                   
                EventDetailRow eventDetailRow = event.createParameter();
                eventDetailRow.setName(paramName);
                // Only "yes" marks the parameter forwarded; any other value, including a missing
                // one, leaves the default.
                if (isForward.equalsIgnoreCase("yes"))
                    eventDetailRow.setForwarded(true);
                // Maps the script type name to the numeric code stored on the parameter, e.g.
                // "Date" gives 93 and "number" gives 3. Any other name, including a missing type,
                // fails the load.
                int typeCode=0;
                if (paramType.equalsIgnoreCase("string"))
                    typeCode = 12;
                else if (paramType.equalsIgnoreCase("date"))
                    typeCode = 93;
                else if (paramType.equalsIgnoreCase("number"))
                    typeCode = 3;
                else if (paramType.equalsIgnoreCase("char"))
                    typeCode = 1;
                else 
                    throw new FailureException("Incorrect data type for event parameter");
           
                eventDetailRow.setDataType(typeCode);
                eventDetailRow.update(tm); 
            }
        } 
        
        // Raising the progress code in the same transaction as the rows means either both are
        // stored or neither, so a rerun never skips a half-written step.
        updateProgressCode(tm, testRow.getProgressCode() + 1);
        try {
            // A false result sends the caller round the retry loop; the finally block closes the
            // manager on every attempt, whether the commit succeeds, fails or throws.
            return tm.commit();
        } finally {
            tm.close();
        }
    }

    /**
     * Cached by createCampaign and reused by later steps in the same run. They are null when the
     * run starts past that step, which is why later steps reload them by name.
     */
    private CampaignRow campaign = null;
    private ConversationRow conversation = null;
    private SegmentModelRow segmentModel = null;

    /**
     * Selection modes for single-customer event queue rows in createEventQueue. PERCENT is 0,
     * which is also the initial value of its type variable.
     */
    public static final int PERCENT = 0;
    public static final int RANGE = 1;
    public static final int EMAIL = 2;

    // Advances the progress code after creating the Campaign
    private boolean createCampaign() throws FailureException {
        // Cleared so that a FailureException thrown before this step takes its own manager does
        // not make the failure handler close the previous step's manager a second time.
        tm = null;

        debug(scriptName+" createCampaign()");
        updateProgress("Create Campaign");

        campaignName = getValue("campaign.name");
        
        String campaignType = getValue("campaign.type");
        // A missing name or type ends the step as a success without touching the database or
        // raising the progress code.
        if (campaignName == null || campaignName.equals("null")) {
        	Debug.TE.println(scriptName+" campaign.name equals null.  This may not be a problem");
        	return true;
        }

        if (campaignType == null || campaignType.equals("null")) {
        	Debug.TE.println(scriptName+" campaign.Type equals null");
        	return true;
        }

        debug(scriptName+" campaign.type = " + campaignType);
        // "standard" is matched case-sensitively, the other types ignore case. For example
        // "Periodic" gives 2, while "Standard" fails with "Invalid campaign type".
        if (campaignType.equals("standard")) 
            campaignTypeCode = 1;
        else if (campaignType.equalsIgnoreCase("periodic"))
            campaignTypeCode = 2;
        else if (campaignType.equalsIgnoreCase("curriculum"))
            campaignTypeCode = 4;
        else if (campaignType.equalsIgnoreCase("event"))
            campaignTypeCode = 3;
        else
            throw new FailureException("Invalid campaign type");

        segModelName = getValue("campaign.segmentationModel");
        conversationName = getValue("campaign.conversation");

        // Only a value of exactly 1 turns validation on; any other value leaves the static flag as
        // it was.
        String tq_validation = getValue("ValidateTQ");
        if (Numbers.getInt(tq_validation,0) == 1) {
            validate_tq = true;
        }
        
        getValue("campaign.status");
        String seedlist = getValue("campaign.seedlist");
        
        // Taken before the conversation lookup, so a missing conversation fails with this manager
        // still in tm and closed by the failure handler.
        tm = Database.getDB().getTransactionManager();

        // The conversation must exist even when the campaign itself already exists, because it is
        // checked first.
        conversation = (ConversationRow) ConversationTable.getInstance()
            .getRowByName(conversationName, user.getCompanyID());
        if (conversation == null)
            throw new FailureException(conversationName+": conversation not loaded");
            
        // An existing campaign is kept in the field for later steps; the step ends as a success
        // without raising the progress code.
        campaign = (CampaignRow) CampaignTable.getInstance().getRowByName(campaignName, user.getCompanyID());
        if (campaign!=null) {
            Debug.TE.println(scriptName+ "Campaign already exists.. Loading CampaignRow");
            tm.close();
            return true;
        }
        
        Debug.TE.println(scriptName+ "Create TestFilter Campaign");
        campaign = (CampaignRow)CampaignTable.getInstance().createRow(user);
        campaign.setName(campaignName);
        
        campaign.setConversation(conversation);
        campaign.setType(campaignTypeCode);

        // The value is a number of minutes from now, not a date. For example, 60 gives now +
        // 60*60*1000 = 3600000 ms. A value of 0 or text that does not parse leaves the campaign
        // without an expiration date.
        long expireCampaignAfter = Numbers.getInt(getValue("campaign.expirationDate"),0);

        if (expireCampaignAfter != 0) {
            long milliSecs = CRMTime.getCurrentMillis() + expireCampaignAfter*60*1000;
            campaign.setExpirationDate(new java.util.Date(milliSecs));
        }
        
        // The seed list is a comma-separated list of group names. The campaign row is written
        // before the group detail rows that reference it are created. Names with no matching group
        // are logged and skipped rather than failing the load.
        if (!seedlist.equals("null")) {
            campaign.setSeedListChosen(true);
            campaign.update(tm);
            CampaignGroupDetailTable campaignGroupTable = CampaignGroupDetailTable.getInstance();
            GroupTable.getInstance();
            StringTokenizer st = new StringTokenizer(seedlist, ",");
                 
            while (st.hasMoreTokens()) {
             
                String seedlistName = st.nextToken().trim();
                GroupRow group = (GroupRow) GroupTable.getInstance().getRowByName(seedlistName, user);
                if (group == null) {
                    Debug.TE.println(scriptName+"Group: " + seedlistName + " not found.");
                    continue;
                }
                // One detail row per group that was found, all written in this step's transaction.
                CampaignGroupDetailRow campGroup = campaignGroupTable.createRow(group.getID(), campaign, user);
            
                campGroup.update(tm);    
                Debug.TE.println(scriptName+"Group: " + seedlistName + " added to campaign definition.");
            }
        }
        
        Debug.TE.println(scriptName+"segmentModel: "+segModelName);
            // "NONE", in any case, assigns the fixed segment model ID 1. Any other name must match
            // a loaded model, which is also cached for the interaction step.
            if (segModelName.equalsIgnoreCase("NONE")) 
                campaign.setSegmentModelID(1L);
            else {
                segmentModel = (SegmentModelRow) SegmentModelTable.getInstance()
                    .getRowByName(segModelName, user.getCompanyID());
                if (segmentModel == null)
                    throw new FailureException(segModelName+": SegmentModel not loaded");
                campaign.setSegmentModel(segmentModel);
            }
        campaign.update(tm);
        
        // Demo groups are comma-separated attribute names. Unknown names are silently skipped,
        // unlike the audience, which must exist.
        String demoGroups = getValue("campaign.demoGroups");
        if (!demoGroups.equals("null")) {
            Debug.TE.println(scriptName+"Add demo group[s] to campaign");
            StringTokenizer st = new StringTokenizer(demoGroups, ",");
            while (st.hasMoreTokens()) {
                String demoName = st.nextToken().trim();
                AttributeRow demoGroup = (AttributeRow) AttributeTable.getInstance().getRowByName(demoName, user.getCompanyID());
                if (demoGroup != null) {
                    campaign.addDemoGroup(demoGroup).update(tm);
                    Debug.TE.println(scriptName+"added " + demoName);
                }
            }
        }

        String audienceName = getValue("campaign.audience");
        Debug.TE.println(scriptName+"audience: "+audienceName);
        // "ALL", in any case, assigns the fixed targeting query ID 1; any other name must match a
        // loaded targeting query or the load fails.
        if (audienceName.equalsIgnoreCase("ALL")) 
            campaign.setTargetingQueryID(1L);
        else {
            TargetingQueryRow audience = (TargetingQueryRow) 
                    TargetingQueryTable.getInstance().getRowByName(audienceName, user.getCompanyID());
            if (audience == null)
               throw new FailureException(audienceName+": audience not loaded");
            campaign.setTargetingQuery( audience );
        }
        
        // Type 3 is the code given to "event" campaigns above, which must name an existing event
        // through campaign.event.
        if (campaignTypeCode == 3) {
            
            EventRow event = (EventRow) EventTable.getInstance()
                .getRowByName(getValue("campaign.event"), user.getCompanyID());
            if (event == null)
               throw new FailureException("Event not found for campaign");
            campaign.setEvent(event);
        }
        
        // Type 4 is the code for "curriculum" campaigns; both values are required, and text that
        // does not parse falls back to -1 and fails.
        if (campaignTypeCode == 4) {
            
            String curriculumInterval = getValue("campaign.curriculumInterval");
            String numOfCurriculumMessages = getValue("campaign.numOfCurriculumMessages");
            
          int interval = Numbers.getInt(curriculumInterval,-1);
          int  noOfMessages = Numbers.getInt(numOfCurriculumMessages,-1);
          
               
            if (interval==-1)
               throw new FailureException("curriculumInterval not specified.");
            
            if (noOfMessages==-1)
                throw new FailureException("numOfCurriculumMessages not specified.");
                
            // The interval is divided by 1440 before being stored, e.g. 720 gives 0.5 and 2880
            // gives 2.0.
            campaign.setMessageInterval((float)(interval/1440.0));
            
            campaign.setTotalMessages(noOfMessages);
        
        }
        
        campaign.update(tm);
        
        // The progress code moves only on this full creation path, inside the same commit as the
        // campaign rows.
        updateProgressCode(tm, testRow.getProgressCode() + 1);

        try {
            return tm.commit();
        } finally {
           tm.close();
        }
    }

    // Advances the progress code after creating the Messages
    private boolean createMessages() throws FailureException {
        // Cleared for the same reason as in createCampaign: a FailureException before the manager
        // is taken must not close a stale one.
        tm = null;

        debug(scriptName+" createMessage()");
        VArray messageIDs = new VArray();
        
        Debug.TE.println(scriptName+"Create Messages");

        updateProgress("Create Messages");
        // No messages, or a count that does not parse, ends the step as a success without raising
        // the progress code.
        int numberOfMessages = Numbers.getInt(getValue("campaign.numberOfMessages"),0);
        Debug.TE.println(scriptName+"number of messages: "+numberOfMessages);
        if (numberOfMessages == 0) 
            return true;
           
        // On a run that started at this step, the campaign is reloaded through the name read in
        // setVariables.
        if (campaign == null) {
            campaign = (CampaignRow) CampaignTable.getInstance().getRowByName(campaignName, user.getCompanyID());
            if (campaign == null)
               throw new FailureException("Campaign row not found!");
        }

        tm = Database.getDB().getTransactionManager();
              
        for (int i=1; i<numberOfMessages+1; i++) {
        
            String messageName = getValue("message"+i+".name");
            String subject = getValue("message"+i+".subject_line");
            String sender = getValue("message"+i+".sender");
            // The body count defaults to 1 when absent or not a number.
            int numberOfBodies = Numbers.getInt(getValue("message"+i+".NumberOfBodies"),1);
            Debug.TE.println(scriptName+" # of bodies for message#"+i+": "+numberOfBodies);
            
            MessageRow message = campaign.createMessage();
            // IDs are collected so that each new message can be parsed by MessageHandler once the
            // rows are committed.
            messageIDs.addElement(new Long(message.getID()));
            message.setName(messageName);

            // A missing sender is created on the spot in the same transaction, so an unknown
            // sender name never fails the load.
            SenderRow senderRow = (SenderRow) SenderTable.getInstance().getRowByName(sender, user);
            if (senderRow == null) {
            	Debug.TE.println(scriptName + "Adding Sender: " + sender);
            	senderRow = (SenderRow) SenderTable.getInstance().createRow(user);
            	senderRow.setName(sender);
            	senderRow.update(tm);
            }
            message.setSender(senderRow);

            message.setSubject(subject);
            message.update(tm);
            
            String isXSL = getValue("message"+i+".isXSL");
            
            // With isXSL set, parameters are optional: a missing or invalid numberOfParam (-1)
            // creates none, whereas the dynamic branch below fails on the same value.
            if (isXSL.equalsIgnoreCase("yes")){
                message.setXslContent(true);
                message.update(tm);
                int numberOfParam = Numbers.getInt(getValue("message"+i+".numberOfParam"), -1);

                if (numberOfParam!=-1) {  
                    for (int j=1; j<=numberOfParam; j++)
                    {
            
                        MessageParameterRow mParam = message.createParameter();
                        String attribName = getValue("message"+i+".param"+j+".attribute");
                        String prefName = getValue("message"+i+".param"+j+".preference");
                        String paramName = getValue("message"+i+".param"+j+".name");

                        // Each parameter resolves its source in order: attribute if given, else
                        // preference, else table and column. For example, a parameter with only
                        // TableName and ColumnName set becomes a column parameter, optionally
                        // keyed by an interest.
                        if (paramName.equals("null"))
                            throw new FailureException("Param Name missing in message: "+messageName);

                        if (!attribName.equals("null")) {
                        
                            AttributeRow attribRow = (AttributeRow) AttributeTable.getInstance().getRowByName(attribName, user.getCompanyID());
                            if (attribRow == null)
                                throw new FailureException("Attribute not found : "+attribName);
                            mParam.setAttribute(attribRow);
                        }
                        else if (!prefName.equals("null")) {
                 
                            PreferenceRow prefRow = (PreferenceRow) PreferenceTable.getInstance().getRowByName(prefName, user.getCompanyID());
                            if (prefRow == null)
                                throw new FailureException("Preference not found : "+prefName);
                            mParam.setPreference(prefRow);
                        }
                        else {
                            String tableName = getValue("message"+i+".param"+j+".TableName");
                            String columnName = getValue("message"+i+".param"+j+".ColumnName");
                            String interestName = getValue("message"+i+".param"+j+".interest");
                  
                            if (tableName.equals("null") || columnName.equals("null"))
                                throw new FailureException("Message param's definition incomplete: "+paramName);
                        
                            mParam.setTableName(tableName);
                            mParam.setColumnName(columnName);
                        
                            if (!interestName.equals("null")) {
                  
                                InterestRow interestRow = (InterestRow) InterestTable.getInstance().getRowByName(interestName, user.getCompanyID());
                                if (interestRow == null)
                                    throw new FailureException("Invalid interest in message param");
                                // Ties the column lookup to one interest by its ID through the
                                // INTEREST_ID column.
                                mParam.setIDColumnName("INTEREST_ID");
                                mParam.setIDColumnValue(interestRow.getID());
                            }
                        }
                        // Every parameter gets the same order value, 10.
                        mParam.setOrder(10);
                        mParam.setVariableName(paramName);
                        mParam.update(tm);
                    }
                }    
            }
            
            String isArchive = getValue("message"+i+".isArchive");
			if (isArchive.equalsIgnoreCase("yes")) {
					message.setArchive(true);
					message.update(tm);
	    	} 
	    
	    	String isDynamic = getValue("message"+i+".isDynamic");           
	    	// A dynamic message requires numberOfParam; the parameters are built with the same
	    	// message{i}.param{j} keys and resolution order as the XSL branch.
	    	if (isDynamic.equalsIgnoreCase("yes")) {
				message.setDynamic(true);
				message.update(tm);
                int numberOfParam = Numbers.getInt(getValue("message"+i+".numberOfParam"), -1);
                if (numberOfParam==-1) {
                    throw new FailureException("Invalid numberOfParam for message: "+messageName);
                } else {
                    for (int j=1; j<=numberOfParam; j++)
					{
			 
						MessageParameterRow mParam = message.createParameter();
						String attribName = getValue("message"+i+".param"+j+".attribute");
						String prefName = getValue("message"+i+".param"+j+".preference");
						String paramName = getValue("message"+i+".param"+j+".name");

						if (paramName.equals("null"))
							throw new FailureException("Param Name missing in message: "+messageName);

						if (!attribName.equals("null")) {
						
							AttributeRow attribRow = (AttributeRow) AttributeTable.getInstance().getRowByName(attribName, user.getCompanyID());
							if (attribRow == null)
								throw new FailureException("Attribute not found : "+attribName);
							mParam.setAttribute(attribRow);
						}
						else if (!prefName.equals("null")) {
				 
							PreferenceRow prefRow = (PreferenceRow) PreferenceTable.getInstance().getRowByName(prefName, user.getCompanyID());
							if (prefRow == null)
								throw new FailureException("Preference not found : "+prefName);
							mParam.setPreference(prefRow);
						}
						else {
							String tableName = getValue("message"+i+".param"+j+".TableName");
							String columnName = getValue("message"+i+".param"+j+".ColumnName");
							String interestName = getValue("message"+i+".param"+j+".interest");
				  
							if (tableName.equals("null") || columnName.equals("null"))
								throw new FailureException("Message param's definition incomplete: "+paramName);
						
							mParam.setTableName(tableName);
							mParam.setColumnName(columnName);
						
							if (!interestName.equals("null")) {
				  
								InterestRow interestRow = (InterestRow) InterestTable.getInstance().getRowByName(interestName, user.getCompanyID());
								if (interestRow == null)
									throw new FailureException("Invalid interest in message param");
								mParam.setIDColumnName("INTEREST_ID");
								mParam.setIDColumnValue(interestRow.getID());
							}
						}
						mParam.setOrder(10);
						mParam.setVariableName(paramName);
						mParam.update(tm);
					}    
                }
            }  
            
            // Each body URL is the campaign.urlPrefix value joined by plain string concatenation
            // to the body's own url value.
            url = getValue("campaign.urlPrefix");   

            for (int j=1; j<=numberOfBodies; j++) {

              String contentUrl = getValue("message"+i+".body"+j+".url");
              contentUrl = url + contentUrl;
              String emailClient = getValue("message"+i+".body"+j+".emailClient");
              EmailClientRow emailCliRow=null;
              //Predefined email clients
              long id = 0;
              // The three built-in client names, in any case, are looked up by fixed ID: "AOL"
              // gives 3. Any other name is looked up by name and must exist.
              if (emailClient.equalsIgnoreCase("default text"))
                id = 1L;
              else if (emailClient.equalsIgnoreCase("default html"))
                id = 2L;
              else if (emailClient.equalsIgnoreCase("aol"))
                id = 3L;
              debug("message"+i+".body"+j+".emailClient="+emailClient);
              if (id>0) {
                //if it's one of the predefined clients, look it up by ID instead
                //of by name
                emailCliRow = (EmailClientRow)EmailClientTable.getInstance().getRow(id);
              } else {
                emailCliRow = (EmailClientRow)EmailClientTable.getInstance().getRowByName(emailClient);
              }
              if (emailCliRow == null) 
                throw new FailureException("Invalid EmailClient: " +emailClient);
              if (contentUrl.equals("null")) {
                throw new FailureException ("url not specified for "+emailClient);
              }
              // Each body is tied to its email client by the client row's ID.
              MessageBodyRow body = message.createBody(emailCliRow.getID());
              body.setContentURL(contentUrl);
              body.update(tm);
            }
        }
            
        // The progress code is raised before the commit, so message rows and the new code are
        // committed together.
        updateProgressCode(tm, testRow.getProgressCode() + 1);
        boolean commitStatus;
        try {
            // MessageHandler runs only after a successful commit, once for each message created in
            // this call.
            commitStatus = tm.commit();
            if (commitStatus) {
            
                //Call Message Handler here
                for (int i=0; i<messageIDs.size();i++) {
                    MessageHandler handler = new MessageHandler(((Long)messageIDs.elementAt(i)).longValue());
                
                    try {
                        handler.parseItems();
                    } catch (MalformedURLException e) {
            			Errors.println(e);
 						// On a parse failure the stored code is lowered by one from what testRow
 						// now reports, e.g. from 3 back to 2 after the increment above, so a later
 						// run repeats the message step. The RuntimeException is not a
 						// FailureException and escapes TestFilterCampaign's handler.
 						updateProgressCode(tm, testRow.getProgressCode() - 1);
            			commitStatus = tm.commit();
            			throw new RuntimeException(e.toString());
                    } catch (UnsupportedEncodingException e) {
            			Errors.println(e);
 						updateProgressCode(tm, testRow.getProgressCode() - 1);
            			commitStatus = tm.commit();
            			throw new RuntimeException(e.toString());
                    } catch (IOException e) {
			            Errors.println(e);
 						updateProgressCode(tm, testRow.getProgressCode() - 1);
            			commitStatus = tm.commit();
           				throw new RuntimeException(e.toString());
                    }
                }    
            }
        } finally {
            tm.close();
        }
        return commitStatus;
        
    }

    // Will create the interactions and advance the progress code
    private boolean createInteraction() throws FailureException {
        // Cleared so a FailureException thrown before this step takes its own manager leaves tm
        // null for the failure handler.
        tm = null;

        InteractionRow interaction = null;
        // Number of interactions
        Debug.TE.println(scriptName+"createInteractions()");
        
        updateProgress("Create Interactions");

        // The count is required as a variable; a value that does not parse counts as 0 and ends
        // the step as a success without raising the progress code.
        String numberOfInteractions = getValue("campaign.numberOfInteractions");
        if (numberOfInteractions.equals("null"))
            throw new FailureException((scriptName+"numberOfInteractions not specified"));
        int interactionCount = Numbers.getInt(numberOfInteractions,0);
        Debug.TE.println(scriptName+"number of interactions: "+numberOfInteractions);
        if (interactionCount == 0) {
            Debug.TE.println(scriptName + " no Interactions created");
            return true;
        }

        // The campaign and conversation are reloaded by name when this run started after the
        // campaign step and the fields are still null.
        if (campaign == null) {
            if (campaignName == null) {
                campaignName = getValue("camapign.name");
            }
           
            campaign = (CampaignRow) CampaignTable.getInstance().getRowByName(campaignName, this.user.getCompanyID());
              
            if (campaign == null)
               throw new FailureException("Campaign row not found!");
        }
                       
        if (conversation == null) {
            if (conversationName == null) {
                conversationName = getValue("campaign.conversation");
            }
            conversation = (ConversationRow) ConversationTable.getInstance()
            .getRowByName(conversationName, this.user.getCompanyID());
            if (conversation == null)
               throw new FailureException("Conversation row not found!");
        }

        tm = Database.getDB().getTransactionManager();
        // This local user hides the inherited user field, so the rest of this method resolves rows
        // with the runtime's current user.
        UserRow user = CRMRuntime.getInstance().getUser();
        
        // The counts are refreshed and then only logged; they do not affect which rows are
        // created.
        TQCounts tqCounter = new TQCounts(conversation.getID(), campaign.getID(), user);
        
        // update and get count
        tqCounter.updateConversationCount();
        tqCounter.updateCampaignCount();
      
        long conversation_count = tqCounter.getConversationCount();
        long campaign_count = tqCounter.getCampaignCount();
            
        Debug.TE.println(scriptName+"# of customers in conversation="+ conversation_count);
        Debug.TE.println(scriptName+"# of customers in campaign="+ campaign_count);
        
        // The segment model name and row are needed further down to resolve named segments; "NONE"
        // leaves segmentModel unused.
        if (segModelName == null)
            segModelName = getValue("campaign.segmentationModel");
            if (!segModelName.equalsIgnoreCase("NONE")) {
                segmentModel = (SegmentModelRow) SegmentModelTable.getInstance()
                    .getRowByName(segModelName, user.getCompanyID());
                if (segmentModel == null)
                   throw new FailureException("SegmentModel row not found");
            }
   
        // field interactions holds all the interactions
        // created during this call
        interactions = new VArray();
        
        for (int i=1; i<interactionCount+1; i++) {
            String interactionType = getValue("interaction"+i+".type");
            String status = getValue("interaction"+i+".status");

            String messageName = getValue("interaction"+i+".message");
            String segmentName = getValue("interaction"+i+".segment");
            String expireAfter = getValue("interaction"+i+".expireAfter");
            String priority = getValue("interaction"+i+".priority");
            String msgSendingMode = getValue("interaction"+i+".msgSendingMode");
            String smppServerName = getValue("interaction"+i+".smpp_server_name");
            long smppServerIdAsInt = -1;
            // A named SMPP server that does not exist is created, followed by a fixed one-minute
            // pause, before its ID is used.
            if (!smppServerName.equals("null")) {
                SmppServerRow smppServerRow = (SmppServerRow)SmppServerTable.getInstance()
                    .getRowByName(smppServerName, user.getCompanyID());
                if (smppServerRow == null) {
                    smppServerRow = createSmppSimServerRow(smppServerName);
                    Util.sleepMs(60 * 1000);
                }
                smppServerIdAsInt = smppServerRow.getID();
            }
            // "sms", in any case, gives sending mode 1; every other value, including a missing
            // one, gives 0.
            int msgSendMode = 0;
            if (msgSendingMode.equalsIgnoreCase("sms"))
                msgSendMode = 1;
            else
                msgSendMode = 0;
            
            int interactionTypeCode = 0;
            int priorityCode = 0;
            int statusCode = 0;
            
            // Priority, status and type are matched case-sensitively, and any value outside the
            // listed names fails the load.
            if (priority.equals("normal"))
                priorityCode = 1;
            else if (priority.equals("high"))
                priorityCode =2;
            else
                throw new FailureException("Invalid priority type: "+priority);
            
            // For example, "launch" gives status code 1 and "launched" gives 3.
            if (status.equals("create")) 
                statusCode = 4;
            else if (status.equals("launch")) 
                statusCode = 1;
            else if (status.equals("launched")) 
                statusCode = 3;
            else if (status.equals("expired")) 
                statusCode = 5;
            else if (status.equals("disabled")) 
                statusCode = 6;
            else
                throw new FailureException("Invalid Status: "+status);
            
            // Type 3 ("follow up") is the code the validation phase later counts as a follow-up.
            if (interactionType.equals("trial"))
                interactionTypeCode = 1;
            else if (interactionType.equals("main"))
                interactionTypeCode = 2;
            else if (interactionType.equals("follow up"))
                interactionTypeCode = 3;
            else
                throw new FailureException("Invaliad interactionType: " + interactionType);
                
            // The interaction joins the static list as soon as it is created, before its fields
            // are set.
            interaction = campaign.createInteraction(interactionTypeCode);
            interactions.addElement(interaction);
            
            
            // A size ending in "%" gives mode 2 with that percentage (default 10), otherwise mode
            // 1 with a count (default 1). For example "15%" gives setTrialGroup(2, 15) and "200"
            // gives setTrialGroup(1, 200).
            if (interactionTypeCode == 1) {
                String trial_size = getValue("interaction"+i+".trial_size");
                if (trial_size.endsWith("%")) {
                    interaction.setTrialGroup(2, 
                            Numbers.getInt(trial_size.substring(0, 
                                trial_size.length()-1), 10)
                    );
                } else {
                    interaction.setTrialGroup(1, 
                            Numbers.getInt(trial_size, 1));
                }
            }
            
            String pollingInd = getValue("interaction"+i+".polling_ind");
            // Polling applies only to periodic campaigns (type 2) whose polling_ind starts with
            // "y" in any case, and then polling_interval must be a number other than -1.
            if (campaignTypeCode == 2 && pollingInd.toLowerCase().startsWith("y")) {
                interaction.setPolling(true);
                String polling_interval_str = getValue("interaction"+i+".polling_interval");
                int polling_interval = Numbers.getInt(polling_interval_str, -1);
                if (polling_interval == -1) {
                    throw new FailureException("Invalid polling_interval");
                }
                else
                    interaction.setPollingInterval(polling_interval);
            }
            
            // Curriculum campaigns take a 1-based message number that defaults to 1.
            if (campaignTypeCode == 4) {
                getValue("interaction"+i+".curriculum_msg_num");
                interaction.setCurriculumMessageNumber(Numbers.getInt(getValue("interaction"+i+".curriculum_msg_num"), 1));
            }

            // The effective date is a number of minutes from now, e.g. 30 gives now + 1800000 ms;
            // absent or not a number gives now.
            String effective_date = getValue("interaction"+i+".effective_date");
            long effectiveAfterVal = Numbers.getLong(effective_date, 0);

            long milliSecsEffective = CRMTime.getCurrentMillis() + effectiveAfterVal*60*1000;
        
            interaction.setEffectiveDate(new java.util.Date(milliSecsEffective));
            if (campaignTypeCode != 3) 
            //  Set only if not an event campaign, for Event campaigns,
            //  the next due date should be set when an event actually happens
                interaction.setNextDueDate(new java.util.Date(milliSecsEffective));
            interaction.setPriority(priorityCode);

            interaction.setMsgSendingMode(msgSendMode);
            if (smppServerIdAsInt != -1)
                interaction.setSmppServerId(smppServerIdAsInt);
            // Set the segment specified by the script
              SegmentRow segmentRow = null;
              // A segment is set only when a segment model is in use. "all" gives the fixed
              // segment ID 1; any other name is matched case-insensitively against the model's
              // segments.
              if (!segModelName.equalsIgnoreCase("NONE")) {
                if (segmentName.equalsIgnoreCase("all")) {
                  interaction.setSegmentID(1L);
                } else {
                  // An index equal to the list size after the search means no segment matched the
                  // name.
                  VArray segmentRows = segmentModel.getSegments();
                  int index;
                  for (index=0; index<segmentRows.size(); index++) {
                    if (((SegmentRow)segmentRows.elementAt(index)).getName().equalsIgnoreCase(segmentName))
                      break;
                  }
          
                  if (index >= segmentRows.size()) {
                    throw new FailureException("segment " + segmentName + " not found");
                  }
                  segmentRow = (SegmentRow)segmentRows.elementAt(index);
                  interaction.setSegment(segmentRow);
                  Debug.TE.println(scriptName+"Segment set to: "+segmentRow.getName());
                }
              }
            
            // Periodicity is needed for periodic, curriculum and event campaigns, and for any
            // follow-up interaction in any campaign type.
            if (campaignTypeCode == 2 || 
                campaignTypeCode == 4 ||
                campaignTypeCode == 3 ||
                interactionTypeCode == 3) {

                String periodicity = getValue("interaction"+i+".periodicity");
                String period = getValue("interaction"+i+".period");
                int periodicityCode=0;

                int periodicityMultiplier;
                periodicityMultiplier = Numbers.getInt(getValue("InteractionPeriodicityMultiplier"), 1);
                Debug.TE.println("Periodicity Load Modifier set to: " + periodicityMultiplier);
            
                // The period defaults to 5 and is multiplied by InteractionPeriodicityMultiplier,
                // which defaults to 1, e.g. a period of 10 with a multiplier of 3 stores 30. Only
                // "minutes" (100) and "days" (200) are accepted as the periodicity type.
                int periodicityModifier = Numbers.getInt(period, 5);
            
	            if (periodicity.equals("minutes")) {
                	periodicityCode = 100;
            	} else if (periodicity.equals("days")) {
                	periodicityCode = 200;
            	} else {
                    throw new FailureException("Invalid periodicity: "+periodicity);
            	}
            
            	interaction.setPeriodicityType(periodicityCode);
            	interaction.setPeriodicityModifier((periodicityModifier*periodicityMultiplier));
            }

            // Like the effective date, the expiry is in minutes from now; 0 or a value that does
            // not parse leaves no expiration date.
            long expireAfterVal = Numbers.getLong(expireAfter, 0);
         
            if (expireAfterVal!=0) {
                long milliSecs = CRMTime.getCurrentMillis() + expireAfterVal*60*1000;
                interaction.setExpirationDate(new java.util.Date(milliSecs));
            }

            /*Load Messages individually for each interaction, in case duplicate 
            *  messages have the same name with different campaigns
            */
            
            VArray messageRows = MessageTable.getInstance().getRows(campaign);
            
            // The match requires both this campaign's ID and the message name in any case, so
            // messages with the same name in other campaigns are not picked.
            int index;
            for (index=0; index<messageRows.size(); index++) { 
              if ((((MessageRow)messageRows.elementAt(index)).getCampaignID() == campaign.getID()) 
                            && ((MessageRow)messageRows.elementAt(index)).getName().equalsIgnoreCase(messageName) )
                  break;
            }
          
            MessageRow message = null;
            if (index >= messageRows.size()) {
                throw new FailureException("message " + messageName + " not found");
            }
            message = (MessageRow)messageRows.elementAt(index);
            
            interaction.setMessage(message);
            Debug.TE.println(scriptName+"Message set to: "+message.getName());
       
            // A follow-up also needs a parent message, found by name alone among the rows returned
            // for this campaign, and a followup_excl of exactly "yes" or "no".
            if (interactionTypeCode == 3) {
                String parent_message = getValue("interaction"+i+".parent_message");
                for (index=0; index<messageRows.size(); index++) {
                    if (((MessageRow)messageRows.elementAt(index)).getName().equalsIgnoreCase(parent_message)) 
                        break;
                }
                if (index >= messageRows.size()) {
                    throw new FailureException("Parent message " 
                        + parent_message + " not found");
                } else {
                    interaction.setParentMessage((MessageRow)messageRows.elementAt(index));
                    Debug.TE.println(scriptName+"Parent Message set to: "+ 
                        ((MessageRow)messageRows.elementAt(index)).getName());

                    String followup_excl = getValue(
                            "interaction"+i+".followup_excl");
                    if (followup_excl.equals("yes")) {
                        interaction.setFollowupExclusive(true);
                    } else if (followup_excl.equals("no")) {
                        interaction.setFollowupExclusive(false);
                    } else {
                        throw new FailureException("Invalid followup_excl");
                    }

                    TargetingQueryRow followupTQ = null;
                    String followupTqName = getValue("interaction"+i+".followup_tq.name");
                    // An existing targeting query with the given name is reused. Otherwise a new
                    // one is built, named only when a name was given, from the comma-separated
                    // link list.
                    if (followupTqName != null) followupTQ = (TargetingQueryRow)
                        TargetingQueryTable.getInstance().getRowByName(followupTqName, user.getCompanyID());
                    if (followupTQ != null) {
                        interaction.setFollowupTQ(followupTQ);
                    } else {
                        String followupTqLinks = getValue("interaction"+i+".followup_tq.links");

                        followupTQ = interaction.createFollowupTQ();
                        if (!followupTqName.equals("null"))
                            followupTQ.setName(followupTqName);
                        followupTQ.update(tm);
                        String operator = null;
                        long linkID = 0;
                        StringTokenizer st = new StringTokenizer(followupTqLinks, ",");
                        while (st.hasMoreTokens()) { 
                            String linkName = st.nextToken().trim();
                            // A leading "!" turns the filter into an exclusion, e.g. "promo,
                            // !unsubscribe" gives LINK_ID in promo and LINK_ID not in unsubscribe.
                            if (linkName.startsWith("!")) {
                                linkName = linkName.substring(1).trim();
                                operator = "not in";
                            }  
                            else 
                                operator = "in";

                            LinkRow linkRow = (LinkRow) LinkTable.getInstance().getRowByName(linkName, user.getCompanyID());
                            if (linkRow == null) {
                                throw new FailureException("Link not found: " + linkName);
                            }
                            
                            linkID = linkRow.getID();
                            // Each link becomes its own filter on CLICK_HISTORY.LINK_ID holding
                            // that link's ID, and every named link must exist.
                            TQFilterRow filter = followupTQ.createFilter();
                            filter.setType(4);
                            filter.setTableName("CLICK_HISTORY");
                            filter.setColumnName("LINK_ID");
                            filter.setOperator(operator);
                            filter.setDataType(3);
                            filter.update(tm);
                            filter.addValue(linkID, 10).update(tm);
                        }
                    }
                }
            }
            // Reaching here with a named segment means segmentRow was set by the search above, so
            // its ID is available for the segment count.
            if (!segModelName.equalsIgnoreCase("NONE") && 
                            !segmentName.equalsIgnoreCase("all")) {

                  tqCounter.updateSegmentCount(segmentRow.getID());
                  long segment_count = tqCounter.getSegmentCount(segmentRow.getID());
                  Debug.TE.println(scriptName + "# of customers in segment " + segmentRow.getName()+"="+segment_count);
            }
            Debug.TE.println(scriptName+"Status = " + status + ", code = " + statusCode);

            String c = campaign.getName();
            String m = message.getName();
            
            int len1 = c.length();
            int len2 = m.length();

            // The name keeps at most 20 characters of the campaign name and 17 of the message
            // name, so it is at most 40 characters long. For example "Spring Sale Announcement" is
            // cut to "Spring Sale Announce".
            interaction.setName(c.substring(0, (len1 > 20)?20:len1) + " : "
                + m.substring(0, (len2 > 17) ? 17 : len2));
            interaction.setDescription("Campaign: " + c + 
                "    Message: " + m);
            
            interaction.setStatus(statusCode);
            
            // Written before the stage groups so the group detail rows can refer to a stored
            // interaction.
            interaction.update(tm);
            		
            // Stage groups are comma-separated group names looked up with the runtime user; each
            // becomes a detail row in this transaction.
            String stagelist = getValue("interaction"+i+".stageList");
            if (!stagelist.equals("null")) {
                     
                InteractionGroupDetailTable interTable = InteractionGroupDetailTable.getInstance();
                GroupTable groupTable = GroupTable.getInstance();
                StringTokenizer st = new StringTokenizer(stagelist, ",");
                     
                while (st.hasMoreTokens()) {
                 
                    String stageGroup = st.nextToken().trim();
                    GroupRow groupRow = (GroupRow) groupTable.getRowByName(stageGroup,user);
                    InteractionGroupDetailRow interRow = interTable.createRow(groupRow, interaction, user);
                    interRow.update(tm);    
                }
				
				//The group details created above must be committed before
				//the staging events are created for the interaction.
                if (campaignTypeCode == 3) {
					if (tm.commit()) {
					   EventRow event = interaction.getCampaign().getEvent();
					   Hashtable paramHash = new Hashtable(); 
					   int paramNum=1;
					   
					   // Staging parameters are read from stageevent.param1, param2 and so on
					   // until the first missing name. Each name must match one of the event's
					   // parameters, ignoring case, and needs a value. The collected map is then
					   // passed to createStagingEvents.
					   while(true) {
						   String paramName =  getValue("interaction"+i+".stageevent.param"+paramNum+".name");
						   if (paramName.equals("null")) {
							   interaction.createStagingEvents(tm,paramHash,null);
							   break;
						   }
						   String paramVal =  getValue("interaction"+i+".stageevent.param"+paramNum+".value");
						   if (paramVal.equals("null"))
							throw new FailureException("No value for staging event parameter "+paramName);
							
					      VArray eventDetailRows = event.getParameters();
						  int paramIndex;
						  
						  for (paramIndex=0; paramIndex<eventDetailRows.size(); paramIndex++) {
							if (((EventDetailRow)eventDetailRows.elementAt(paramIndex)).getName()
								.equalsIgnoreCase(paramName))
							break;
						  }
						 
						 if (paramIndex == eventDetailRows.size()) {
							 throw new FailureException("parameter " + paramName + "not found");
						 }
						 
						paramHash.put((EventDetailRow)eventDetailRows.elementAt(paramIndex),paramVal);
						 
						paramNum++;
					   }
					} else
						throw new FailureException("Commit failed during staging events for " + campaign.getName());
			   } else {
				// Without an event campaign, the interaction is only flagged to stage now; no
				// staging events are created here.
				interaction.setStageNow(true);
			   }
			}
			interaction.update(tm);
        }
        
        // The counter is closed before the progress code is raised and committed.
        tqCounter.close();
            
        updateProgressCode(tm, testRow.getProgressCode() + 1);

        try {
            return tm.commit();
        } finally {
            tm.close();
        }
        
                
    } //End of Function createInteraction 
   
    /**
     * Creates and stores an active SMPP server with fixed local connection settings, then a sender
     * row for it. The shared tm must already be open, and both commits also commit anything
     * written to it earlier in the calling step. The server is read back by name so the sender row
     * can use the ID it was stored with.
     */
    private  SmppServerRow createSmppSimServerRow(
            String smppServerName) throws FailureException {
        SmppServerRow result = (SmppServerRow)SmppServerTable.getInstance().createRow(user);
        result.setName(smppServerName);
        result.setHostName("localhost"); 
        result.setLoginName("smppclient");
        result.setPassword("password");
        result.setServerPort(2775);
        result.setStatus(SmppServerRow.STATUS_ACTIVE);
        SmppServer smppServer = new SmppServer(result);
        // Written through the SmppServer wrapper rather than the row itself.
        smppServer.update(tm);
        tm.commit();
        result = (SmppServerRow)SmppServerTable.getInstance()
            .getRowByName(smppServerName, user.getCompanyID());
        if (result==null) throw new FailureException("SmppServer with name " +
                smppServerName + " was not inserted in DB");
        // The sender row is written only after the server's ID has been read back, and its address
        // is the fixed text "UNKNOWN".
        SmppSenderRow senderRow = (SmppSenderRow)SmppSenderTable
            .getInstance().createRow(user);
        senderRow.setSmppServerID(result.getID());
        senderRow.setSenderAddress("UNKNOWN");
        senderRow.update(tm);
        tm.commit();
        return result;
    }
    
    // Sets click values and interests of the links and advances the progress code
    private boolean setLinks() throws FailureException
    { 
        Debug.TE.println(scriptName+"SetLinks()");

        updateProgress("Set Links");

        // Taken before anything else, so the progress code is raised even when no links are
        // configured.
        tm = Database.getDB().getTransactionManager();
        
        // Unlike most steps, a count of 0 does not return early; the loop simply runs no times.
        int numberOfLinks = Numbers.getInt(getValue("numberOfLinks"), 0);

        Debug.TE.println(scriptName+"Number of links: "+numberOfLinks);

        for (int i=1;i<=numberOfLinks; i++) {
            String linkName = getValue("link"+i+".name");
            String interestStr = getValue("link"+i+".interests");
            getValue("link"+i+".conversion");
            String clickValStr = getValue("link"+i+".clickValue");
            // A click value that is absent or not a number becomes -1, which leaves the link's
            // value unchanged. For example, "2.5" is stored, while a script value of exactly -1 is
            // also treated as unset.
            float clickVal=0;
            try {
                 clickVal=Float.valueOf(clickValStr).floatValue();
            } catch(NumberFormatException nfe) {
                 //setting default value if it is not specified in script
                 clickVal=-1;
            }

            LinkRow link = (LinkRow) LinkTable.getInstance().getRowByName(linkName, user);
            if (link == null) 
                throw new FailureException("Link "+linkName+" not found");
            // The link is updated even when no click value is set, so the interests added below
            // attach to a stored row.
            if (clickVal!=-1) {
                 link.setClickValue(clickVal);
                 Debug.TE.println(scriptName+"Setting click value of " + linkName + " to " + clickVal);
		    }
            link.update(tm);

            InterestRow interest = null;        
            // Interests are a comma-separated list; every name must match an existing interest or
            // the load fails.
            StringTokenizer st = new StringTokenizer(interestStr, ",");

            while (st.hasMoreTokens()) { 
                String interestName = st.nextToken().trim();

                interest = (InterestRow) InterestTable.getInstance().getRowByName(interestName, user.getCompanyID());
                if (interest == null)
                    throw new FailureException("Interest "+interestName+" not found");
                link.addInterest(interest).update(tm);
                Debug.TE.println(scriptName+"added " + interestName);

            }
        }

        updateProgressCode(tm, testRow.getProgressCode() + 1);

        try {
            return tm.commit();
        } finally {
            tm.close();
        }
    }

    // Will create quiet periods and advance the progress code
    private boolean createQuietPeriods() throws FailureException {
        Debug.TE.println(scriptName+"QuietPeriods()");
        updateProgress("QuietPeriods");

        // Taken before the campaign lookup, so a missing campaign fails with this manager in tm
        // for the failure handler to close.
        tm = Database.getDB().getTransactionManager();

        if (campaign == null) {
            campaign = (CampaignRow) CampaignTable.getInstance().getRowByName(campaignName, user.getCompanyID());
            if (campaign == null)
               throw new FailureException("Campaign row not found!");
        }
        
        // Any quiet period value that is absent or not a number counts as 0.
        int numberOfQuietPeriods = Numbers.getInt(getValue("campaign.numberOfQuietPeriods"),0);

        Debug.TE.println(scriptName+"Number of quiet periods: "+numberOfQuietPeriods);

        for (int i=1; i<=numberOfQuietPeriods; i++) {

            int startHour = Numbers.getInt(getValue("quietPeriod"+i+".startHour"), 0);
            int startMinute = Numbers.getInt(getValue("quietPeriod"+i+".startMinute"), 0);
            int endHour = Numbers.getInt(getValue("quietPeriod"+i+".endHour"), 0);
            int endMinute = Numbers.getInt(getValue("quietPeriod"+i+".endMinute"), 0);

            int day = Numbers.getInt(getValue("quietPeriod"+i+".day"), 0);

            // A period whose five values are all 0 is treated as unset and skipped, e.g. an index
            // that only has day=0 written. Other values are stored as given, without range checks.
            if (startHour == 0 && startMinute == 0 && endHour == 0 && endMinute == 0 && day == 0) {
                continue; 
            }
            QuietPeriodRow row = (QuietPeriodRow) QuietPeriodTable.getInstance().createRow(user);
        
            // Each quiet period belongs to this campaign through the campaign's ID.
            row.setCampaignID(campaign.getID());
            row.setStartHour(startHour);
            row.setStartMinute(startMinute);
            row.setEndHour(endHour);
            row.setEndMinute(endMinute);
            row.setDay(day);
            row.update(tm);

        }

        updateProgressCode(tm, testRow.getProgressCode() + 1);

        try {
            return tm.commit();
        } finally {
           tm.close();
        }
                   
    } //End of createQuietPeriods() function 

    private boolean createEventQueue() throws FailureException {
        // Cleared so early failures in this step leave tm null for the failure handler.
        tm = null;
        Debug.TE.println(scriptName + "Create EventQueue");

        // With no event details, or a count that does not parse, the step ends as a success
        // without raising the progress code.
        int numberOfEventDetails = Numbers.getInt(getValue("numberOfEventDetails"), 0);
        if (numberOfEventDetails == 0) 
            return true;

        updateProgress("Create EventQueue");

        // campaign.conversation takes precedence over a plain conversation variable; with neither,
        // the step logs an error and returns true without advancing.
        conversationName = getValue("campaign.conversation");

        if (conversationName.equals("null"))  {
            conversationName = getValue("conversation");
            if (conversationName.equals("null"))  {
	            Errors.println(scriptName+" $campaign.conversation/$conversation not found in script or parent scripts");
                return true;
            }
        }


        // A cached conversation is reused; otherwise the name must match an existing conversation
        // or the load fails.
        if (conversation == null) {
            conversation = (ConversationRow) ConversationTable.getInstance()
                .getRowByName(conversationName, user.getCompanyID());
            if (conversation == null)
               throw new FailureException(scriptName+"Conversation row not found!");
        } else {
            debug(scriptName+" coversation " + conversationName + " found and recreated");
        }

        tm = Database.getDB().getTransactionManager();

        for (int qIndex=1; qIndex <= numberOfEventDetails; qIndex++) {


            String custCountStr = getValue("event_detail"+qIndex+".customer");
            int custCountFrom=0, custCountTo=0, custPercent=0, type=0;
            String emailIDs = null;
            StringTokenizer st = null;
            
            // Each event detail names an event that must exist, resolved with the company of the
            // inherited user.
            EventRow event = (EventRow) EventTable.getInstance()
                .getRowByName(getValue("event_detail"+qIndex+".name"), user.getCompanyID());
            if (event == null)
                throw new FailureException("Event :" + getValue("event_detail"+qIndex+".name") + "not found");
            
            if (event.isSingleCustomer()) {
                               
                // The customer value chooses the selection mode: "25%" selects by ID modulo 100,
                // "10:20" selects positions 10 to 20, and "50" selects positions 1 to 50. Anything
                // else is read as a comma-separated list of email addresses. Events that are not
                // single-customer skip this and keep type 0.
                if (custCountStr.endsWith("%")) {
                    type = PERCENT;
                    custPercent = Numbers.getInt(custCountStr.substring(0, 
                                custCountStr.length()-1).trim(), -1);
                    Debug.TE.println(scriptName+custPercent+"% of "+"customers for event queue generation");
                } else if (custCountStr.indexOf(':') != -1) {
                    type = RANGE;
                    custCountFrom = Numbers.getInt(custCountStr.substring(0, custCountStr.indexOf(':')), -1);
                    custCountTo = Numbers.getInt(custCountStr.substring(custCountStr.indexOf(":") + 1), -1);
                    if (custCountFrom == -1 || custCountTo == -1) {
                        throw new FailureException("Invalid range in event queue definition");
                    }
                } else if (Numbers.getInt(custCountStr, -1) != -1) {
                    type = RANGE;
                    custCountFrom = 1;
                    custCountTo = Numbers.getInt(custCountStr, -1);
                    if (custCountTo == -1)
                        throw new FailureException("Invalid value for $event_detail"+qIndex+".customer");

                } else {
                    type = EMAIL;
                    emailIDs = custCountStr;
                    st = new StringTokenizer(emailIDs, ",");
                }
            }
            
            VArray eventDetailRows = event.getParameters();

            // The parameter count is required; text that does not parse, or -1, fails the load.
            int noOfParam = Numbers.getInt(getValue("event_detail"+qIndex+".numberofEventParams"), -1);
            if (noOfParam==-1)
                throw new FailureException("Invalid event_detail.numberofEventParams");

            // Customers are read in chunks of 500 once there are more than that. For example, 1201
            // valid customers give 1201/500+1 = 3 batches, and 1000 give 3 as well, the last one
            // possibly empty.
            long chunk = 500;
            boolean batch_customers = false;
            long number_of_batches = 1;
            long cust_count = CustomerTable.getInstance().getValidCount();
            if (cust_count > chunk) {
                batch_customers = true;
                number_of_batches = cust_count / chunk + 1;
            }
            long last_cust_id = 0; // keep track of last customer covered.
            long total_cust_count = 0; // total customers covered.
            // Email selection looks customers up one address at a time, so it runs in a single
            // pass.
            if (type == EMAIL) number_of_batches = 1;
            
            for (int batch = 1; batch <= number_of_batches; batch++) {
                Debug.TE.println("Creating event queue rows for batch #" + batch);
                VArray customers = null; 
                if (batch_customers) {
                    // Each chunk starts after the last customer ID read. This assumes the chunks
                    // come back in ascending ID order.
                    customers = CustomerTable.getInstance().getRowsInChunks(
                            (last_cust_id + 1), chunk);
                } else customers = CustomerTable.getInstance().getValid();
                if (customers.isEmpty()) {
                    Debug.TE.println("Customer Rows Empty");
                    break;
                }
                Debug.TE.println("Customer Rows Found");
                // From the second batch on, the previous batch's rows are committed and a fresh
                // manager is taken. The progress code is therefore raised only with the last
                // batch's rows.
                if (batch > 1) {
                    try {
                        Debug.TE.println("Commiting event queue rows");
                        tm.commit();
                    } finally {
                        tm.close();
                        tm = Database.getDB().getTransactionManager();
                    }
                }

                int custIndex = 0; //total customers read from the customers batch 
                // Runs until a non-single-customer event has created its one instance, the batch's
                // customers are used up for PERCENT or RANGE, or the email list is exhausted.
                while ((event.isSingleCustomer() == false) ||
                        ((type==RANGE || type==PERCENT) && custIndex<customers.size()) ||
                        (type==EMAIL && st.hasMoreTokens())) {
  
                    CustomerRow customer = null;
                    Debug.TE.println(scriptName+"custIndex="+custIndex+"; custCountFrom="+custCountFrom+"; custCountTo="+custCountTo);  
                    // PERCENT and RANGE walk the fetched batch in order; EMAIL takes the next
                    // address and requires a customer with that address.
                    if (type == PERCENT || type == RANGE) {
                        customer = (CustomerRow)customers.elementAt(custIndex);
                    } else {
                        String emailID = st.nextToken().trim();
                        customer = CustomerTable.getInstance().getCustomerByEmail(emailID);
                        if (customer == null)
                            throw new FailureException("No customer with emailID: " + emailID);
                    }
                
                    quit: {
                        if (event.isSingleCustomer()) { 
                            if (type == PERCENT) {
                                // A customer is kept when its ID modulo 100 is at most the
                                // percentage. With 25, ID 1220 (20) is kept and ID 1237 (37) is
                                // skipped, so 26 of every 100 consecutive IDs qualify.
                                if ((customer.getID() % 100) > custPercent) {
                                    break quit;
                                }        
                            } else if (type == RANGE) {
                                // Positions are counted across batches through total_cust_count.
                                // With 10:20, positions 1 to 9 are skipped, 10 to 20 get
                                // instances, and position 21 leaves the while loop. Later batches
                                // are still fetched but stop at their first customer.
                                if ((total_cust_count + 1) >= custCountFrom) {
                                    if ((total_cust_count + 1) > custCountTo)
                                        break; // break out of the while loop
                                } else {
                                    break quit;
                                }
                            }
                        }
                            
                        Debug.TE.println(scriptName+"Creating event instance:"+(custIndex+1) +" customerID="+customer.getID());
                    
                        // Only single-customer events record the customer on the instance and move
                        // last_cust_id.
                        EventQueueRow eventQueue = event.createEventInstance();
                        if (event.isSingleCustomer()) {
                            eventQueue.setCustomerID(customer.getID());
                            last_cust_id = customer.getID();
                        }
                
                        // 100 days is 8640000000 ms, which does not fit in an int; the L suffixes
                        // keep the arithmetic in long.
                        long future100Days = CRMTime.getCurrentMillis()+100L*24*60*60*1000L;
                        
                        //Set expiration date 100 days from curent date
                        eventQueue.setExpirationDate(new java.util.Date(future100Days));
                    
                        eventQueue.update(tm);
                    
                        // Each instance gets every configured parameter value, matched to the
                        // event's parameters by name in any case; an unknown name fails the load.
                        for (int i=1; i<=noOfParam; i++) {
                            Debug.TE.println(scriptName+"Creating EventQueueDetailRow: "+i);
                            String paramName = getValue("event_detail"+qIndex+".param"+i+".name");
                            String value = getValue("event_detail"+qIndex+".param"+i+".value");
                            int paramIndex;
                          
                            for (paramIndex=0; paramIndex<eventDetailRows.size(); paramIndex++) {
                                if (((EventDetailRow)eventDetailRows.elementAt(paramIndex)).getName().equalsIgnoreCase(paramName))
                                    break;
                            }
                  
                            if (paramIndex == eventDetailRows.size()) {
                                throw new FailureException("parameter " + paramName + "not found");
                            }
                    
                            EventQueueDetailRow eventQueueDetail = eventQueue.createParameterValue((EventDetailRow)eventDetailRows.elementAt(paramIndex),value);
                            eventQueueDetail.update(tm);
                        }
                        // A non-single-customer event gets one instance per pass of the while
                        // loop, and that pass happens once for each non-empty batch.
                        if (!event.isSingleCustomer()) {
                            Debug.TE.println(scriptName+"Created event queue items for non-single customer event");
                            break;
                        }
                    } // quit:
                    // Customers skipped by the selection also move last_cust_id, so the next chunk
                    // starts after the last customer read, not the last one queued.
                    if (event.isSingleCustomer())
                        last_cust_id = customer.getID();
                    custIndex++;
                    total_cust_count++;
                } // while loop for event queue rows    
            } // for loop for customer batch    
        } 

        // This lands in the manager from the last batch, so the earlier batches are already
        // committed whether or not this commit succeeds.
        updateProgressCode(tm, testRow.getProgressCode() + 1);
        
        try {
            return tm.commit();
        } finally {
            tm.close();
        }
    } //End of createEventQueue

    /**
     * Always reports success; any failure has already been returned by loadData.
     */
    public TestResult checkResult() {
        return TestResult.Success;
    }

    /**
     * Logs only when DEBUG is set.
     */
    private void debug(String s) {
        if (DEBUG)
           Debug.TE.println(s);
    }

    /**
     * Thrown by the step methods for bad script values or missing rows, and caught only in
     * TestFilterCampaign, where its message becomes the progress text. As an inner class it is
     * created within an instance of the test.
     */
    class FailureException extends Exception {
        private Exception e;

        public FailureException() {}
        
        public FailureException(String st) {
            super(st);
        }
    }
}
