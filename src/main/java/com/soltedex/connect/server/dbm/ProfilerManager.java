/*
 * Decides when to launch the customer-statistics profiler jobs. Each process call first checks the
 * configured time window. It then checks whether the frequency interval has passed since the last
 * launch, and whether the profiler is enabled with no threads counted as running. If all of these
 * hold, it records the launch time, starts one CustStatsThread per job name and returns how many
 * it started.
 */
package com.soltedex.connect.server.dbm;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.dbm.PMFrequency;
import com.soltedex.connect.common.sysparam.dbm.ProfilerManagerEnabled;
import com.soltedex.connect.common.sysparam.dbm.ProfilerTimeWindow;

class ProfilerManager extends CRMObject {
	
	/**
	 * These are the job names passed to each CustStatsThread. PMCounters uses the same strings as
	 * its keys.
	 */
	static final String CUST_RECENT = "pa_profiler.cust_recent";
	static final String CUST_INTEREST = "pa_profiler.cust_interest";
	static final String CUST_WEEK = "pa_profiler.cust_week";
	static final String CUST_MONTH = "pa_profiler.cust_month";
	
	private ProfilerManager() {
		Debug.DBM.println("ProfilerManager");
	}
	
	
	/**
	 * Zero means nothing has been launched yet in this JVM, which newDay treats as due.
	 */
	private static long lastProcessTime = 0;
	
	static int process() {
	    
		// not in time window
		if (! ProfilerTimeWindow.getInstance().isInTimeWindow(CRMTime.getCurrentDate())) {
			return 0;
		}
		
		if (newDay(lastProcessTime)) {
			Debug.DBMVV.println("new day " + lastProcessTime + ", current thread " + runningThreads +"!");
			if (canRun()) {
				// The launch time is set before the threads start, so the next process call
				// measures the interval from this launch.
				lastProcessTime = CRMTime.getCurrentMillis();
				
				CustStatsThread custRecent = new CustStatsThread(CUST_RECENT);
				custRecent.start();
				
				CustStatsThread custInterest = new CustStatsThread(CUST_INTEREST);
				custInterest.start();
				
				CustStatsThread custWeek = new CustStatsThread(CUST_WEEK);
				custWeek.start();
				
				CustStatsThread custMonth = new CustStatsThread(CUST_MONTH);
				custMonth.start();
				// This is the count of threads just started. Callers get 0 whenever nothing was
				// launched.
				return 4;
			}
		} else {
			Debug.DBMVV.println(lastProcessTime+ " not a new day!");
		}
		return 0;
	}
	
	static void startup() {
	
	}
	
	static void shutdown() {
	
	}
	
	static void restart() {
		
	}
	private void start() {
		
	}
	private void stop() {
		
	}
	
	
	/**
	 * Nothing in this class changes it. canRun allows a launch only while it is zero or below.
	 */
	static int runningThreads = 0;
	static boolean canRun() {
		return (runningThreads <= 0 && isEnabled());
	}
	static boolean isEnabled() {
		return ProfilerManagerEnabled.getInstance().getBoolean();
	}
	
	/**
	 * Example with a frequency of one day: a last launch 25 hours ago returns true, and one 23
	 * hours ago returns false. An elapsed time exactly equal to the frequency also returns false.
	 */
	static boolean newDay(long today) {
		if (today == 0) {
			return true; // never run yet
		}
		long now = CRMTime.getCurrentMillis();
		if (CRMTime.getRealElapsed(today, now) > PMFrequency.getInstance().getFrequencyInMillis()) {
	         return true; // profiler frequency time elapsed
		} 
		return false;
	}
}
