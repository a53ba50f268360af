package com.soltedex.connect.common.trackerstresser;

import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Errors;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InstanceQueueTable;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.LinkRow;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.lib.Debug;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * This class represents one thread of the TrackerStresser. For a given
 * range of customer ids, it goes to each customer id in that range and
 * simulates click thrus for his/her links and measures the time taken for the
 * Tracker to return a 301 redirect page (for the HttpURLConnection case
 * only). After all click thrus complete, it then hands its various
 * statistics like cumulative response time, clicks per second etc. back to
 * the TrackerStresser.
 */
public class TrackerTesterThread extends Thread {
    private TrackerStresser ts = null;
    /** starting customer id to be tested. */
    private long start_customer_id = 0;
    /** ending customer id to be tested. */
    private long end_customer_id = 0;
    /** thread no of this threaded instance. Needed to make the printouts
    * from a specific thread more relevant.
    */
    private int threadNo = 0;
    /** true if the clicks should be in random fashion and not in sequence. */
    private boolean random_clicks = false;
    /** true if when we are stresstesting the tracker, for each tracker hit,
    * the customer should be a random choice from amongst all possible customer
    * ids.
    */
    private boolean random_customers = false;

    public TrackerTesterThread(TrackerStresser ts, long start_customer_id,
                            long end_customer_id, int threadNo) {
         this.ts = ts;
         this.start_customer_id = start_customer_id;
         this.end_customer_id = end_customer_id;
         this.threadNo = threadNo;
         random_clicks = ts.getRandomClicks();
         random_customers = ts.getRandomCustomers();
    }

    /**
    * Runs the test synchronously in the calling thread, whereas start()
    * runs it in a separate thread.
    */
    public void execute() {
        run();
    }

    public void run() {
        com.soltedex.connect.common.db.UserRow user = ts.getUser();
        ts.getMessage();
        VArray message_links = ts.getMessageLinks();
        InteractionRow interaction = ts.getInteraction();

        VArray instance_queue = InstanceQueueTable.getInstance().getAll(interaction);
        InstanceQueueRow instance = (InstanceQueueRow)instance_queue.elementAt(0);
        Debug.kcassert(instance != null);
        long instance_id = instance.getID();

        VArray aliased_urls = null;

        TrackerStresserStat thread_stat = new TrackerStresserStat();
        boolean first = true;   //in case shortest_response_time still needs to be set.

        long clicks_start_time = System.currentTimeMillis();
        long clicks_end_time = 0;
		// The customer range is inclusive at both ends, so the loop runs end - start + 1 times.
		for(long customer_id = start_customer_id; customer_id<=end_customer_id; customer_id++) {
            long current_customer_id = customer_id;
            if(random_customers)
                current_customer_id = (long)((Math.random()*(end_customer_id-start_customer_id))) + start_customer_id + 1;
            Debug.TE.println("Simulating click-thrus for customer "+ current_customer_id);
            // The count includes ids with no customer row, which add nothing else to the
            // statistics.
            thread_stat.customer_count++;
            TrackerStresserStat customer_stat = new TrackerStresserStat();
            CustomerRow customer = (CustomerRow)CustomerTable.getInstance().getRow(current_customer_id);
            if(customer != null) {
                aliased_urls  = BuildAliasedURLTable(current_customer_id, instance_id, message_links, user);
                // Each message link yields one aliased url, so an empty list means the message had
                // no links.
                Debug.kcassert(aliased_urls.size() != 0);
                SimulateClickThrus(aliased_urls, message_links, current_customer_id, customer_stat);
                //update the thread stat from the customer stat
                thread_stat.longest_response_time = Math.max(customer_stat.longest_response_time, thread_stat.longest_response_time);
                // The first customer found seeds the shortest time, so a zero initial value cannot
                // win the minimum.
                if(first) {
                    thread_stat.shortest_response_time = customer_stat.shortest_response_time;
                    first = false;
                } else 
                thread_stat.shortest_response_time = Math.min(thread_stat.shortest_response_time, customer_stat.shortest_response_time);
                thread_stat.cumulative_response_time += customer_stat.cumulative_response_time;
                thread_stat.tracker_hits += customer_stat.tracker_hits;
                thread_stat.incorrect_url_redirections += customer_stat.incorrect_url_redirections;
                thread_stat.connect_failures += customer_stat.connect_failures;
                Log.println("Tracker hit count (thread#" + threadNo + "): " + thread_stat.tracker_hits +
                    ", Connect failures: " + thread_stat.connect_failures);
            }
        }
        // With no hits the average stays 0 instead of dividing by zero.
        if (thread_stat.tracker_hits > 0)
            thread_stat.average_response_time = (thread_stat.cumulative_response_time)/thread_stat.tracker_hits;
        clicks_end_time = System.currentTimeMillis();
        long total_time = (clicks_end_time - clicks_start_time);
        long total_clicks = thread_stat.tracker_hits;
		Debug.TE.println("Total time: " + total_time);
		Debug.TE.println("total_clicks: " + total_clicks);
        // Clicks per second comes from elapsed wall time in milliseconds; 500 clicks in 2000 ms
        // gives 250. A total time of zero gives an infinite or undefined float.
        thread_stat.clicks_per_second = (total_clicks/(float)total_time)*1000;
        Debug.TE.println("Clicks per second: " + thread_stat.clicks_per_second);
        thread_stat.printThreadStat(threadNo);
        // Per-thread results are handed back only after every customer in the range is done.
        ts.updateStatistics(threadNo, thread_stat);
    }

    private VArray BuildAliasedURLTable(long customer_id, long instance_id,
    VArray message_links, com.soltedex.connect.common.db.UserRow user) {

        String tracker_host = ts.getTrackerHost();

        // The index in this list must match the index in message_links, because the click loop
        // reads both with one position.
        VArray aliased_urls = new VArray(message_links.size());
        for(int count = 0; count<message_links.size(); count++) {
            LinkRow link = (LinkRow)message_links.elementAt(count);
            String aliasedURL = null;
            StringBuffer buffer = new StringBuffer(256);
            buffer.append(tracker_host);
            buffer.append(customer_id).append('.');
            buffer.append(instance_id).append('.');
            buffer.append(0).append('.');
            buffer.append(link.getID());
            aliasedURL = buffer.toString();
            aliased_urls.addElement(aliasedURL);
        }
        return aliased_urls;
    }

    private boolean SimulateClickThrus(VArray aliased_urls,
    VArray message_links, long customer_id, TrackerStresserStat customer_stat) {
        // Returns false if any redirect was wrong or missing; connection failures and other
        // exceptions do not change the result.
        Debug.kcassert(aliased_urls.size() == message_links.size());
        // return value which indicates if the tracker simulation was
        // successful or not.
        boolean result = true;
        for(int count=0; count<aliased_urls.size(); count++) {
            // which aliased url to pick up for clicking. default is to pick
            // up in sequence but can be a random selection if required.
            int current_link = count;

            //random selection of link to be clicked from amongst the list
            //of all possible input links/aliased urls
            double rand = Math.random();
            // The same random number drives both the link choice and the error test, so the two
            // are not independent.
            if(random_clicks)
                current_link = (int)(aliased_urls.size()*rand);

            //random selection of error conditions to be tested. These
            //conditions result in an invalid aliased url being sent to
            //the Tracker.
            if(ts.shouldTestErrorConditions()) {
                if(rand <= ts.getErrorConditionsPercent()) {
                    // Only values of rand at or below the error percent reach here, so which_one
                    // covers just part of 0..13 unless the percent is near 1; case 14 is never
                    // produced this way.
                    int which_one = (int)(rand * 14);
                    verifyErrorConditions(which_one, customer_stat);
                }
            }

            LinkRow link = (LinkRow)message_links.elementAt(current_link);
            String original_url = link.getURL();   //using this to crosscheck with redirected url
            String aliased_url = (String)aliased_urls.elementAt(current_link);
            try {
                URL url = new URL(aliased_url);
                long start_time = System.currentTimeMillis();
                // Timing starts before the connection opens, so it covers connect, request and
                // response.
                URLConnection connect = url.openConnection();
                if(connect instanceof HttpURLConnection) {
                    HttpURLConnection httpconn = (HttpURLConnection)connect;
                    //Disables the following of redirects. If a redirect code
                    //is sent to the browser then it should be received willy
                    //nilly without following through. That is sort of the point
                    //of the test.
                    HttpURLConnection.setFollowRedirects(false);
                    httpconn.setInstanceFollowRedirects(false);
                    int response = httpconn.getResponseCode();
                    switch(response) {
                        case HttpURLConnection.HTTP_MOVED_PERM:
                        {
                            //a couple of things to be verified here. One is
                            //if the redirect is correct. Second is if the
                            //redirected url matches the original link url.
                            String redirectURL = httpconn.getHeaderField("Location");
                            // The check is a substring match, so a Location that contains the
                            // original url with extra text still passes. A 301 without a Location
                            // header makes this throw, and that click is then neither timed nor
                            // counted.
                            if(redirectURL.indexOf(original_url) == -1) {
                                customer_stat.incorrect_url_redirections++;
                                Log.println("Tracker returned incorrect redirect url");
                                Log.println("Aliased URL: " + aliased_url + " Redirected to: " + redirectURL
                                    + " Expected redirection to: " + original_url);
                                result = false;
                            } 
                            else
                                Debug.TE.println("Aliased URL: " + aliased_url + " Redirected to: " + redirectURL);
                            break;
                        }
                        default:
                            customer_stat.incorrect_url_redirections++;
                            Debug.TE.println("Redirect message not received from tracker");
                            Debug.TE.println("Response code received was " + response);
                            result = false;
                    }
                    httpconn.disconnect();
                }   
                // A connection that is not HTTP is still timed and counted as a hit.
                long end_time = System.currentTimeMillis();
                long time_taken = end_time - start_time;
                customer_stat.longest_response_time = Math.max(time_taken, customer_stat.longest_response_time);
                // Uses the loop position, not the link picked, so the first click of each customer
                // seeds the minimum.
                if(count == 0)
                    customer_stat.shortest_response_time = time_taken;
                else
                    customer_stat.shortest_response_time = Math.min(customer_stat.shortest_response_time, time_taken);
                customer_stat.tracker_hits++;
                customer_stat.cumulative_response_time += time_taken;
            } catch(Exception ex) {
                // Connection refusals are only counted; other exceptions are logged, and in both
                // cases the click is not counted as a hit.
                if(ex instanceof ConnectException)
                    customer_stat.connect_failures++;
                else Errors.println(ex);
            }
        }
        customer_stat.printCustomerStat(customer_id);
        return result;
    }

    /**
    * In order to test for the various error conditions that may be generated
    * and returned to the Tracker, this method can be called. It takes an
    * integer as a parameter that indicates the type of error condition to
    * be tested. 
    */
    private boolean verifyErrorConditions(int which_one, TrackerStresserStat stat) {
        boolean result = true;
        String tracker_host = ts.getTrackerHost();
        String def_link = ts.getDefaultLink();
        String url_to_test = null;
        StringBuffer buffer = new StringBuffer(256);
        buffer.append(tracker_host);
        switch(which_one) {
        case 1:
            url_to_test = tracker_host;
            break;
        case 2:
            buffer.append('.');
            buffer.append(0).append('.');
            buffer.append(0).append('.');
            buffer.append(0);
            url_to_test = buffer.toString();
            break;
        case 3:
            buffer.append(0).append('.');
            buffer.append('.');
            buffer.append(0).append('.');
            buffer.append(0);
            url_to_test = buffer.toString();
            break;
        case 4:
            buffer.append(0).append('.');
            buffer.append(0).append('.');
            buffer.append('.');
            buffer.append(0);
            url_to_test = buffer.toString();
            break;
        case 5:
            buffer.append(0).append('.');
            buffer.append(0).append('.');
            buffer.append(0).append('.');
            url_to_test = buffer.toString();
            break;
        case 6:
            buffer.append("xxxxxxxxxxxx");
            url_to_test = buffer.toString();
            break;
        case 7:
            buffer.append('.');
            buffer.append('.');
            buffer.append(0).append('.');
            buffer.append(0);
            url_to_test = buffer.toString();
            break;
        case 8:
            buffer.append('.');
            buffer.append(0).append('.');
            buffer.append('.');
            buffer.append(0);
            url_to_test = buffer.toString();
            break;
        case 9:
            buffer.append('.');
            buffer.append(0).append('.');
            buffer.append(0).append('.');
            url_to_test = buffer.toString();
            break;
        case 10:
            buffer.append(0).append('.');
            buffer.append('.');
            buffer.append('.');
            buffer.append(0);
            url_to_test = buffer.toString();
            break;
        case 11:
            buffer.append(0).append('.');
            buffer.append('.');
            buffer.append(0).append('.');
            url_to_test = buffer.toString();
            break;
        case 12:
            buffer.append('.');
            buffer.append(0).append('.');
            url_to_test = buffer.toString();
            break;
        case 13:
            buffer.append(0).append('.');
            buffer.append(0).append('.');
            buffer.append(0).append('.');
            // The current time stands in for the link id, so the url differs on every call.
            buffer.append(System.currentTimeMillis());
            url_to_test = buffer.toString();
            break;
        case 14:
            buffer.append(" ");
            buffer.append("?").append(true);
            buffer.append(0).append('.');
            buffer.append(0).append('.').append("?");
            buffer.append(0).append('.');
            buffer.append(0).append(":");
            url_to_test = buffer.toString();
            break;
        default:
            url_to_test = tracker_host;
            break;
        }
        try { 
            URL url = new URL(url_to_test);
            URLConnection connect = url.openConnection();
            if(connect instanceof HttpURLConnection) {          
                HttpURLConnection httpconn = (HttpURLConnection)connect;
                //Disables the following of redirects. If a redirect code
                //is sent to the browser then it should be received willy
                //nilly without following through. That is sort of the point
                //of the test.
                HttpURLConnection.setFollowRedirects(false);
                httpconn.setInstanceFollowRedirects(false);
                int response = httpconn.getResponseCode();
                if(response == HttpURLConnection.HTTP_MOVED_PERM) {
                    String location = httpconn.getHeaderField("Location");
                    // A 301 with no Location header throws here and is sent to the error log.
                    if(!location.equalsIgnoreCase(def_link)) {
                        Log.println("Default link not returned for " + url_to_test + " Returned URL: " + location);
                        result = false;
                    }
                }
                else {
                    Log.println("Incorrect response code returned by Tracker: " + response);
                    result = false;
                }
                httpconn.disconnect();
            }   
        } catch(Exception ex) {
            if(ex instanceof ConnectException)
                stat.connect_failures++;
            else Errors.println(ex);
        }
        return result;
    }
}
