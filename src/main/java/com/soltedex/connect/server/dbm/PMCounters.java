/*
 * Holds one lazily built, process-wide table that maps each of the four profiler job names defined
 * in ProfilerManager to its own TimeCounters group. The constructor registers four counter
 * definitions per job: a total count plus minimum, maximum and total time. Callers get the shared
 * object through getInstance and look a group up by job name with getCounterByName.
 */
package com.soltedex.connect.server.dbm;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.counter.CounterDefinitionConstants;
import com.soltedex.connect.common.counter.TimeCounters;

import java.util.Hashtable;

class PMCounters extends CRMObject {
	
	
	/**
	 * Stays null until the first getInstance call creates it.
	 */
	private static PMCounters instance = null;
	/**
	 * Keys are the ProfilerManager job-name strings and values are TimeCounters. The map is filled
	 * only in the constructor.
	 */
	private Hashtable counters = new Hashtable();
	
	public static PMCounters getInstance() {
		// The outer null check skips the lock once the instance exists. The inner check under the
		// class lock stops two threads that both saw null from each building an instance.
		if (instance == null) {
			synchronized(PMCounters.class) {
				if (instance == null) {
					instance = new PMCounters();
				}
			}
		}
		return instance;
	}
	
	
	/**
	 * Private constructor
	 */
	private PMCounters() {
		TimeCounters tempCounter = new TimeCounters();
		tempCounter.addCounter(CounterDefinitionConstants.DBM_CUST_RECENT_TOTALS);
		tempCounter.addCounter(CounterDefinitionConstants.DBM_CUST_RECENT_TIME_MIN);
		tempCounter.addCounter(CounterDefinitionConstants.DBM_CUST_RECENT_TIME_MAX);
		tempCounter.addCounter(CounterDefinitionConstants.DBM_CUST_RECENT_TIME_TOTALS);

		// Each group is stored under the same constant that ProfilerManager passes when it starts
		// the thread for that job.
		counters.put(ProfilerManager.CUST_RECENT, tempCounter);

		tempCounter = new TimeCounters();
		tempCounter.addCounter(CounterDefinitionConstants.DBM_CUST_INTEREST_TOTALS);
		tempCounter.addCounter(CounterDefinitionConstants.DBM_CUST_INTEREST_TIME_MIN);
		tempCounter.addCounter(CounterDefinitionConstants.DBM_CUST_INTEREST_TIME_MAX);
		tempCounter.addCounter(CounterDefinitionConstants.DBM_CUST_INTEREST_TIME_TOTALS);

		counters.put(ProfilerManager.CUST_INTEREST, tempCounter);

		tempCounter = new TimeCounters();
		tempCounter.addCounter(CounterDefinitionConstants.DBM_CUST_WEEK_TOTALS);
		tempCounter.addCounter(CounterDefinitionConstants.DBM_CUST_WEEK_TIME_MIN);
		tempCounter.addCounter(CounterDefinitionConstants.DBM_CUST_WEEK_TIME_MAX);
		tempCounter.addCounter(CounterDefinitionConstants.DBM_CUST_WEEK_TIME_TOTALS);

		counters.put(ProfilerManager.CUST_WEEK, tempCounter);

		tempCounter = new TimeCounters();
		tempCounter.addCounter(CounterDefinitionConstants.DBM_CUST_MONTH_TOTALS);
		tempCounter.addCounter(CounterDefinitionConstants.DBM_CUST_MONTH_TIME_MIN);
		tempCounter.addCounter(CounterDefinitionConstants.DBM_CUST_MONTH_TIME_MAX);
		tempCounter.addCounter(CounterDefinitionConstants.DBM_CUST_MONTH_TIME_TOTALS);

		counters.put(ProfilerManager.CUST_MONTH, tempCounter);
	}
	
	
	
	/**
	 * Returns null for any name other than the four registered keys. A null name makes Hashtable
	 * throw NullPointerException.
	 */
	TimeCounters getCounterByName(String name) {
		return (TimeCounters) counters.get(name);
	}
}
