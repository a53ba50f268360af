/*
 * Loads a filter campaign fixture into the CRM database from script variables, then optionally
 * waits for the server to act on it. TestFilterCampaign runs six loader steps in order: event,
 * campaign, messages, links, interactions and event queue. A step that does its work opens a
 * TransactionManager in the shared tm field, writes rows, raises the test row's progress code and
 * commits, so a resumed run starts at the recorded step. Campaign, conversation and segment model
 * rows cached by one step are reloaded by name in later steps when empty. A FailureException
 * closes tm, records its message and fails the test; otherwise, with ValidateTQ set, the test
 * polls the instance queue for the new interactions.
 */
package com.soltedex.connect.server.test.testcase;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Numbers;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Errors;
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
import com.soltedex.connect.common.db.SegmentModelRow;
import com.soltedex.connect.common.db.SegmentModelTable;
import com.soltedex.connect.common.db.SegmentRow;
import com.soltedex.connect.common.db.SenderRow;
import com.soltedex.connect.common.db.SenderTable;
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
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Extends CRMTest, which supplies getValue, user, testRow, scriptFileName, updateProgress and
 * updateProgressCode; none of these is declared in this class.
 */
public class TestLoadFilterCampaign extends CRMTest {
    
    /**
     * Gates the debug helper; it starts true and nothing here changes it, so debug output is
     * always printed.
     */
    private boolean DEBUG=true;
    
    public TestLoadFilterCampaign() {
        super("TestLoadFilterCampaign");
    }     

    /**
     * Prefix put in front of each message body URL; createMessages reads it from
     * campaign.urlPrefix for every message.
     */
    private String  url=null;
    /**
     * Numeric campaign type chosen in createCampaign (standard 1, periodic 2, event 3, curriculum
     * 4). It stays 0 when that step returns early or a resumed run skips it, and the type checks
     * in createInteraction then match none of those cases.
     */
    private int     campaignTypeCode;
    private String    campaignName;
    /**
     * conversationName and segModelName are set in createCampaign; createInteraction reads them
     * again from the script when they are still null.
     */
    private String  conversationName;
    private String  segModelName;
    /**
     * Log prefix made of scriptFileName plus ": ", built by readVariables before the first debug
     * line that uses it.
     */
    private String  scriptName;
    
    /**
     * Entry point for loading; the work and the result both come from TestFilterCampaign.
     */
    public TestResult loadData()  {
        debug(" loadData()");
        return TestFilterCampaign();        
    }    
    
    /**
     * Shared between the steps and the failure handler in TestFilterCampaign; each step overwrites
     * it with the manager it opens and closes that manager itself on a normal exit.
     */
    TransactionManager tm=null;
    /**
     * Static, so once a script sets ValidateTQ to 1 the flag stays true for later instances of
     * this class in the same JVM; nothing here sets it back to false.
     */
    private static boolean validate_tq = false;
    /**
     * Static list of the interactions made by the last createInteraction run that reached its
     * loop; TestFilterCampaign and pollInstanceQueue read it once loading is done.
     */
    private static VArray interactions = null;
    /**
     * Runs the loader steps from the recorded progress code, then runs the optional validation
     * waits.
     */
    private TestResult TestFilterCampaign() {
        
        try {
            // readVariables must run first because every log line below uses scriptName.
            readVariables();
            debug(scriptName+ " TestFilterCampaign()");
            // Blocks before any database work while the load balancer reports a quiet period.
            checkForQuietPeriod();
            // The cases fall through, so a progress code of N runs step N and every later step.
            // For example, code 2 resumes at createMessages and continues through
            // createEventQueue, while codes outside 0–5 run no step. Each while loop repeats its
            // step until the step returns true, either from its commit or from an early return. A
            // step whose commit keeps returning false is retried with no limit.
            switch (testRow.getProgressCode()) {
                case 0:   while (!createEvent()) {}
                case 1:   while (!createCampaign()) {}
                case 2:   while (!createMessages()) {}
                case 3:   while (!setLinks()) {}
                case 4:   while (!createInteraction()) {}
                case 5:   while (!createEventQueue()) {}
            }
        } catch (FailureException e) {
            // tm is null when the failing step threw before taking its manager: the previous
            // step's manager is closed already and must not be given back twice.
            if (tm != null)
                tm.close();
            // The exception message becomes the visible progress text for the failed run.
            updateProgress(e.getMessage());
            Errors.println(e);
            return TestResult.Failure;
        }
        
        // Validation only runs when ValidateTQ was set and the last createInteraction run created
        // at least one interaction.
        if(validate_tq && interactions != null && interactions.size() > 0 )
        {
            updateProgress("Validating TQ");
            Debug.TE.println("sleeping for a minute for prep to be done");
            // Fixed wait of 60,000 ms before polling starts.
            Util.sleepMs(60000);
            // Returns only once every interaction has at least one instance row.
            pollInstanceQueue();
            updateProgress("Validating TQ: Instances created");
            
            VArray followups = new VArray();
            VArray non_followups = new VArray();
            
            // Sorts the created interactions by type; 3 is the code createInteraction gives to
            // follow up interactions.
            for(int i = 0; i < interactions.size(); i++)
            {
                InteractionRow interaction = (InteractionRow)interactions.elementAt(i);
                if(interaction.getType() == 3)
                    followups.addElement(interaction);
                else
                    non_followups.addElement(interaction);
            }
            // When any follow-ups exist, one extra fixed wait of 300,000 ms (five minutes) follows
            // before validation is marked finished.
            if(followups.size() != 0)
            {
                Debug.TE.println("sleeping while profiler updates click history table");
                updateProgress("Validating TQ: Sleeping for profiler");
                Util.sleepMs(300000);
            }
            updateProgress("Validating TQ finished.");
        }
        return TestResult.Success;
    }

    /**
     * The superclass receives the script arguments first; campaignName is read here so that later
     * steps can look the campaign up even when a resumed run skips createCampaign.
     */
    public void setVariables(Hashtable vArgs) {
        super.setVariables(vArgs);
        campaignName = getValue("campaign.name");        
    }

    /**
     * Loops on the static TestLoadBalancer.isQuietPeriodON flag, checking it again every 300,000
     * ms, with no timeout.
     */
    private void checkForQuietPeriod()
    {
        debug(scriptName+ " checkForQuietPeriod()");
        while(TestLoadBalancer.isQuietPeriodON)
        {
            Debug.TE.println(scriptFileName + ": Waiting for quiet period to finish");
            updateProgress("Waiting for quiet period to finish");
            Util.sleepMs(300000);
        }
    }
    /**
     * Waits, checking every 10,000 ms with no timeout, until every instance row of every given
     * interaction has status EXECUTED. The inner break stops at the first unexecuted instance and
     * the outer break skips the remaining interactions, so one pending instance is enough to sleep
     * and retry. An interaction with no instance rows counts as done.
     */
    private void pollForNonFollowupInstanceExec(VArray interactions)
    {
        debug(scriptName+ " pollForNonFollowupInstanceExec()");
        Debug.TE.println("Waiting for non-followup instances to be executed...");
        while(true)
        {
            boolean alldone = true;
            for(int i = 0; i < interactions.size(); i++)
            {
                InteractionRow interaction = (InteractionRow)interactions.elementAt(i);

                VArray instances = InstanceQueueTable.getInstance().getAll(interaction);
                for(int j = 0; j < instances.size(); j++)
                {
                    InstanceQueueRow instance = (InstanceQueueRow)instances.elementAt(j);
                    if(instance.getStatus() != InstanceQueueRow.EXECUTED)
                    {
                        alldone = false;
                        break;
                    }
                }
                if(!alldone)
                    break;
            }
            if(alldone)
            {
                Debug.TE.println("All instances of all non-followup interactions in the campaign are executed.");
                break;
            }
            Util.sleepMs(10000);
        }
    }
    /**
     * Waits until each interaction in the static interactions list has at least one instance row,
     * checking every 10,000 ms with no timeout; an empty list ends the wait on the first pass.
     */
    private void pollInstanceQueue()
    {
        debug(scriptName+ " pollInstanceQueue()");
        Debug.TE.println("Waiting for instances to be created...");
        while(true)
        {
            boolean alldone = true;
            for(int i = 0; i < interactions.size(); i++)
            {
                InteractionRow interaction = (InteractionRow)interactions.elementAt(i);

                VArray instances = InstanceQueueTable.getInstance().getAll(interaction);
                if( instances.size() == 0 )
                {
                    alldone = false;
                    break;
                }
            }
            if(alldone)
            {
                Debug.TE.println("Instances created for interactions");
                break;
            }
            else
                Util.sleepMs(10000);
        }
    }
    
    /**
     * Builds the log prefix; for example, a scriptFileName of load1.txt gives "load1.txt: ".
     */
    private void readVariables() throws FailureException {
        scriptName=scriptFileName+ ": ";
    }
    
    /**
     * Step 0 creates the event named by event.name, with its single-customer and external XML
     * flags and its typed parameters. An event.name of "null" skips creation but still advances
     * the progress code and commits. An existing event is left unchanged, and the step returns
     * true without advancing the code.
     */
    private boolean createEvent() throws FailureException {
        String eventName = getValue("event.name");
        // The manager is opened before the name check, so the final commit and close always have
        // one, including when no event is created.
        tm=Database.getDB().getTransactionManager();
        if (!eventName.equals("null")) {
            updateProgress("Create Event");
            Debug.TE.println(scriptName + " createEvent()");
            
            // Looks the event up by name for the current user, while later steps look events up by
            // company ID.
            EventRow check_event=(EventRow) EventTable.getInstance().getRowByName(eventName, user);
            if(check_event != null) {
                Debug.TE.println(scriptName + "Event Already exists");
                tm.close();
                return true;
            }
            EventRow event = (EventRow) EventTable.getInstance().createRow(user);
            event.setName(eventName);
            String singleCustInd = getValue("event.single_customer_ind");
            // Matching ignores case; any value other than yes or no, including a missing one,
            // fails the step.
            if (singleCustInd.equalsIgnoreCase("yes"))
                event.setSingleCustomer(true);
            else if (singleCustInd.equalsIgnoreCase("no"))
                event.setSingleCustomer(false);
            else
                throw new FailureException("Invalid single_customer_ind for event");
            // The row is written once the required flag is set and again after the optional XML
            // flag, both through the same manager.
            event.update(tm);
            // Optional: "null" leaves the external XML flag unset, and any other value must be yes
            // or no.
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
            // Required count: a missing or non-numeric value parses to -1 and fails, while 0
            // creates an event with no parameters.
            int noOfParam = Numbers.getInt(getValue("event.numberofEventParams"), -1);
            if (noOfParam == -1)
                throw new FailureException("Invalid numberofEventParams for event");
            // Parameters are numbered from 1, so a count of 3 reads event.param1 through
            // event.param3.
            for (int i=1; i<noOfParam+1; i++) {
                String paramName = getValue("event.param"+i+".name");
                String paramType = getValue("event.param"+i+".type");
                String isForward = getValue("event.param"+i+".forward");
                if (paramName.equals("null"))
                    throw new FailureException("No parameter name for event");
                EventDetailRow eventDetailRow = event.createParameter();
                eventDetailRow.setName(paramName);
                // Only an explicit yes sets forwarding; any other value leaves the new parameter's
                // default.
                if (isForward.equalsIgnoreCase("yes"))
                    eventDetailRow.setForwarded(true);
                // Maps the script's type word to a java.sql.Types code: string to VARCHAR, date to
                // TIMESTAMP, number to DECIMAL and char to CHAR; any other word fails the step.
                int typeCode = 0;
                if (paramType.equalsIgnoreCase("string"))
                    typeCode = java.sql.Types.VARCHAR;
                else if (paramType.equalsIgnoreCase("date")) 
                    typeCode = java.sql.Types.TIMESTAMP;
                else if (paramType.equalsIgnoreCase("number"))
                    typeCode = java.sql.Types.DECIMAL;
                else if (paramType.equalsIgnoreCase("char"))
                    typeCode = java.sql.Types.CHAR;
                else 
                    throw new FailureException("Incorrect data type for event parameter");
                eventDetailRow.setDataType(typeCode);
                eventDetailRow.update(tm);
            }    
        }    
        // The progress bump is written through the same manager as the event rows, so the commit
        // below covers both.
        updateProgressCode(tm, testRow.getProgressCode()+1);
        try {
            // The commit result drives the retry loop in TestFilterCampaign; the finally block
            // closes the manager whether the commit returns or throws.
            return tm.commit();
        } finally {
            tm.close();
        }
    }

    /**
     * Rows cached for later steps; each later step reloads a row by name only when its field is
     * null.
     */
    private CampaignRow campaign=null;
    private ConversationRow conversation=null;
    private SegmentModelRow segmentModel = null;

    /**
     * Customer selection modes for createEventQueue: PERCENT keeps customers by ID modulo 100,
     * RANGE by their position in the customer walk, and EMAIL by the listed addresses.
     */
    public static final int PERCENT  = 0;
    public static final int RANGE    = 1;
    public static final int EMAIL    = 2;
    
    /**
     * Step 1 creates the campaign from the campaign.* variables and links its conversation,
     * seed-list groups, segmentation model, demo groups and audience, plus the event or curriculum
     * settings for those types. A missing name or type returns true with nothing written and the
     * progress code unchanged. An existing campaign with that name is cached and reused as it is.
     */
    private boolean createCampaign() throws FailureException {
        tm = null;
        debug(scriptName + " createCampaign()" );
        updateProgress("Create Campaign" );
        String campaignType;
        
        campaignName = getValue("campaign.name");
        campaignType = getValue("campaign.type");
        if (campaignName == null || campaignName.equals("null")) {
            Debug.TE.println(scriptName + " campaign.name equals null.  This may not be a problem");
            return true;
        }
        if (campaignType == null || campaignType.equals("null"))   {
            Debug.TE.println(scriptName + " campaign.Type equals null");
            return true;
        }    
        debug(scriptName + " campaign.type = "+campaignType);
        // Only standard is compared with case; the other three type words ignore case.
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

        // ValidateTQ must parse to exactly 1 to turn validation on; other values leave the static
        // flag as it was.
        String tq_validation = getValue("ValidateTQ");
        if(Numbers.getInt(tq_validation, 0) == 1)
           validate_tq = true;
  
        getValue("campaign.status");
        String seedlist = getValue("campaign.seedlist");
        
        // Opened only after the name and type checks, so the early returns above have no manager
        // to close.
        tm=Database.getDB().getTransactionManager();
        
        // The conversation must already exist, and this check runs before the existing-campaign
        // shortcut, so even a rerun needs it.
        conversation=(ConversationRow) ConversationTable.getInstance().getRowByName(conversationName, 
                                                                            user.getCompanyID());
        if (conversation == null) 
            throw new FailureException(conversationName+": conversation not loaded");
        
        campaign=(CampaignRow) CampaignTable.getInstance().getRowByName(campaignName, user.getCompanyID());        
                
        // A rerun with an existing campaign keeps that row in the field and returns true without
        // advancing the progress code, so the switch falls through to the next step.
        if (campaign != null) {
            Debug.TE.println(scriptName + "Campaign already exists.. Loading CampaignRow");
            tm.close();
            return true;
        }
        
        Debug.TE.println(scriptName + "Create TestFilter Campaign");
        campaign = (CampaignRow) CampaignTable.getInstance().createRow(user);  
        campaign.setName(campaignName);
        campaign.setConversation(conversation);
        campaign.setType(campaignTypeCode);
        
        // The value is minutes from now; for example, 30 gives 30*60*1000 = 1,800,000 ms ahead.
        // The long variable keeps the product in long arithmetic, and 0 or a missing value sets no
        // expiration.
        long expireCampaignAfter=Numbers.getInt(getValue("campaign.expirationDate"), 0);
        if (expireCampaignAfter != 0) {
            long milliSecs = CRMTime.getCurrentMillis() + (expireCampaignAfter*60*1000);
            campaign.setExpirationDate(new Date(milliSecs));
        }
        // Takes a comma-separated list of group names. The seed-list flag is written before the
        // group detail rows, and a name with no group is logged and skipped rather than failing
        // the step.
        if (!seedlist.equals("null")) {
            campaign.setSeedListChosen(true);
            campaign.update(tm);
    
            CampaignGroupDetailTable campaignGroupTable = CampaignGroupDetailTable.getInstance();
            GroupTable groupTable = GroupTable.getInstance();
            StringTokenizer st = new StringTokenizer(seedlist, ",");
            while (st.hasMoreTokens()) {
                String seedlistName=st.nextToken().trim();
                GroupRow group = (GroupRow)groupTable.getRowByName(seedlistName,user);
                if (group == null) {
                      Debug.TE.println(scriptName + "Group: " + seedlistName + " not found.");
                      continue;
                }
                CampaignGroupDetailRow campGroup = campaignGroupTable.createRow(group.getID(),
                                                                                campaign,
                                                                                user);  
                campGroup.update(tm);
                Debug.TE.println(scriptName + "Group: " + seedlistName + " added to campaign definition.");
            }
        }    

        Debug.TE.println(scriptName + "segmentModel: " + segModelName);
        // NONE, in any case, stores segment model ID 1 without a lookup; any other name must exist
        // as a segmentation model of the company.
        if (segModelName.equalsIgnoreCase("NONE"))
            campaign.setSegmentModelID(1);
        else {
            segmentModel=(SegmentModelRow) SegmentModelTable.getInstance().getRowByName(segModelName, 
                                                                                         user.getCompanyID());
            if (segmentModel == null) 
                throw new FailureException(segModelName+": SegmentModel not loaded");
            campaign.setSegmentModel( segmentModel );
        }
        campaign.update(tm);

        // Demo groups are attribute rows named in a comma list; unknown names are skipped without
        // a message.
        String demoGroups = getValue("campaign.demoGroups");
        if(!demoGroups.equals("null"))
        {
            Debug.TE.println(scriptName + "Add demo group[s] to campaign");
            StringTokenizer st = new StringTokenizer(demoGroups, ",");
            while (st.hasMoreTokens()) {
                String demoName=st.nextToken().trim();
                AttributeRow demoGroup = (AttributeRow) AttributeTable.getInstance().getRowByName(demoName,
                                                                            user.getCompanyID());
                if(demoGroup != null)
                {                                                            
                    campaign.addDemoGroup(demoGroup).update(tm);
                    Debug.TE.println(scriptName + "added " + demoName);
                }
            }
        }        
        String audienceName = getValue("campaign.audience");
        Debug.TE.println(scriptName + "audience: " + audienceName);
        TargetingQueryRow audience=null;

        // ALL, in any case, stores targeting query ID 1; any other audience must exist as a named
        // targeting query.
        if (audienceName.equalsIgnoreCase("ALL"))  
           campaign.setTargetingQueryID(1L);
        else {
            audience=(TargetingQueryRow) TargetingQueryTable.getInstance().getRowByName(audienceName, 
                                                                            user.getCompanyID());
            if (audience == null) 
                throw new FailureException(audienceName+": audience not loaded");
            campaign.setTargetingQuery( audience );
        }

        // Event campaigns (code 3) need the event named by campaign.event, looked up by company
        // ID.
        if (campaignTypeCode == 3)   {
            EventRow event=(EventRow) EventTable.getInstance().getRowByName(getValue("campaign.event"), 
                                                                            user.getCompanyID());
            if (event == null) 
                throw new FailureException("Event not found for campaign");
            campaign.setEvent(event);
        }    
        
        // Curriculum campaigns (code 4) need both settings. The interval is divided by 1440.0
        // before it is stored, so 720 becomes 0.5f and 2880 becomes 2.0f.
        if (campaignTypeCode == 4) {
            String curriculumInterval = getValue("campaign.curriculumInterval");
            String numOfCurriculumMessages = getValue("campaign.numOfCurriculumMessages");
            int interval=Numbers.getInt(curriculumInterval, -1);
            int noOfMessages=Numbers.getInt(numOfCurriculumMessages, -1);
            if (interval == -1)
                throw new FailureException("curriculumInterval not specified.");
            if (noOfMessages == -1)
                throw new FailureException("numOfCurriculumMessages not specified.");    
            campaign.setMessageInterval((float)(interval/1440.0));
            campaign.setTotalMessages(noOfMessages);
        }
        
        // The final campaign write and the progress bump share one manager, so one commit covers
        // both, as in createEvent.
        campaign.update(tm);
        updateProgressCode(tm,testRow.getProgressCode()+1);
        try {
            return tm.commit();
        } finally {
            tm.close();
        }  
    }

    /**
     * Step 2 creates campaign.numberOfMessages messages on the campaign. Each gets a sender
     * (created when unknown), a subject, optional XSL, archive and dynamic settings with their
     * parameters, and one body per email client. After a successful commit, every new message is
     * parsed with MessageHandler. A count of 0 returns true without committing or advancing the
     * progress code.
     */
    private boolean createMessages() throws FailureException {
        tm = null;
        debug(scriptName + " createMessage()" );
        // Collects the new message IDs so that they can be parsed after the commit has written the
        // rows.
        VArray messageIDs = new VArray();
        Debug.TE.println(scriptName + "Create Messages");
        updateProgress("Create Messages");
        int numberOfMessages = Numbers.getInt(getValue("campaign.numberOfMessages"), 0);
        Debug.TE.println(scriptName + "number of messages: " + numberOfMessages);
        
        if (numberOfMessages == 0)  
            return true;
        // A resumed run that skipped createCampaign reloads the campaign by name.
        if (campaign == null) {
            campaign = (CampaignRow) CampaignTable.getInstance().getRowByName(campaignName, user.getCompanyID());
            if (campaign == null)
                throw new FailureException ("Campaign row not found!");
        }    
        tm=Database.getDB().getTransactionManager();

        for (int i=1; i<numberOfMessages+1; i++) {
            String messageName = getValue("message"+i+".name");
            String subject = getValue("message"+i+".subject_line");
            String sender = getValue("message"+i+".sender");
            // Defaults to one body when the count is missing or not a number.
            int numberOfBodies=Numbers.getInt(getValue("message"+i+".NumberOfBodies"), 1);
            Debug.TE.println(scriptName + " # of bodies for message#"+i+": "+ numberOfBodies);
            
            MessageRow message=campaign.createMessage();
            messageIDs.addElement(new Long(message.getID()));
            message.setName(messageName);
            // Senders are found by name for the current user and are created through this manager
            // when absent.
            SenderRow senderRow = (SenderRow)SenderTable.getInstance().getRowByName(sender, user);
            if(senderRow == null)
            {
                Debug.TE.println(scriptName + "Adding Sender: " + sender);
                senderRow = (SenderRow)SenderTable.getInstance().createRow(user);
                senderRow.setName(sender);
                senderRow.update(tm);
            }
            message.setSender(senderRow);
            message.setSubject(subject) ;
            message.update(tm);

            String isXSL = getValue("message"+i+".isXSL");
            // XSL parameters are optional: a missing numberOfParam parses to -1 and adds none.
            if (isXSL.equalsIgnoreCase("yes")) {
                message.setXslContent(true);
                message.update(tm);
                int numberOfParam=Numbers.getInt(getValue("message"+i+".numberOfParam"), -1);
                if (numberOfParam != -1) {
                    for (int j=1; j<=numberOfParam; j++) {
                        MessageParameterRow mParam=message.createParameter();
                        String attribName=getValue("message"+i+".param"+j+".attribute");
                        String prefName=getValue("message"+i+".param"+j+".preference");
                        String paramName=getValue("message"+i+".param"+j+".name");
                        if (paramName.equals("null")) 
                            throw new FailureException("Param Name missing in message: "+ messageName);    
                        // Each parameter is bound to an attribute if one is named, else to a
                        // preference, else to an explicit table and column. The first option that
                        // is not "null" wins, and the row it names must exist.
                        if (!attribName.equals("null")) {
                            AttributeRow attribRow=(AttributeRow) AttributeTable.getInstance().getRowByName(attribName, user.getCompanyID());
                            if (attribRow == null)
                                throw new FailureException ("Attribute not found : "+ attribName);
                            mParam.setAttribute(attribRow);    
                        } else if (!prefName.equals("null")) {
                            PreferenceRow prefRow=(PreferenceRow) PreferenceTable.getInstance().getRowByName(prefName, user.getCompanyID());
                            if (prefRow == null)
                                throw new FailureException ("Preference not found : "+ prefName);
                            mParam.setPreference(prefRow);
                        } else {     
                            String tableName = getValue("message"+i+".param"+j+".TableName");
                            String columnName = getValue("message"+i+".param"+j+".ColumnName");
                            String interestName = getValue("message"+i+".param"+j+".interest");
                            if (tableName.equals("null") || columnName.equals("null"))
                                throw new FailureException ("Message param's definition incomplete: "+paramName); 
                            mParam.setTableName(tableName);
                            mParam.setColumnName(columnName);
                            // An interest ties the parameter to one row of that table through the
                            // INTEREST_ID column and the interest's ID.
                            if (!interestName.equals("null")) {
                                InterestRow interestRow=(InterestRow) InterestTable.getInstance().getRowByName(interestName, user.getCompanyID());
                                if (interestRow == null)
                                    throw new FailureException("Invalid interest in message param");
                                mParam.setIDColumnName("INTEREST_ID");    
                                mParam.setIDColumnValue(interestRow.getID());    
                            }    
                        }
                        // Every parameter gets the same order value of 10.
                        mParam.setOrder(10);    
                        mParam.setVariableName(paramName);    
                        mParam.update(tm);    
                    }    
                }    
            }
            // Only an explicit yes, in any case, marks the message as archived.
            String isArchive = getValue("message"+i+".isArchive");
            if (isArchive.equalsIgnoreCase("yes")) {
                message.setArchive(true);
                message.update(tm);
            }  
            String isDynamic = getValue("message"+i+".isDynamic");
            // Dynamic messages require numberOfParam; they read the same message{i}.param{j} keys
            // as the XSL block and resolve each parameter the same way.
            if (isDynamic.equalsIgnoreCase("yes")) {
                message.setDynamic(true);
                message.update(tm);
                int numberOfParam=Numbers.getInt(getValue("message"+i+".numberOfParam"), -1);
                if (numberOfParam == -1)
                    throw new FailureException("Invalid numberOfParam for message: "+messageName);
                for (int j=1; j<=numberOfParam; j++) {
                    MessageParameterRow mParam=message.createParameter();
                    String attribName=getValue("message"+i+".param"+j+".attribute");
                    String prefName=getValue("message"+i+".param"+j+".preference");
                    String paramName=getValue("message"+i+".param"+j+".name");
                    if (paramName.equals("null")) 
                        throw new FailureException("Param Name missing in message: "+ messageName);    
                    if (!attribName.equals("null")) {
                        AttributeRow attribRow=(AttributeRow) AttributeTable.getInstance().getRowByName(attribName, user.getCompanyID());
                        if (attribRow == null)
                            throw new FailureException ("Attribute not found : "+ attribName);
                        mParam.setAttribute(attribRow);    
                    } else if (!prefName.equals("null")) {
                        PreferenceRow prefRow=(PreferenceRow) PreferenceTable.getInstance().getRowByName(prefName, user.getCompanyID());
                        if (prefRow == null)
                            throw new FailureException ("Preference not found : "+ prefName);
                        mParam.setPreference(prefRow);
                    } else {     
                        String tableName = getValue("message"+i+".param"+j+".TableName");
                        String columnName = getValue("message"+i+".param"+j+".ColumnName");
                        String interestName = getValue("message"+i+".param"+j+".interest");
                        if (tableName.equals("null") || columnName.equals("null"))
                            throw new FailureException ("Message param's definition incomplete: "+paramName); 
                        mParam.setTableName(tableName);
                        mParam.setColumnName(columnName);
                        if (!interestName.equals("null")) {
                            InterestRow interestRow=(InterestRow) InterestTable.getInstance().getRowByName(interestName, user.getCompanyID());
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

            // Read again for every message; each body URL is this prefix followed by the body's
            // own url value.
            url = getValue("campaign.urlPrefix");
            
            for (int j=1; j<=numberOfBodies; j++) {
                String contentUrl = url+getValue("message"+i+".body"+j+".url");
                String emailClient = getValue("message"+i+".body"+j+".emailClient");
        
                EmailClientRow emailCliRow = null;
                long id = 0;
                // Three client names map to fixed IDs 1, 2 and 3, fetched by ID. Any other name is
                // looked up in EmailClientTable by name, and an unknown client fails the step.
                if( emailClient.equalsIgnoreCase("default text") ) {
                    id = 1L;
                }
                else if( emailClient.equalsIgnoreCase("default html") ) {
                    id = 2L;
                }
                else if( emailClient.equalsIgnoreCase("aol") ) {
                    id = 3L;
                }
                debug("message" + i + ".body" + j + ".emailClient=" + emailClient);
                if (id > 0) {
                    emailCliRow = (EmailClientRow) EmailClientTable.getInstance().getRow(id);
                } else {
                    emailCliRow=(EmailClientRow) EmailClientTable.getInstance().getRowByName(emailClient);
                }
                
                if (emailCliRow == null) 
                    throw new FailureException("Invalid EmailClient: "+emailClient);
                if (contentUrl.equals("null")) 
                    throw new FailureException("url not specified for "+emailClient);    
                // The body is created for the resolved client's ID, which also covers clients
                // found by name.
                MessageBodyRow body=message.createBody(emailCliRow.getID());
                body.setContentURL(contentUrl);
                body.update(tm);
            }
        }
        updateProgressCode(tm,testRow.getProgressCode()+1);
        // Parsing happens only after a successful commit; a false commit is returned as is, so the
        // caller repeats the whole step.
        boolean commitStatus = false;
        try {
            commitStatus = tm.commit();
            if(commitStatus)
            {
                int i = 0;
                while(i < messageIDs.size())
                {
                    MessageHandler handler = new MessageHandler(((Long)messageIDs.elementAt(i)).longValue());
                    try
                    {
                        handler.parseItems();
                        i++;
                    }
                    catch (MalformedURLException e)
                    {
                        // MalformedURLException and UnsupportedEncodingException are subclasses of
                        // IOException, so their handlers must come first to compile. All three
                        // handlers log, step the progress code down from testRow's value, commit
                        // and rethrow as a RuntimeException. The FailureException handler in
                        // TestFilterCampaign does not catch that RuntimeException.
                        Errors.println(e);
                        updateProgressCode(tm, testRow.getProgressCode()-1);
                        commitStatus = tm.commit();
                        throw new RuntimeException(e.toString());
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        Errors.println(e);
                        updateProgressCode(tm, testRow.getProgressCode()-1);
                        commitStatus = tm.commit();
                        throw new RuntimeException(e.toString());
                    }
                    catch (IOException e)
                    {
                        Errors.println(e);
                        updateProgressCode(tm, testRow.getProgressCode()-1);
                        commitStatus = tm.commit();
                        throw new RuntimeException(e.toString());
                    }
                }
            }
            return commitStatus;
        } finally {
            tm.close();
        }
    }
    
    /**
     * Step 4 creates campaign.numberOfInteractions interactions on the campaign. For each one it
     * reads type, status, priority, timing, segment, periodicity, message, follow-up settings and
     * stage list, then writes the interaction and, for staged event campaigns, its staging events.
     * Conversation, campaign and segment counts are refreshed through TQCounts and logged. The new
     * rows go into the static interactions list that validation reads.
     */
    private boolean createInteraction() throws FailureException {
        tm = null;
        Debug.TE.println(scriptName + "createInteractions()");
        updateProgress("Create Interactions");
        String numberOfInteractions = getValue("campaign.numberOfInteractions");
        // The count must be present; a value that is present but not a number parses to 0 and
        // creates nothing.
        if (numberOfInteractions.equals("null"))  
            throw new FailureException(scriptName + "numberOfInteractions not specified");
        int interactionCount=Numbers.getInt(numberOfInteractions, 0);
        Debug.TE.println(scriptName + "number of interactions: " + numberOfInteractions );
        
        // Returns before the static interactions list is replaced, so the list keeps whatever an
        // earlier run left in it.
        if (interactionCount == 0)  { 
            Debug.TE.println(scriptName + " no Interactions created");
            return true;
        }
        // Reloads the campaign and conversation by name when a resumed run skipped the steps that
        // cache them.
        if ( campaign == null ) {
            if (campaignName == null)  
                campaignName = getValue("camapign.name");
            campaign=(CampaignRow) CampaignTable.getInstance().getRowByName(campaignName, user.getCompanyID());
            if (campaign == null)  
                throw new FailureException("Campaign row not found!");
        }
        if (conversation == null) {
            if (conversationName == null)  
                conversationName = getValue("campaign.conversation");
            conversation=(ConversationRow) ConversationTable.getInstance().getRowByName(conversationName, 
                                                                                        user.getCompanyID());
            if (conversation == null)  
                throw new FailureException("Conversation row not found!");
        }
        
        tm=Database.getDB().getTransactionManager();    
        // This local hides the inherited user for the rest of the method, so every later lookup
        // and row here uses the runtime's current user.
        UserRow user=CRMRuntime.getInstance().getUser();
        
        // Conversation and campaign counts are refreshed once before the loop, and the counter is
        // closed after it; segment counts are refreshed for each interaction below.
        TQCounts tqCounter = new TQCounts(conversation.getID(), campaign.getID(), user);
        tqCounter.updateConversationCount();
        tqCounter.updateCampaignCount();
        long conversation_count = tqCounter.getConversationCount();
        long campaign_count = tqCounter.getCampaignCount();
        Debug.TE.println(scriptName + "# of customers in conversation="+conversation_count);
        Debug.TE.println(scriptName + "# of customers in campaign="+campaign_count);
        // Resolved again here because segmentModel is null on a resumed run, and the loop needs it
        // to find segments by name.
        if ( segModelName == null )
            segModelName = getValue("campaign.segmentationModel");
        if ( ! segModelName.equalsIgnoreCase("NONE") ) {
            segmentModel=(SegmentModelRow) SegmentModelTable.getInstance().getRowByName(segModelName, 
                                                                             user.getCompanyID());
            if (segmentModel == null) 
                throw new FailureException("SegmentModel row not found");
        }
        
        interactions = new VArray();
        for (int i=1; i<interactionCount+1; i++) {
            String interactionType = getValue("interaction"+i+".type");
            String status = getValue("interaction"+i+".status");
            String messageName = getValue("interaction"+i+".message");
            String segmentName = getValue("interaction"+i+".segment");
            String expireAfter = getValue("interaction"+i+".expireAfter");
            String priority = getValue("interaction"+i+".priority");
            int interactionTypeCode = 0;
            int priorityCode = 0;
            int statusCode = 0;
            // Priority, status and type words are compared with case. Each maps to a code: normal
            // 1, high 2; create 4, launch 1, launched 3, expired 5, disabled 6; trial 1, main 2,
            // follow up 3. Any other word fails the step.
            if ( priority.equals("normal") )
                priorityCode = 1;
            else if ( priority.equals("high") )
                priorityCode = 2;
            else
                throw new FailureException("Invalid priority type: "+ priority);
            
            if ( status.equals("create") )
                statusCode= 4;
            else if ( status.equals("launch") )
                statusCode = 1;
            else if ( status.equals("launched") )
                statusCode = 3;
            else if ( status.equals("expired") )
                statusCode = 5;
            else if ( status.equals("disabled") )
                statusCode = 6;
            else
                throw new FailureException("Invalid Status: "+ status);
            
            if ( interactionType.equals("trial") )
                interactionTypeCode=1;
            else if ( interactionType.equals("main") )
                interactionTypeCode = 2;
            else if ( interactionType.equals("follow up") )
                interactionTypeCode = 3;
            else
                throw new FailureException("Invaliad interactionType: "+ interactionType);
            // The interaction joins the validation list as soon as it is created, before its
            // fields are set.
            InteractionRow interaction =campaign.createInteraction(interactionTypeCode);
            interactions.addElement(interaction);
            
            // A trial size ending in % is stored as mode 2 with the percentage, so "15%" gives (2,
            // 15), and an unparsable percentage defaults to 10. Any other value is mode 1 with a
            // count, defaulting to 1.
            if(interactionTypeCode == 1)
            {
                String trial_size = getValue("interaction"+i+".trial_size");
                if(trial_size.endsWith("%"))
                {
                    interaction.setTrialGroup(2,
                                              Numbers.getInt(trial_size.substring(0,trial_size.length()-1), 10));
                }
                else
                {
                    interaction.setTrialGroup(1,
                                              Numbers.getInt(trial_size, 1));
                }
            }
            String pollingInd = getValue("interaction"+i+".polling_ind");
            // Polling applies only to periodic campaigns (code 2) whose polling_ind starts with y
            // in any case, and it then requires a numeric polling_interval.
            if( campaignTypeCode == 2 && pollingInd.toLowerCase().startsWith("y"))
            {
                interaction.setPolling(true);
                String polling_interval_str = getValue("interaction"+i+".polling_interval");
                int polling_interval = Numbers.getInt(polling_interval_str, -1);
                if(polling_interval == -1)
                    throw new FailureException("Invalid polling_interval");
                interaction.setPollingInterval(polling_interval);
            }
            // Curriculum campaigns take the message number from curriculum_msg_num, defaulting to
            // 1.
            if( campaignTypeCode == 4)
            {
                getValue("interaction"+i+".curriculum_msg_num");
                interaction.setCurriculumMessageNumber(Numbers.getInt(getValue("interaction"+i+".curriculum_msg_num"), 1));
            }
            
            // effective_date is an offset in minutes from now, so 15 gives now plus 900,000 ms,
            // and a missing value gives now. Every campaign type except event also starts its next
            // due date at that time.
            String effective_date = getValue("interaction"+i+".effective_date");
            long effectiveAfterVal=Numbers.getLong(effective_date, 0);
            long milliSecsEffective = CRMTime.getCurrentMillis() + (effectiveAfterVal*60*1000);
            interaction.setEffectiveDate(new Date(milliSecsEffective));
            if(campaignTypeCode != 3)
            {
                interaction.setNextDueDate(new Date(milliSecsEffective));
            }
            interaction.setPriority(priorityCode);    

            SegmentRow segmentRow = null;
            // With a segmentation model, all (in any case) stores segment ID 1. Any other name
            // must match one of the model's segments, ignoring case, and the first match is used.
            if ( ! segModelName.equalsIgnoreCase("NONE") ) { 
                if (segmentName.equalsIgnoreCase("all")) 
                       interaction.setSegmentID(1);
                 else {
                     VArray segmentRows = segmentModel.getSegments();
                     int index=0;
                     while (index < segmentRows.size() && 
                            !((SegmentRow)segmentRows.elementAt(index)).getName().equalsIgnoreCase(segmentName)) 
                         index++;
                     if (index <  segmentRows.size()) {
                         segmentRow = (SegmentRow)segmentRows.elementAt(index);
                         interaction.setSegment(segmentRow);
                         Debug.TE.println(scriptName + "Segment set to: "+ segmentRow.getName());
                     } else    
                         throw new FailureException ("segment "+ segmentName+" not found"); 
                }    
             }
    
             // Periodicity is needed for periodic, curriculum and event campaigns and for every
             // follow-up interaction. The stored modifier is period times
             // InteractionPeriodicityMultiplier, so period 3 with multiplier 4 gives 12. Period
             // defaults to 5 and the multiplier to 1, and only minutes (100) or days (200) are
             // accepted.
             if ( campaignTypeCode == 2 
                  || campaignTypeCode == 4 
                  || campaignTypeCode == 3 
                  || interactionTypeCode ==  3) {
                  String periodicity = getValue("interaction"+i+".periodicity");
                  String period = getValue("interaction"+i+".period");
                  int periodicityCode = 0;
                  int periodicityMultiplier = Numbers.getInt(getValue("InteractionPeriodicityMultiplier"), 1);
                  Debug.TE.println("Periodicity Load Modifier set to: " + periodicityMultiplier);
                  int periodicityModifier = Numbers.getInt(period, 5);
                  if ( periodicity.equals("minutes") )
                      periodicityCode = 100;
                  else if ( periodicity.equals("days") )
                      periodicityCode = 200;
                  else
                      throw new FailureException("Invalid periodicity: "+periodicity);
                  interaction.setPeriodicityType(periodicityCode);
                  interaction.setPeriodicityModifier(periodicityModifier * periodicityMultiplier);
              }
              // expireAfter is also in minutes from now; 0 or a missing value leaves the
              // interaction with no expiration date.
              long expireAfterVal=Numbers.getLong(expireAfter, 0);
              if (expireAfterVal != 0) {
                  long milliSecs = CRMTime.getCurrentMillis() + (expireAfterVal*60*1000);
                  interaction.setExpirationDate(new Date(milliSecs));
              }
              // The interaction's message is the first message of this campaign whose name
              // matches, ignoring case; each returned row's campaign ID is checked again.
              VArray messageRows = MessageTable.getInstance().getRows(campaign);
              int index=0;
              while (index < messageRows.size() && 
                     (((MessageRow)messageRows.elementAt(index)).getCampaignID() != campaign.getID() ||
                     !((MessageRow)messageRows.elementAt(index)).getName().equalsIgnoreCase(messageName))) 
                  index++;
              MessageRow message = null;
              if (index <  messageRows.size()) {
                  message = (MessageRow)messageRows.elementAt(index);
                  interaction.setMessage(message);
                  Debug.TE.println(scriptName + "Message set to: "+ message.getName());
              } else    
                  throw new FailureException ("message "+ messageName+" not found"); 

            // Follow-ups also need a parent message, matched by name alone among the same rows,
            // and a followup_excl spelled exactly yes or no.
            if (interactionTypeCode == 3 )  {
                String parent_message = getValue("interaction"+i+".parent_message");
                index = 0;
                while (index < messageRows.size() && 
                       !((MessageRow)messageRows.elementAt(index)).getName().equalsIgnoreCase(parent_message))
                   index++;
                if (index < messageRows.size()) {
                    interaction.setParentMessage ((MessageRow)messageRows.elementAt(index));
                    Debug.TE.println(scriptName + "Parent Message set to: "+ ((MessageRow)messageRows.elementAt(index)).getName());
                } else
                    throw new FailureException ("Parent message "+ parent_message+" not found");

                String followup_excl = getValue("interaction"+i+".followup_excl");
                if(followup_excl.equals("yes"))
                    interaction.setFollowupExclusive(true);
                else if(followup_excl.equals("no"))
                    interaction.setFollowupExclusive(false);
                else
                    throw new FailureException("Invalid followup_excl");

                // An existing targeting query with the follow-up name is reused. Otherwise a new
                // one is created on the interaction, named unless the value is "null", and given
                // one filter per listed link.
                TargetingQueryRow followupTQ = null;
                String followupTqName = getValue("interaction"+i+".followup_tq.name");
                if( followupTqName != null)
                    followupTQ=(TargetingQueryRow) TargetingQueryTable.getInstance().getRowByName(followupTqName, 
                                                        user.getCompanyID());
                if( followupTQ != null)
                    interaction.setFollowupTQ(followupTQ);
                else // create a new TQ
                {
                    String followupTqLinks = getValue("interaction"+i+".followup_tq.links");
                    followupTQ = interaction.createFollowupTQ();
                    if(!followupTqName.equals("null"))
                        followupTQ.setName(followupTqName);
                    followupTQ.update(tm);
    
                    String operator = null;
                    long linkID = 0;
                    StringTokenizer st = new StringTokenizer(followupTqLinks, ",");
                    while(st.hasMoreTokens())
                    {
                        String linkName = st.nextToken().trim();
                        // A link name with a leading ! makes its filter a "not in" test, so
                        // "!promo" excludes clicks on the promo link; names without it use "in".
                        if(linkName.startsWith("!"))
                        {
                            linkName = linkName.substring(1).trim();
                            operator = "not in";
                        }
                        else
                            operator = "in";
                        LinkRow linkRow=(LinkRow) LinkTable.getInstance().getRowByName(linkName,
                                                        user.getCompanyID());
                        if(linkRow != null)
                            linkID = linkRow.getID();
                        else
                            throw new FailureException("Link not found: " + linkName);
    
                        // Each filter is type 4 on CLICK_HISTORY.LINK_ID as a DECIMAL column. The
                        // filter row is written before its value, which is added with the link's
                        // ID and 10.
                        TQFilterRow filter = followupTQ.createFilter();
                        filter.setType(4);
                        filter.setTableName("CLICK_HISTORY");
                        filter.setColumnName("LINK_ID");
                        filter.setOperator(operator);
                        filter.setDataType(java.sql.Types.DECIMAL);
                        filter.update(tm);    
    
                        filter.addValue(linkID, 10).update(tm);
                    }
                }
            }     
            // segmentRow is set only when a named segment was matched above, which this same
            // condition ensures.
            if ( ! segModelName.equalsIgnoreCase("NONE") && !segmentName.equalsIgnoreCase("all")) {
                tqCounter.updateSegmentCount(segmentRow.getID());
                long segment_count = tqCounter.getSegmentCount(segmentRow.getID());
                Debug.TE.println(scriptName + "# of customers in segment " +segmentRow.getName() + "="+segment_count);
            }    
            Debug.TE.println(scriptName + "Status = " + status+", code = " + statusCode);
            
            // set interaction name. If campaign name or message name or both are longer
            // than 20 or 17 chars, terminate the name at 20 or 17 chars.
            String c = campaign.getName();
            String m = message.getName();
            int len1 = c.length();
            int len2 = m.length();
            // For example, campaign QuarterlyNewsletterCampaign (27 chars) and message
            // WelcomeBackReminder (19 chars) give "QuarterlyNewsletterC : WelcomeBackRemind".
            interaction.setName(c.substring(0, (len1>20)?20 : len1) + " : " + 
                                m.substring(0, (len2>17)?17 : len2) );
            interaction.setDescription("Campaign: " + c+"    Message: "+m);
            interaction.setStatus(statusCode);
            // The interaction is written before any stage group detail row refers to it.
            interaction.update(tm);
            
            // The stage list is a comma list of group names, each linked to the interaction
            // through an InteractionGroupDetail row.
            String stagelist = getValue("interaction" + i + ".stageList" );
            if(!stagelist.equals("null"))
            {
                InteractionGroupDetailTable interTable = InteractionGroupDetailTable.getInstance();
                GroupTable groupTable = GroupTable.getInstance();
                
                StringTokenizer st = new StringTokenizer(stagelist, ",");
                while( st.hasMoreTokens() ) {
                    String stageGroup = st.nextToken().trim();   
                    GroupRow groupRow = (GroupRow)groupTable.getRowByName( stageGroup, user );
                    InteractionGroupDetailRow interRow = interTable.createRow( groupRow, interaction, user );
                    interRow.update(tm);
                }
                // For event campaigns, the work so far is committed first, and a false commit
                // fails the step. Staging parameters are then read from stageevent.param1, param2
                // and so on until a name is "null". Each is matched, ignoring case, to one of the
                // event's parameters and mapped to its value. Other campaign types just flag the
                // interaction to stage now.
                if(campaignTypeCode == 3)
                {
                    if(!tm.commit())
                        throw new FailureException("Commit failed during staging events for "+campaign.getName());
                    EventRow event = interaction.getCampaign().getEvent();
                    Hashtable paramHash = new Hashtable();
                    int paramNum = 1;
                    while(true)
                    {
                        String paramName = getValue("interaction" + i + ".stageevent." + "param" + paramNum + ".name" );
                        if(paramName.equals("null"))
                            break;
                        String paramVal = getValue("interaction" + i + ".stageevent." + "param" + paramNum + ".value" );
                        if(paramVal.equals("null"))
                            throw new FailureException("No value for staging event parameter " + paramName );
    
                        VArray eventDetailRows = event.getParameters();
                        int paramIndex = 0;
                        while( paramIndex < eventDetailRows.size() &&
                              !(((EventDetailRow)eventDetailRows.elementAt( paramIndex )).getName()).equalsIgnoreCase(paramName) )
                            paramIndex++;
                        if(paramIndex == eventDetailRows.size() )
                            throw new FailureException("parameter " + paramName + "not found");
                        paramHash.put((EventDetailRow)eventDetailRows.elementAt(paramIndex), paramVal );
                        paramNum++;
                    }
                    // The same manager is still used after the commit inside the loop and is
                    // committed again at the end of the method.
                    interaction.createStagingEvents(tm, paramHash, null);
                }
                else
                    interaction.setStageNow(true);
            }
            // Writes the interaction again after the staging settings.
            interaction.update(tm);
        }    
        tqCounter.close();
        updateProgressCode(tm,testRow.getProgressCode()+1);
        try {
            return tm.commit();
        } finally {
            tm.close();
        }  
    }
    
    /**
     * Step 3 updates each link named link1 through linkN, all of which must already exist. It sets
     * a link's click value when one parses and attaches each comma-listed interest, which must
     * exist too. A count of 0 still advances the progress code and commits.
     */
    private boolean setLinks() throws FailureException {
        Debug.TE.println(scriptName + "SetLinks()");
        updateProgress("Set Links");
        tm=Database.getDB().getTransactionManager();
        
        int numberOfLinks=Numbers.getInt(getValue("numberOfLinks"), 0);
        Debug.TE.println(scriptName + "Number of links: " + numberOfLinks);
        
        for (int i=1; i<=numberOfLinks; i++) {
            String linkName = getValue("link"+i+".name");
            String interestStr = getValue("link"+i+".interests");
            getValue("link"+i+".conversion");
            String clickValStr = getValue("link"+i+".clickValue");
            float clickVal = 0.0F;
            // An unparsable click value becomes -1.0, which means the stored value is left alone;
            // a literal -1 is treated the same way.
            try
            {
                clickVal = Float.valueOf(clickValStr).floatValue();
            }
            catch(NumberFormatException e)
            {
                clickVal = -1.0F;
            }

            // Links are found by name for the current user here, while createInteraction finds
            // them by company ID.
            LinkRow link=(LinkRow)LinkTable.getInstance().getRowByName(linkName,user);
            
            if (link == null)
                throw new FailureException ("Link " + linkName + " not found");

            if(clickVal != -1.0F)
            {
                link.setClickValue(clickVal);
                Debug.TE.println(scriptName + "Setting click value of " + linkName + " to " + clickVal);
            }
            link.update(tm);
            
            InterestRow interest = null;
            StringTokenizer st = new StringTokenizer(interestStr, ",");
            while (st.hasMoreTokens()) {
                String interestName=st.nextToken().trim();
                interest = (InterestRow)InterestTable.getInstance().getRowByName(interestName, user.getCompanyID());
                if(interest == null)
                    throw new FailureException ("Interest " + interestName + " not found" );
                link.addInterest(interest).update(tm);
                Debug.TE.println(scriptName + "added " + interestName);
            }

        }    
        updateProgressCode(tm,testRow.getProgressCode()+1);
        try {
            return tm.commit();
        } finally {
            tm.close();
        }  
    }  

    /**
     * Step 5 queues event instances for the events named by event_detail1 through N. For
     * single-customer events it picks customers by percent, range or email list, walking customers
     * in chunks of 500 when there are more than 500 and committing each batch separately. Other
     * events get an instance with no customer. Each instance gets the listed parameter values and
     * expires 100 days out. A count of 0 returns true without advancing the progress code.
     */
    private boolean createEventQueue () throws FailureException {
        tm = null;
        Debug.TE.println(scriptName + "Create EventQueue");
        int numberOfEventDetails = Numbers.getInt(getValue("numberOfEventDetails"), 0);
        if (numberOfEventDetails ==0)
            return true;
        updateProgress("Create EventQueue");
        
        // The conversation name falls back from campaign.conversation to conversation; with
        // neither, the step logs an error and returns true without advancing the progress code.
        conversationName = getValue("campaign.conversation");
        if (conversationName.equals("null")) {
            conversationName = getValue("conversation");
            if (conversationName.equals("null")) {
                Errors.println(scriptName+ " $campaign.conversation/$conversation not found in script or parent scripts");
                return true;
            }        
        }    
        // A conversation cached by an earlier step is kept; otherwise one must exist under the
        // name found above.
        if (conversation == null) {
            conversation=(ConversationRow)ConversationTable.getInstance().getRowByName(conversationName,
                                                                                        user.getCompanyID());
            if (conversation == null)
                throw new FailureException(scriptName + "Conversation row not found!");    
        } else
            debug(scriptName + " coversation " + conversationName + " found and recreated");
        tm=Database.getDB().getTransactionManager();
        
        for (int qIndex=1; qIndex <= numberOfEventDetails; qIndex++) {
            
            String custCountStr = getValue("event_detail"+qIndex+".customer");
            int custCountFrom = 0;
            int custCountTo = 0;
            int custPercent = 0;
            int type = 0;
            String emailIDs = null;
            StringTokenizer st = null;
            EventRow event = (EventRow)EventTable.getInstance().getRowByName(getValue("event_detail"+qIndex+".name"), 
                                                                        user.getCompanyID());
            if ( event == null )
                throw new FailureException("Event :"+getValue("event_detail"+qIndex+".name")+"not found");
            // Customer selection only applies to single-customer events. "25%" selects PERCENT 25,
            // "3:7" selects RANGE 3 to 7, and a plain "10" is RANGE 1 to 10. Anything else is
            // taken as a comma list of email addresses.
            if ( event.isSingleCustomer()) {
                if( custCountStr.endsWith("%") ) {
                    type = PERCENT;
                    // An unparsable percentage becomes -1, and since any non-negative ID modulo
                    // 100 is above -1, no customer passes.
                    custPercent = Numbers.getInt(custCountStr.substring(0, 
                                        custCountStr.length()-1).trim(), -1);
                    Debug.TE.println(scriptName + custPercent + "% of customers for event queue generation");
                } else if(custCountStr.indexOf(':') != -1) {
                    type = RANGE;
                    custCountFrom = Numbers.getInt(custCountStr.substring(0,custCountStr.indexOf(':')), -1);
                    custCountTo   = Numbers.getInt(custCountStr.substring(custCountStr.indexOf(":")+1), -1);
                    if (custCountFrom == -1 || custCountTo == -1)
                        throw new FailureException("Invalid range in event queue definition");
                } else if(Numbers.getInt(custCountStr, -1) != -1) { 
                    type = RANGE;
                    custCountFrom = 1;
                    custCountTo   = Numbers.getInt(custCountStr, -1);
                    if (custCountTo == -1)
                        throw new FailureException("Invalid value for $event_detail"+qIndex+".customer");
                } else {
                    type           = EMAIL;
                    emailIDs       = custCountStr;
                    st             = new StringTokenizer(emailIDs, ",");
                }
            }
            VArray eventDetailRows = event.getParameters();
            // Required, because each queued instance gets exactly this many parameter values.
            int noOfParam = Numbers.getInt(getValue("event_detail"+qIndex+".numberofEventParams"), -1);
            if (noOfParam == -1)
                throw new FailureException("Invalid event_detail.numberofEventParams");
            
            // Customer batching works like this: 1,200 valid customers give 1200/500+1 = 3 batches
            // of up to 500 each, while 500 or fewer are read in one call with getValid.
            long chunk = 500;
            boolean batch_customers = false;
            long number_of_batches = 1;
            
            long cust_count = CustomerTable.getInstance().getValidCount();
            if( cust_count > chunk )
            {
                batch_customers = true;
                number_of_batches = cust_count / chunk + 1;
            }
            long last_cust_id = 0;
            long total_cust_count = 0;
            
            // An email list is handled in one pass whatever the customer count, though the first
            // fetch below still follows the batching choice made above.
            if(type == EMAIL)
                number_of_batches = 1; // only one batch in emailid case
                
            for(int batch = 1; batch <= number_of_batches; batch++)
            {
                Debug.TE.println("Creating event queue rows for batch #" + batch);
                VArray customers = null;
                // Chunks are fetched by customer ID starting after last_cust_id, the last customer
                // read, including customers skipped by the percent or range filters.
                if(batch_customers)
                    customers = CustomerTable.getInstance().getRowsInChunks( last_cust_id+1, chunk);
                else
                    customers = CustomerTable.getInstance().getValid();
                    
                // An empty chunk ends the batches early; for example, with exactly 1,000 customers
                // the third fetch can come back empty.
                if( customers.isEmpty() )
                {
                    Debug.TE.println("Customer Rows Empty");
                    break;
                }
                else
                    Debug.TE.println("Customer Rows Found");
                // From the second batch on, the previous batch's rows are committed and a fresh
                // manager is opened, so each batch is its own transaction. The last batch is
                // committed with the progress update at the end of the method.
                if(batch > 1)
                {
                    try
                    {
                        Debug.TE.println("Commiting event queue rows");
                        tm.commit();
                    }
                    finally
                    {
                        tm.close();
                        tm = Database.getDB().getTransactionManager();
                    }
                }    
                int custIndex = 0;
                // For events that are not single-customer, the loop runs once and breaks after one
                // instance. For PERCENT and RANGE it walks this chunk's customers, and for EMAIL
                // it uses up the address tokens. For events that are not single-customer, type
                // stays 0, the PERCENT value, so customers.elementAt(0) is read but not tied to
                // the instance.
                while ( (! event.isSingleCustomer() || 
                      ((type == RANGE || type == PERCENT)&& custIndex < customers.size()) || 
                      (type == EMAIL && st.hasMoreTokens()))
                      ) {
                        CustomerRow customer = null;
                        Debug.TE.println(scriptName + "custIndex="+custIndex+"; custCountFrom=" + 
                              custCountFrom+"; custCountTo="+ custCountTo);
                        if ( type == EMAIL ) {
                            String emailID = st.nextToken().trim();
                            customer=CustomerTable.getInstance().getCustomerByEmail(emailID);
                            if( customer == null )
                                throw new FailureException ("No customer with emailID: "+emailID);
                        }
                        
                        else 

                            customer = (CustomerRow)customers.elementAt(custIndex);
                        if ( event.isSingleCustomer() ) {
                            if ( type == PERCENT ) {
                               // Keeps customers whose ID modulo 100 is at most the percent: with
                               // 25, ID 1210 (remainder 10) is kept and ID 1234 (remainder 34) is
                               // skipped. Skipped customers still advance last_cust_id, so the
                               // next chunk starts after them.
                               if ((customer.getID()%100) > custPercent) {
                                  last_cust_id = customer.getID();
                                  custIndex++;
                                  total_cust_count++;
                                  continue;
                               }
                            } else if ( type == RANGE ) {
                                // total_cust_count numbers customers across all batches, so the
                                // range is by position over the whole walk. With 3:5, the first
                                // two customers are skipped, the 3rd to 5th get instances, and the
                                // 6th ends this chunk's loop. Later batches still fetch a chunk
                                // and stop at their first customer.
                                if ( (total_cust_count+1) < custCountFrom) {
                                    last_cust_id = customer.getID();
                                    custIndex++;
                                    total_cust_count++;
                                    continue;
                                }
                                else if ( (total_cust_count+1) > custCountTo)
                                    break;
                            }    
                        }
                        Debug.TE.println(scriptName + "Creating event instance:" + (custIndex+1) 
                              + " customerID=" + customer.getID());
                        EventQueueRow eventQueue = event.createEventInstance();
                        if(event.isSingleCustomer())
                        {
                            eventQueue.setCustomerID(customer.getID());
                            last_cust_id = customer.getID();
                        }
                        
                        // 100 days is 8,640,000,000 ms; the long literals keep the product out of
                        // int arithmetic, whose maximum is 2,147,483,647.
                        long future100Days = CRMTime.getCurrentMillis() + (100L * 24L * 60L * 60L * 1000L);
                        eventQueue.setExpirationDate(new Date(future100Days));    
                        eventQueue.update(tm);
                        
                        // Parameters come from event_detail{q}.param{i} and are matched, ignoring
                        // case, against the event's own parameters; an unknown name fails the
                        // step.
                        for (int i=1; i<=noOfParam; i++) {
                            Debug.TE.println(scriptName + "Creating EventQueueDetailRow: "+i);
                            String paramName = getValue("event_detail"+qIndex+".param"+i+".name");
                            String value = getValue("event_detail"+qIndex+".param"+i+".value");
            
                            int paramIndex=0;
                            while ( paramIndex<eventDetailRows.size() && 
                                    !( ((EventDetailRow)eventDetailRows.elementAt(paramIndex)).getName()).equalsIgnoreCase(paramName) )
                                paramIndex++;
            
                            if (paramIndex == eventDetailRows.size() )
                                throw new FailureException("parameter " + paramName + "not found");
                            
                            EventQueueDetailRow eventQueueDetail = 
                                eventQueue.createParameterValue((EventDetailRow)eventDetailRows.elementAt(paramIndex), value);
                            eventQueueDetail.update(tm);        
                        } 
                        // An event that is not single-customer stops after one instance; a
                        // single-customer event moves to the next customer and counts it in
                        // total_cust_count.
                        if (! event.isSingleCustomer()) {
                                Debug.TE.println(scriptName + "Created event queue items for non-single customer event");
                                break;
                        } else 
                        {
                            custIndex++;
                            total_cust_count++;
                        }
                } 
            } 
        }    
        updateProgressCode(tm,testRow.getProgressCode()+1);
        try {
            return tm.commit();
        } finally {
            tm.close();
        }  
    }

    /**
     * Loading is the whole test, so the result check always reports success.
     */
    public TestResult checkResult()  {
        return TestResult.Success;
    }  
    
    /**
     * Prints through Debug.TE only while DEBUG is true.
     */
    private void debug(String s) {
      if (DEBUG) Debug.TE.println(s);
    }
    
    /**
     * Inner class thrown by the steps for any invalid or missing script value; TestFilterCampaign
     * catches it and shows its message as the progress text.
     */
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
