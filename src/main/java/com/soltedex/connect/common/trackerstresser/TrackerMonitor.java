/*
 * Checks at a fixed interval whether the tracker answers and appends a timestamped RUNNING or DEAD
 * line to a log file and to the debug output. The constructor opens the log in append mode and
 * writes a start banner, and run then loops forever: one HTTP request, one log line, one sleep. A
 * response counts as alive only when it is a redirect, so redirect following is turned off before
 * each request. The URL, log writer, interval and error flag are static, so constructing a second
 * monitor replaces them for any monitor already running.
 */
package com.soltedex.connect.common.trackerstresser;

import com.solritra.common.io.CRMOutputStream;
import com.solritra.common.lib.Util;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.lib.Debug;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

//
// TrackerMonitor
//
// This thread monitors the tracker at regular intervals and reports if the
// tracker is alive or not.
//
class TrackerMonitor extends Thread {
    private static String tracker_url = null;
    private static String logfile = null;
    private static long interval = 0;
    private static PrintWriter outFile = null;
    /**
     * Set when the log cannot be opened or a write throws; from then on logResult writes nothing,
     * and a thread started after that returns at once from run.
     */
    private static boolean anyError = false;

    public TrackerMonitor(String trackerURL, String logFileName, long intervalMS) {
        tracker_url = trackerURL;
        logfile = logFileName;
        interval = intervalMS;
        try {
            // Appending keeps the entries of earlier runs, so one log can cover several restarts.
            outFile = new PrintWriter(new CRMOutputStream("TrackerStresserLog file", 
                                                          new FileOutputStream(logfile, true)));
        } catch (IOException ex) {
            Errors.println(ex);
            outFile = null;
            anyError = true;
        } finally {
            // Print the start banner in the file
            if (outFile != null) {
                Date time = new Date();
                String out = "\n\nStarting Tracker Monitor. " + time.toString() + ".\n";
                outFile.println(out);
                Debug.TE.println(out);
                outFile.flush();
            }
        }
    }

    private void logResult(boolean passed) {
        if (outFile == null || anyError == true) {
            return;
        }
        Date time = new Date();
        String result = "";
        if (passed == true) {
            result = "RUNNING";
        } else {
            result = "DEAD";
        }
        try {
            String out = time.toString() + ": Tracker is " + result + ".\n";
            outFile.println(out);
            Debug.TE.println(out);
        } catch (Exception ex) {
            Errors.println(ex);
            anyError = true;
        } finally {
            // Each entry is flushed at once because the loop never ends normally, so the writer is
            // never closed.
            outFile.flush();
        }
    }

    public void run() {
        if (anyError == true) {
            return;
        }

        while (true) {
            // Starts as alive; every failure path below clears it, so a passing probe is one that
            // reaches the response check without error.
            boolean result = true;
            try {
                Debug.TE.println("Attempting to connect to " + tracker_url);
                URL url = new URL(tracker_url);
                long start = System.currentTimeMillis();
            	URLConnection connect = null;
                // This is a static setting, so it turns off redirect following for every
                // HttpURLConnection in the process, including the worker threads; a connection
                // takes it when it is opened.
                HttpURLConnection.setFollowRedirects(false);

                try {
	                connect = url.openConnection();
	                // Clamps the interval into int range for the timeouts: 60000 gives 60000 ms, a
	                // value above Integer.MAX_VALUE becomes Integer.MAX_VALUE, and a negative one
	                // becomes 0, which URLConnection treats as no timeout.
	                int timeout = (int) Math.min(Math.max(interval, 0), Integer.MAX_VALUE);
	                connect.setConnectTimeout(timeout);
	                connect.setReadTimeout(timeout);
                } catch (IOException ioex) {
                	Debug.TE.println("Connect Failed1");
                	result = false;
                }

	            // A URL whose scheme is not HTTP or HTTPS, or an open that failed, yields no
	            // HttpURLConnection and is logged as DEAD.
	            if (connect != null && connect instanceof HttpURLConnection) {
	            	     	                
	                HttpURLConnection httpconn = (HttpURLConnection)connect;
		
	                // This call sends the request, and with following off it returns the redirect
	                // status itself rather than the status of the page redirected to.
	                int response = httpconn.getResponseCode();
	                // Only a redirect (301, or the 302 of the tracker's servlet) counts as alive; a
	                // 200 or any other code is logged as DEAD.
	                if (response != 301 && response != 302) {
                        Debug.TE.println("Tracker failed to redirect");
                        Debug.TE.println("Response code: " + response);
                        result = false;
	                }
                
        	        httpconn.disconnect();
	           } else {
                    Debug.TE.println("Connect failed3");
                     result = false;
	           }
	        } catch (Exception ex) {
	            Debug.TE.println("Connect failed4");
                result = false;
	            // A refused connection is the ordinary sign of a tracker that is down, so it only
	            // marks the probe DEAD; any other exception is also reported through Errors.
	            if ((ex instanceof ConnectException) == false) {
                    Errors.println(ex);
                } 
	        }

            logResult(result);

            // The sleep comes after the probe, so the period between entries is the interval plus
            // the time the request took.
            Util.sleepMs(interval);
        }
    }
}
