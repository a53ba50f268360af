/*
 * Runs a load test against the tracker using settings from a properties file, and can also start a
 * TrackerMonitor beside it or on its own. processArgs must run first; PerformStressTest then loads
 * from the database the test user, the conversation's first campaign, its first interaction and
 * that message's links. It also counts the campaign's customers and reads the lowest and highest
 * subscribed customer IDs. For each repeat it builds TrackerTesterThreads over customer ID ranges,
 * starts them, polls until all have ended and appends the aggregated statistics to the result log.
 * The workers read these loaded values through the getters and report back through the two
 * synchronized update methods.
 */
package com.soltedex.connect.common.trackerstresser;

import com.solritra.common.io.CRMOutputStream;
import com.solritra.common.lib.Numbers;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Errors;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.ConversationTable;
import com.soltedex.connect.common.db.DataTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.InteractionTable;
import com.soltedex.connect.common.db.LinkRow;
import com.soltedex.connect.common.db.MessageRow;
import com.soltedex.connect.common.db.TQCounts;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.db.UserTable;
import com.soltedex.connect.common.lib.CRMProperties;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.Debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;

public class TrackerStresser {
    private String conversationName = null;
    private int numberOfThreads = 0;
    private String logFileName = null;
    private String tracker_node = null;
    private boolean result = true;
    private VArray threads = null;
    private VArray message_links = null;
    private VArray thread_stats = null;
    private VArray thread_result = null;
    private boolean random_clicks = false;
    private boolean random_customers = false;
    private boolean divide_customers = false;
    private String default_link = null;
    private double test_error_conditions_percent = 0;
    /**
     * The monitor settings are static and set only by processArgs.
     */
    private static boolean monitor_only = false;
    private static String monitor_log = null;
    private static long monitor_interval = 0;
    private static boolean monitor_tracker = false;

    /**
     * Filled by getMinMaxCustId; they bound the customer IDs handed to the worker threads.
     */
    private long max_customer_id = 0;
    private long min_customer_id = 0;

    private UserRow user = null;
    private String connect = null;
    /**
     * Number of full test passes; processArgs turns 0 into 1.
     */
    private long repeat_count = 0;

    private boolean test_error_conditions = false;

    public ConversationRow conversation = null;
    public CampaignRow campaign = null;
    public MessageRow message = null;
    public InteractionRow interaction = null;
    public Hashtable linkid_aliased_url_table = null;
    /**
     * Maps each link ID, as a decimal string, to that link's original URL; built in
     * PerformStressTest and handed to workers by getLinkIdURLMap.
     */
    public Hashtable linkid_original_url_table = null;

    private VArray vArgs = null;
    private String config_file = null;

    /**
     * The boolean outcome of doWork is dropped, so the process exit status does not reflect it.
     */
    public static void main(String[] args) {
        TrackerStresser stresser = new TrackerStresser(args);
        stresser.doWork();
    }

    public boolean doWork() {
        return loadData();
    }

    /**
     * At least one argument is required; with none, reading args[0] throws before anything else
     * runs.
     */
    public TrackerStresser(String[] args) {
        // Assuming args[0] is the conf file parameter
        config_file = args[0];
        // Assuming args[1] is the result log file name
        if (args.length > 1) {
            logFileName = args[1];
        }
    }

    private void updateProgress(String status) {
        Log.println(status);
    }

    public boolean loadData() {
            if (processArgs() == false) {
                return false;
            }

            if (monitor_tracker == true) {
                TrackerMonitor monitor = new TrackerMonitor(tracker_node,
                                                            monitor_log,
                                                            monitor_interval);
                monitor.start();
                // join returns only when the monitor thread ends; its loop has no exit, so this
                // waits for good unless the monitor could not open its log and returned at once.
                if (monitor_only == true) {
                    try {
                        monitor.join();
                    } catch (InterruptedException ex) {
                        Errors.println(ex);
                    }
                    return true;
                }
            }

            Debug.TE.println("Starting Tracker Stresser");
            return PerformStressTest();
    }

    private boolean processArgs() {
        CRMProperties prop = new CRMProperties(config_file);
        
        // TrackerMonitor passes this value straight to new URL, so for monitoring it must be a
        // full URL including its scheme; workers also receive it through getTrackerHost.
        tracker_node = prop.getProperty("tracker_hostname");

        // Only the exact value 1 turns an option on; any other number leaves it off.
        if (Numbers.getInt(prop.getProperty("monitor_tracker", "0"), 0) == 1) {
            Debug.TE.println("Tracker Monitor Only");
            monitor_tracker = true;

            monitor_log = prop.getProperty("monitor_log", "tracker_monitor.log");
            monitor_interval = Numbers.getLong(prop.getProperty("monitor_interval", "60000"), 60000);
            if (Numbers.getInt(prop.getProperty("monitor_only", "0"), 0) == 1) {
                monitor_only = true;
            }

            // Monitor-only mode returns before the database and conversation settings are read, so
            // no conversation is needed in that mode.
            if (monitor_only == true) {
                return true;
            }
        }

        // Falls back to a built-in connection string when the property is absent.
        connect = prop.getProperty("database_connection", "dbuser/PASSWORD@dev1");
        conversationName = prop.getProperty("conversation");
        numberOfThreads = Numbers.getInt(prop.getProperty("number_of_threads", "0"), 0);
        default_link = prop.getProperty("default_link");

        if (Numbers.getInt(prop.getProperty("random_clicks", "0"), 0) == 1) {
            Debug.TE.println("Random clicks enabled");
            random_clicks = true;
        }
    
        if (Numbers.getInt(prop.getProperty("random_customers", "0"), 0) == 1) {
            Debug.TE.println("Random customers enabled");
            random_customers = true;
        }
        
        if (Numbers.getInt(prop.getProperty("divide_customers", "0"), 0) == 1) {
            Debug.TE.println("Divide customers enabled");
            divide_customers = true;
        }

        if (Numbers.getInt(prop.getProperty("test_error_conditions", "0"), 0) == 1) {
            test_error_conditions = true;
        }
    
        // Unlike the Numbers parsers, Double.valueOf throws NumberFormatException for a
        // non-numeric value instead of using the default.
        test_error_conditions_percent = Double.valueOf(prop.getProperty("test_error_conditions_percent", "0.0")).doubleValue();

        repeat_count = Numbers.getLong(prop.getProperty("repeat", "0"), 0);

        // Turns 0 into a single pass; a negative value is left as it is and makes the repeat loop
        // run no passes.
        if (repeat_count == 0) {
            repeat_count += 1;
        }

        Log.println("Repeat set to " + repeat_count);

        // The conversation name is the only setting whose absence stops the run.
        if (conversationName == null) {
            Debug.TE.println("Incorrect argument");
            return false;
        }

        return true;
    }

    private boolean PerformStressTest() {
        // The database instance must be set before any table lookup below.
        Database.setInstance(connect);
        DataTable.setDefaultProcess("TT");

        user =
            UserTable.getInstance()
                .verifyLogin("TestHarness", "TestHarness");
        // With no TestHarness login, one is created under the company of the first existing user
        // row.
        if (user == null) {
            VArray rows = UserTable.getInstance().getRows();
            UserRow firstUser = (UserRow)rows.firstElement();              

            user = (UserRow)UserTable.getInstance().createRow();
            user.setCompanyID(firstUser.getCompanyID());
	        user.setLogin("TestHarness");
	        user.setPassword("TestHarness");
	        user.setProcess("TE");
	        user.update();
            user.createCustomer().update();
	        user.update();
        }
    
        conversation = (ConversationRow)
                       ConversationTable.getInstance().
                           getRowByName(conversationName);

        if (conversation == null) {
            Debug.TE.println("Conversation " + conversationName + " not loaded");
            return false;
        }
        VArray campaigns =
                CampaignTable.getInstance().getRows(conversation);
        if (campaigns.size() == 0) {
            Debug.TE.println("NO campaigns have been created for conversation " + 
                    conversationName);
            return false;
        }
        // Only the first campaign and its first interaction are tested; any others are ignored.
        campaign = (CampaignRow) campaigns.elementAt(0);

        VArray interactions = InteractionTable.getInstance().getRows(campaign);
        if (interactions.size() == 0) {
            Debug.TE.println("NO interactions have been created for campaign " +
                    campaign.getName());
            return false;
        }
        interaction = (InteractionRow) interactions.elementAt(0);
	
        message = interaction.getMessage();
	    message_links = message.getLinks();
	
        int link_count = message_links.size();
        linkid_original_url_table = new Hashtable(link_count);
        for (int i = 0; i < link_count; i++) {
            LinkRow link = (LinkRow)message_links.elementAt(i);
            linkid_original_url_table.put(String.valueOf(link.getID()), link.getURL());
        }

	
        // This local hides the user field, so the counts use the runtime's user, not the
        // TestHarness account.
        UserRow user = CRMRuntime.getInstance().getUser();
        TQCounts tqCounter = new TQCounts(conversation.getID(), campaign.getID(), user);
        tqCounter.updateConversationCount();
        tqCounter.updateCampaignCount();
        long conversation_count = tqCounter.getConversationCount();
        long customer_count = tqCounter.getCampaignCount();
        Debug.TE.println("# of customers in conversation= " +
                conversation_count);
        Debug.TE.println("# of customers in campaign= " + customer_count);

        // The campaign count, not the conversation count, decides whether the test runs and how
        // customers are split.
        if (customer_count == 0) {
            Debug.TE.println("Not enough customers subscribed for this conversation");
            return false;
        }

        // Get the min and max customerids for the customers of this
        // conversation
        if (getMinMaxCustId() == false) {
            return false;
        }

        updateProgress("Running worker thread(s)");

        // The default name holds the current time in milliseconds, so it contains no spaces or
        // colons.
        if (logFileName == null) {
            Date datetime = new Date();
            logFileName = "TrackerStresser" + datetime.getTime() + ".Log";
        }
        TrackerTesterThread thread = null;
        Thread oneThread = null;

        // thread_stats and threads are rebuilt on each pass, so each result block covers one pass
        // only; every block is appended to the same log file.
        for (long repeat = 0; repeat < repeat_count; repeat++) {
            Log.println("Running Iteration #" + repeat);
            thread_stats = new VArray();
            threads = new VArray();
        	if (numberOfThreads > 1) {
                // Example: 10 customers over 3 threads gives 3 per thread with remainder 1; with
                // divide_customers and a lowest ID of 100 the ranges are 100–103, 104–106 and
                // 107–110, the last thread taking the remainder.
                long customers_per_thread = customer_count / numberOfThreads;
                long remainder = customer_count % numberOfThreads;
                Debug.TE.println("Customer count = " + customer_count);
                Debug.TE.println("Customers per thread = " + customers_per_thread);
                Debug.TE.println("Min customer id = " + min_customer_id);
                Debug.TE.println("Max customer id = " + max_customer_id);

                // More threads than customers stops the run here, after any earlier passes have
                // already been logged.
                if (customers_per_thread == 0) {
                    Debug.TE.println("Not enough customers");
                    return false;
                }

                for(int count = 0; count < numberOfThreads; count++) {
                    long start_id = 0;
                    long end_id = 0;
                    if (divide_customers == true) {
                        start_id = min_customer_id + count * customers_per_thread + (count == 0?0:1);
                        // Ranges are measured from min_customer_id by the customer count, not by
                        // max_customer_id, so they match the real IDs only when those run without
                        // gaps.
                        end_id = min_customer_id + (count + 1) * customers_per_thread + (count == numberOfThreads - 1?remainder:0);

                    } else {
                        // Without division, every thread works over the full ID range.
                        start_id = min_customer_id;
                        end_id = max_customer_id;
                    }

                    thread = new TrackerTesterThread(this, start_id, end_id, count);
                    Debug.TE.println("Created thread #" + count + " with " + "start_customer_id = " + start_id + ", end_customerid = " + end_id);
                    threads.addElement(thread);
                }
        	} else {
                // A thread count of 0 or 1 gives one worker over the full range.
                thread = new TrackerTesterThread(this, min_customer_id, max_customer_id, 0);
                threads.addElement(thread);
            }

            // Every thread is built before any is started, so an early return above leaves none
            // running.
            for (int i = 0; i < threads.size(); i++) {     
                TrackerTesterThread aThread = (TrackerTesterThread)threads.elementAt(i);  
                Debug.TE.println("Starting thread #" + i);                      
                aThread.start();              
            }
            
            // Polls each thread once a second rather than joining it, printing a waiting line on
            // each poll.
            for (int count = 0; count < threads.size(); count++) {
            	oneThread = (Thread)threads.elementAt(count);
                while (oneThread != null && oneThread.isAlive() == true) {
                    Debug.TE.println("Waiting for " + threads.size() + " thread(s) to finish");
                    Util.sleepMs(1000);
                }
            }

            // Runs only after every thread of this pass has ended.
            dumpLogInfo();
        }
        return true;
    }

    /**
     * Synchronized because worker threads report at the same time into the shared list; notifyAll
     * wakes any thread waiting on this object.
     */
    public synchronized void updateStatistics(int thread_number, TrackerStresserStat thread_stat) {
        thread_stats.addElement(thread_stat);
        notifyAll();
    }
    
    /**
     * The list is created on first use and, unlike thread_stats, is kept across passes.
     */
    public synchronized void updateThreadResult(boolean result, int thread_number) {
        Boolean res = new Boolean(result);
        if (thread_result == null) {
            thread_result = new VArray();
        }
        thread_result.addElement(res);
        notifyAll();
    }

    public Hashtable getLinkIdURLMap() {
        return linkid_original_url_table;
    }

    public ConversationRow getConversation() {
        return conversation;
    }

    public UserRow getUser() {
        return user;
    }

    public VArray getMessageLinks() {
        return message_links;
    }
    public MessageRow getMessage() {
        return message;
    }

    public InteractionRow getInteraction() {
        return interaction;
    }

    public String getTrackerHost() {
        return tracker_node;
    }

    public long getMaxCustomerId() {
        return max_customer_id;
    }

    public long getMinCustomerId() {
        return min_customer_id;
    }

    public String getDefaultLink() {
        return default_link;
    }

    public boolean shouldTestErrorConditions() {
        return test_error_conditions;
    }

    public double getErrorConditionsPercent() {
        return test_error_conditions_percent;
    }

    public boolean getRandomCustomers() {
        return random_customers;
    }

    public boolean getRandomClicks() {
        return random_clicks;
    }

    /**
     * Sums counts and times over the threads, keeps the longest of the longest times and the
     * shortest of the shortest times, then writes each thread's block followed by the totals.
     */
    private void dumpLogInfo() {
        TrackerStresserStat global_stat = new TrackerStresserStat();
        File output = new File(logFileName);
        boolean isAppend = output.exists();
        PrintWriter outFile  = null;
        
        try {
            outFile = new PrintWriter(new CRMOutputStream("TrackerStresserLog file", 
                                                          new FileOutputStream(logFileName, isAppend)));
            
            // write the time/date
            Date time = new Date();
            outFile.println(time.toString());

            outFile.println("\n\n");
            outFile.println("=============================================");
            outFile.println("        TRACKER STRESS TEST RESULT LOG       ");
            outFile.println("=============================================");
            outFile.println("\n\n");
            outFile.println("*********ALL TIMES IN MILLI SECONDS**********");
            outFile.println("\n\n");

            for (int i = 0; i < thread_stats.size(); i++) {
                TrackerStresserStat tstat = (TrackerStresserStat)thread_stats.elementAt(i);
                global_stat.cumulative_response_time += tstat.cumulative_response_time;
                global_stat.tracker_hits += tstat.tracker_hits;
                global_stat.longest_response_time = Math.max(global_stat.longest_response_time, tstat.longest_response_time);
                // The first thread seeds the minimum because a new stat starts its shortest time
                // at 0, which would otherwise always win.
                if (i == 0) {
                    global_stat.shortest_response_time = tstat.shortest_response_time;
                } else {
                    global_stat.shortest_response_time = Math.min(global_stat.shortest_response_time, tstat.shortest_response_time);
                }
                global_stat.customer_count += tstat.customer_count;
                global_stat.incorrect_url_redirections += tstat.incorrect_url_redirections;
                global_stat.clicks_per_second += tstat.clicks_per_second;
                global_stat.connect_failures += tstat.connect_failures;
                outFile.println("Statistics for Thread#" + i);
                tstat.printStatToFile(outFile);
            }
            
            if (global_stat.tracker_hits > 0) {
                // Long division before the float store drops the fraction: 1005 ms over 10 hits
                // gives 100, not 100.5.
                global_stat.average_response_time = global_stat.cumulative_response_time / global_stat.tracker_hits;
            }
            // Summing and then dividing by the thread count gives the mean rate per thread: rates
            // of 10, 12 and 14 give 12.
            global_stat.clicks_per_second /= (float)thread_stats.size();

            outFile.println("==========================================");
            outFile.println("*********Aggregated Statistics************");
            outFile.println("==========================================");
            outFile.println("\n\n");
            global_stat.printStatToFile(outFile);
        } catch (IOException ex) {
            // Opening the file is what can fail here; the error is logged with the file name and
            // no results are written.
            Errors.println(ex, "Tracker stresser log " + output);            
        } finally{
            Util.close(outFile); 
        }
    }

    /**
     * Reads the lowest and highest subscribed customer IDs for the conversation. An aggregate
     * query always returns one row, and JDBC getLong gives 0 for SQL NULL, so a conversation with
     * no subscriptions leaves both bounds at 0.
     */
    private boolean getMinMaxCustId() {
        TransactionManager tm =
                Database.getDB().getTransactionManager();
        try {
            PreparedStatement stmt = tm.prepareStatement("select min(customer_id),max(customer_id) from cust_subscription where conversation_id = ?");
            stmt.setLong(1, conversation.getID());                
            ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                min_customer_id = rs.getLong(1);
                max_customer_id = rs.getLong(2);
            }
            Database.close(rs);
            Database.close(stmt);
        } catch (SQLException ex) {
            Errors.println(ex);
            // The transaction manager is closed on both the failure and the success path.
            tm.close();
            return false;
        }
        tm.close();
        return true;
    }

    public boolean checkResult() {
        return result;
    }
}
// The parameters are read from a conf file, given by up to two command line
// parameters:
// 1. The first parameter of the executable is the tracker_stresser.conf file
// 2. The optional second parameter is the result log file name.
