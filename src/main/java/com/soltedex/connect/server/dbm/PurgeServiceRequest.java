/*
 * Carries one purge job as a service request, made of a log object, an optional data row and a
 * retention date. The isPurgeOf predicates sort the request by the runtime type of the log, and
 * two of them also check the data row. The retention date and data row start null and are filled
 * in through their setters after construction. getRetentionMillis turns the stored date into a
 * span measured from the current time.
 */
package com.soltedex.connect.server.dbm;

import com.solritra.common.lib.CRMTime;
import com.soltedex.connect.common.db.EventRow;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.PHClickHistoryRow;
import com.soltedex.connect.common.db.PHCounterHistoryRow;
import com.soltedex.connect.common.db.PHCustAttributesHistoryRow;
import com.soltedex.connect.common.db.PHCustAttributesRow;
import com.soltedex.connect.common.db.PHCustInterestStatsRow;
import com.soltedex.connect.common.db.PHCustMonthStatsRow;
import com.soltedex.connect.common.db.PHCustPreferencesRow;
import com.soltedex.connect.common.db.PHCustSubscriptionsRow;
import com.soltedex.connect.common.db.PHCustWeekStatsRow;
import com.soltedex.connect.common.db.PHCustomerQueueRow;
import com.soltedex.connect.common.db.PHDomainDayAggRow;
import com.soltedex.connect.common.db.PHErrorHistoryRow;
import com.soltedex.connect.common.db.PHEventsRow;
import com.soltedex.connect.common.db.PHLinkMasterRow;
import com.soltedex.connect.common.db.PHMessageHistoryRow;
import com.soltedex.connect.common.db.PHMsgDemoSegAggRow;
import com.soltedex.connect.common.db.PHMsgSegLinkDemoAggRow;
import com.soltedex.connect.common.db.PHReplyHistoryRow;
import com.soltedex.connect.common.db.PHStorageHistoryRow;
import com.soltedex.connect.server.service.ServiceRequest;

import java.util.Date;

public class PurgeServiceRequest extends ServiceRequest
{
	 /**
	  * Held as a plain Object, so its runtime class alone decides which isPurgeOf predicates
	  * answer true.
	  */
	 private Object log;
	 /**
	  * Stays null until setDataRow is called; while it is null, isPurgeOfCustQ and isPurgeOfEvents
	  * return false, because instanceof is false for null.
	  */
	 private Object dataRow;
	 private Date   retainDate;

	 /**
	  * Passes a fixed name to ServiceRequest and stores only the log; dataRow and retainDate keep
	  * their null defaults.
	  */
	 public PurgeServiceRequest(Object log)
	 {
		 super("PurgeServiceRequest");
		 this.log = log;
	 }

	 /**
	  * Both the log and the data row must match, so a PHCustomerQueueRow log with no data row set
	  * yields false.
	  */
	 public boolean isPurgeOfCustQ()             { return log instanceof PHCustomerQueueRow && dataRow instanceof InstanceQueueRow;}
	 public boolean isPurgeOfEvents()            { return log instanceof PHEventsRow        && dataRow instanceof EventRow; }
	 /**
	  * This and the later predicates test only the log, so they answer the same whether or not a
	  * data row was set.
	  */
	 public boolean isPurgeOfErrorHistory()      { return log instanceof PHErrorHistoryRow; }
	 public boolean isPurgeOfCounterHistory()    { return log instanceof PHCounterHistoryRow; }
	 public boolean isPurgeOfCustWeekStats()     { return log instanceof PHCustWeekStatsRow; }
	 public boolean isPurgeOfCustMonthStats()    { return log instanceof PHCustMonthStatsRow; }
	 public boolean isPurgeOfMessageHistory()    { return log instanceof PHMessageHistoryRow; }
	 public boolean isPurgeOfReplyHistory()      { return log instanceof PHReplyHistoryRow; }
	 public boolean isPurgeOfStorageHistory()    { return log instanceof PHStorageHistoryRow; }
	 public boolean isPurgeOfClickHistory()      { return log instanceof PHClickHistoryRow; }
	 public boolean isPurgeOfCustAttributes()    { return log instanceof PHCustAttributesRow; }
	 public boolean isPurgeOfCustAttributesHistory(){ return log instanceof PHCustAttributesHistoryRow; }
	 public boolean isPurgeOfCustPreferences()   { return log instanceof PHCustPreferencesRow; }
	 public boolean isPurgeOfCustSubscriptions() { return log instanceof PHCustSubscriptionsRow; }
	 public boolean isPurgeOfCustInterestStats() { return log instanceof PHCustInterestStatsRow; }
	 public boolean isPurgeOfMsgDemoSegAgg()     { return log instanceof PHMsgDemoSegAggRow; }
	 public boolean isPurgeOfMsgSegLinkDemoAgg() { return log instanceof PHMsgSegLinkDemoAggRow; }
	 public boolean isPurgeOfLinkMaster()        { return log instanceof PHLinkMasterRow; }
	 public boolean isPurgeOfDomainDayAgg()      { return log instanceof PHDomainDayAggRow; }


	 public Object getLog()               { return log; }
	 public Object getDataRow()           { return dataRow; }
	 public Date   getRetentionDate()     { return retainDate; }
	 /**
	  * Recomputed on every call from a fresh Date and retainDate, using the same
	  * CRMTime.getRealElapsed call the purge modules use to turn a retention date into
	  * milliseconds; the result therefore depends on when it is called.
	  */
	 public long   getRetentionMillis()   { return CRMTime.getRealElapsed(new Date(),retainDate); }
	 public void   setDataRow(Object row) { dataRow = row; }
	 public void   setRetentionDate(Date  date) { retainDate = date; }
}
