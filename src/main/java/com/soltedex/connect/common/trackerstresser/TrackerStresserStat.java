/*
 * Holds one set of tracker-test counters and response times in milliseconds, as public fields that
 * callers fill in and add up. One object serves for a single customer, a single worker thread or
 * the aggregate across threads. Two methods print to the debug output and one writes a block to a
 * result file. Only printCustomerStat computes an average itself; the other two print the stored
 * average_response_time.
 */
package com.soltedex.connect.common.trackerstresser;

import com.soltedex.connect.common.lib.Debug;

import java.io.PrintWriter;

public class TrackerStresserStat
{
    public long tracker_hits = 0;
    /**
     * Not computed here; it stays 0 unless the caller sets it.
     */
    public float average_response_time = 0;
    public float longest_response_time = 0;
    public long cumulative_response_time = 0;
    public long customer_count = 0;
    /**
     * Starts at 0, so a minimum taken across several stats has to be seeded from the first real
     * value.
     */
    public long shortest_response_time = 0;
    /**
     * Printed only by printStatToFile; neither debug printer shows it.
     */
    public long incorrect_url_redirections = 0;
    public float clicks_per_second = 0;
    public long connect_failures = 0;

    public TrackerStresserStat() {
        tracker_hits = 0;
        average_response_time = 0;
        longest_response_time = 0;
        cumulative_response_time = 0;
        customer_count = 0;
        shortest_response_time = 0;
        incorrect_url_redirections = 0;
        clicks_per_second = 0;
        connect_failures = 0;
    }

    public 
    void printCustomerStat(long customer_id) {
        Debug.TE.println("");
        Debug.TE.println("Statistics for Customer " + customer_id + " (All times in millisecs)");
        Debug.TE.println("Total response time for " + tracker_hits + " clicks: " + cumulative_response_time);
        // Integer division by tracker_hits; prints 0 when there were no clicks.
        Debug.TE.println("Average response time: " + (tracker_hits == 0 ? 0 : cumulative_response_time / tracker_hits));
        Debug.TE.println("Tracker hits: " + tracker_hits);
        Debug.TE.println("Longest response time: " + longest_response_time);
        Debug.TE.println("Shortest response time: " + shortest_response_time);
        Debug.TE.println("Connect Failures:         " + connect_failures);
        Debug.TE.println("");
    }

    /**
     * Prints the stored average and rate as they are, so they read 0 unless the thread set them.
     */
    public
    void printThreadStat(int threadNo) {
        Debug.TE.println("");
        Debug.TE.println("Statistics for Thread#" + threadNo + " (All times in millisecs)");
        Debug.TE.println("Customer count: " + customer_count);
        Debug.TE.println("Average response time: " + average_response_time);
        Debug.TE.println("Longest response time: " + longest_response_time);
        Debug.TE.println("Shortest response time: " + shortest_response_time);
        Debug.TE.println("Clicks per second:      " + clicks_per_second);
        Debug.TE.println("Total Tracker hits:     " + tracker_hits);
        Debug.TE.println("Connect Failures:       " + connect_failures);
        Debug.TE.println("");
    }

    public
    void printStatToFile(PrintWriter outFile) {
        outFile.println("Total customers simulated:   " + customer_count);
        outFile.println("Total link clicks simulated: " + tracker_hits);
        outFile.println("Cumulative response time:    " + cumulative_response_time);
        outFile.println("Average response time:       " + average_response_time);        
        outFile.println("Shortest response time:      " + shortest_response_time);
        outFile.println("Longest response time:       " + longest_response_time);
        outFile.println("Clicks per second:           " + clicks_per_second);
        outFile.println("Incorrect URL redirections:  " + incorrect_url_redirections);
        outFile.println("Connect failures:            " + connect_failures);
        outFile.println("");
        // Flushed after every block so each section reaches the file even if later writing stops.
        outFile.flush();
    }
}
