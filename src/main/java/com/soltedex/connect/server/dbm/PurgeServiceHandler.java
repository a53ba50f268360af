/*
 * Purges aged or obsolete rows from the messaging database in batches and records progress on a
 * purge-history log row. handle(ServiceRequest) picks one private handle overload from the
 * request's flags. Each overload builds a select of the key columns of the rows to remove, with
 * its Long bind values, and wraps them in a PurgeWorkUnit; the constructor picked for the log-row
 * type fixes the DML statements and the column names that feed their parameters. performPurge
 * streams the select on one transaction and, for each selected row, adds one batch entry to each
 * DML statement on a second transaction. PurgeWorkUnit.updateLog runs those batches, stores the
 * running count on the log row and commits, every batchSize rows and once more at the end.
 */
package com.soltedex.connect.server.dbm;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.ErrorTypes;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.DBTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.EventRow;
import com.soltedex.connect.common.db.EventTable;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InstanceQueueTable;
import com.soltedex.connect.common.db.InterestRow;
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
import com.soltedex.connect.common.db.PHCustomerQueueTable;
import com.soltedex.connect.common.db.PHDomainDayAggRow;
import com.soltedex.connect.common.db.PHErrorHistoryRow;
import com.soltedex.connect.common.db.PHEventsRow;
import com.soltedex.connect.common.db.PHEventsTable;
import com.soltedex.connect.common.db.PHLinkMasterRow;
import com.soltedex.connect.common.db.PHMessageHistoryRow;
import com.soltedex.connect.common.db.PHMsgDemoSegAggRow;
import com.soltedex.connect.common.db.PHMsgSegLinkDemoAggRow;
import com.soltedex.connect.common.db.PHReplyHistoryRow;
import com.soltedex.connect.common.db.PHRow;
import com.soltedex.connect.common.db.PHStorageHistoryRow;
import com.soltedex.connect.common.db.PreferenceRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.server.service.ServiceHandler;
import com.soltedex.connect.server.service.ServiceRequest;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * Stateless apart from the two static fields, so one instance can serve any number of requests;
 * customer-queue purges are serialized through STRING_LOCK.
 */
public class PurgeServiceHandler extends CRMObject implements ServiceHandler {

	/**
	 * Rows per commit, and also the fetch size of the streaming select, so each fetched chunk
	 * lines up with one executeBatch and commit cycle.
	 */
	private static int batchSize = 250;
	/**
	 * Built with new String so the lock object is a distinct instance rather than the interned
	 * literal, and static so every handler instance shares it.
	 */
	private static final String STRING_LOCK = new String("STRING_LOCK");
	
	/**
	 * Checks the request flags in a fixed order and runs the first match only; a request with no
	 * matching flag does nothing. The log row and data row are cast to the types that flag
	 * implies, so a mismatched request fails with a ClassCastException.
	 */
	public void handle(ServiceRequest svcRequest) {
		PurgeServiceRequest request = (PurgeServiceRequest) svcRequest;
		// A null retention date becomes a retention of 0, which the customer-queue handler treats
		// as "no age filter": every queue row of the instance is purged.
		if (request.isPurgeOfCustQ())
			this.handle((PHCustomerQueueRow)request.getLog(), (InstanceQueueRow)request.getDataRow(),
				request.getRetentionDate() == null ? 0 : request.getRetentionMillis() );
		else if (request.isPurgeOfEvents())
			this.handle((PHEventsRow)request.getLog(), (EventRow)request.getDataRow(), request.getRetentionMillis() );
		else if (request.isPurgeOfErrorHistory())
			this.handle((PHErrorHistoryRow)request.getLog(), request.getRetentionMillis() );
		else if (request.isPurgeOfCounterHistory())
			this.handle((PHCounterHistoryRow)request.getLog(), request.getRetentionMillis() );
		else if (request.isPurgeOfCustWeekStats())
			this.handle((PHCustWeekStatsRow)request.getLog(), request.getRetentionMillis() );
		else if (request.isPurgeOfCustMonthStats())
			this.handle((PHCustMonthStatsRow)request.getLog(), request.getRetentionMillis() );
		else if (request.isPurgeOfMessageHistory())
			this.handle((PHMessageHistoryRow)request.getLog(), request.getRetentionMillis() );
		else if (request.isPurgeOfReplyHistory())
			this.handle((PHReplyHistoryRow)request.getLog(), request.getRetentionMillis() );
		else if (request.isPurgeOfStorageHistory())
			this.handle((PHStorageHistoryRow)request.getLog(), request.getRetentionMillis() );
		else if (request.isPurgeOfClickHistory())
			this.handle((PHClickHistoryRow)request.getLog(), request.getRetentionMillis() );
		else if (request.isPurgeOfCustAttributes())
			this.handle((PHCustAttributesRow)request.getLog(), (AttributeRow)request.getDataRow() );
		else if (request.isPurgeOfCustAttributesHistory())
			this.handle((PHCustAttributesHistoryRow)request.getLog(), request.getRetentionMillis() );
		else if (request.isPurgeOfCustPreferences())
			this.handle((PHCustPreferencesRow)request.getLog(), (PreferenceRow)request.getDataRow());
		else if (request.isPurgeOfCustSubscriptions())
			this.handle((PHCustSubscriptionsRow)request.getLog(), (ConversationRow)request.getDataRow());
		else if (request.isPurgeOfCustInterestStats())
			this.handle((PHCustInterestStatsRow)request.getLog(), (InterestRow)request.getDataRow());
		else if (request.isPurgeOfMsgDemoSegAgg())
			this.handle((PHMsgDemoSegAggRow)request.getLog(), request.getRetentionMillis());
		else if (request.isPurgeOfMsgSegLinkDemoAgg())
			this.handle((PHMsgSegLinkDemoAggRow)request.getLog(), request.getRetentionMillis());
		else if (request.isPurgeOfLinkMaster())
			this.handle((PHLinkMasterRow)request.getLog(), request.getRetentionMillis());
		else if (request.isPurgeOfDomainDayAgg())
			this.handle((PHDomainDayAggRow)request.getLog(), request.getRetentionMillis());
	}
	
	/**
	 * Moves the customer-queue rows of one instance into MESSAGE_HISTORY and then deletes them
	 * from SMPP_MSG_ID and CUSTOMER_QUEUE. The select's column aliases match the names in the work
	 * unit's dArgs, because performPurge reads each parameter value by column name.
	 */
	private void handle(PHCustomerQueueRow phcq, InstanceQueueRow ir, long retentionMillis) {
		VArray qArgs = new VArray();
		qArgs.addElement(new Long(ir.getID()));
		
		// Status that a zero STATUS_CODE is archived as: 999 when the instance was disabled or
		// terminated, 104 otherwise.
		int defaultStatus = 0;
		StringBuffer sb = new StringBuffer();
		
		switch (ir.getStatus()) {
		case InstanceQueueRow.DISABLED_DURING_PREP:
			case InstanceQueueRow.DISABLED_DURING_EXECUTE:
			case InstanceQueueRow.TERMINATED:
				defaultStatus = 999; 
				break;
		default:
			defaultStatus = 104;  
		}
			
		sb.append("select CAMPAIGN_ID, ");
		// Through the database's decode, a STATUS_CODE of 0 is reported as defaultStatus and any
		// other code is kept as is, under the alias STATUS_CODE.
		sb.append(Database.getSQLFunction().decode("STATUS_CODE", "0", defaultStatus+"" , "STATUS_CODE"));
		sb.append(" STATUS_CODE, ");
		sb.append("CURRENT_SEND_ATTEMPT SEND_ATTEMPTS, ");
		// Rows never given a next send date fall back to their creation date, both for the
		// archived SEND_DATETIME and for the age test below.
		sb.append(Database.getSQLFunction().getNVL("NEXT_SEND_DATE", "CREATION_DATE")+" SEND_DATETIME, ");
		sb.append("INSTANCE_ID, CUSTOMER_ID, EVENT_QUEUE_ID ");
		sb.append("from CUSTOMER_QUEUE CQ ");
		sb.append("where INSTANCE_ID = ? ");
		
		// The age filter works in whole days, because the value is bound into "SYSDATE - (?)". For
		// example, 2.5 days = 216000000 ms gives 216000000 / 86400000 = 2, so rows older than 2
		// days are selected.
		if (retentionMillis > 0) {		
			sb.append("and "+Database.getSQLFunction().getNVL("NEXT_SEND_DATE", "CREATION_DATE"));
			sb.append(" < ");
			sb.append(Database.SYSDATE+" - (?)");
			// DB2 needs an explicit "days" unit on date arithmetic; the other databases subtract a
			// plain number of days.
			if (Database.getType() == Database.DB2) 
				sb.append(" days");
			qArgs.addElement(new Long(retentionMillis / (24*60*60*1000)));
		}

		String baseQuery = sb.toString();

		// With the profiler enabled, only rows whose SEQUENCE_ID is null or below the smallest
		// LAST_PROCESS_ID logged for customer_queue are taken, so rows the profiler has not yet
		// read are left in place.
		if(ProfilerManager.isEnabled()){
		    baseQuery += (" and (SEQUENCE_ID is null " +
		            " or SEQUENCE_ID < (select min(LAST_PROCESS_ID) " +
		            " from PROFILER_PROCESS_LOG " +
		            " where SOURCE_TABLE = 'customer_queue'))");
		}
		
		// The customer-queue constructor starts with the update DML in slot 0 and lastcall false,
		// so the first performPurge below does not mark the log row purged.
		PurgeWorkUnit pwu = new PurgeWorkUnit(baseQuery, qArgs, phcq);
		 
		pwu.jobString = "instanceid="+ir.getID() 
				+ (retentionMillis > 0 ? "; retentionMillis=" + retentionMillis : "");

		// Holds the shared lock across both phases so that two customer-queue purges never
		// interleave their update and insert passes.
		synchronized (STRING_LOCK)
		{
			// For archiving messages, rows that already have a MESSAGE_HISTORY row are updated
			// first, and only the rest are inserted in the second pass. Without archiving, a
			// single pass inserts a history row for every selected row.
			if (ir.getMessage().isArchiveSet()) 
			{
				// The update phase keeps only queue rows whose matching MESSAGE_HISTORY row
				// exists, so each UPDATE hits an existing row.
				pwu.query = baseQuery + " and exists (select 1 from MESSAGE_HISTORY "
						+ "   where CUSTOMER_ID = CQ.CUSTOMER_ID " + "     and INSTANCE_ID = CQ.INSTANCE_ID "
						+ "     and EVENT_QUEUE_ID = CQ.EVENT_QUEUE_ID)";
				pwu.phase = "(update phase)";
				performPurge(pwu);
				// The second query is built before the swap, and its not-exists test makes the
				// insert phase skip exactly the rows the update phase archived.
				pwu.query = baseQuery + " and not exists (select 1 from MESSAGE_HISTORY "
						+ "   where CUSTOMER_ID = CQ.CUSTOMER_ID " + "     and INSTANCE_ID = CQ.INSTANCE_ID "
						+ "     and EVENT_QUEUE_ID = CQ.EVENT_QUEUE_ID)";
				pwu.phase = "(insert phase)";
			}
			// Replaces the update DML with the insert DML and sets lastcall true, so the following
			// performPurge finishes by marking the log row PURGED.
			pwu.swapDMLStatements();
			performPurge(pwu);
		}
	}
	
	
	/**
	 * Deletes the queued occurrences of one event that are older than the retention, together with
	 * their detail, XML and attachment rows.
	 */
	private void handle(PHEventsRow phe, EventRow er, long retentionMillis) {  
		
		// Retention is converted to whole minutes for subTime. For example, 7 days = 604800000 ms
		// gives 10080 minutes; the int cast overflows past about 4085 years of retention.
		String query = "select EVENT_QUEUE_ID from EVENT_QUEUE where EVENT_ID = ? "
			+" and STATUS_CODE in (3,99) and INSERT_DATETIME <= "+ 
		Database.getSQLFunction().subTime(
				Database.SYSDATE,
				(int)(retentionMillis/60000L),
				"minutes");
				
		
		VArray qArgs = new VArray();
		qArgs.addElement(new Long(er.getID()));
		
		// Both flags are true, so all four deletes are added: detail, XML, attachment, then
		// EVENT_QUEUE last, so the queue row goes after the rows keyed on it.
		PurgeWorkUnit pwu = new PurgeWorkUnit(query, qArgs, phe, true, true);
		
		// The job string shows the cutoff computed on the application clock, while the query uses
		// the database SYSDATE, so the two can differ by clock skew.
		pwu.jobString = "eventID="+er.getID() 
		+" before " + CRMTime.getDateString(new Date(CRMTime.getCurrentMillis()-retentionMillis));  									
		
		performPurge(pwu);
	}
	
	/**
	 * Deletes error-history rows older than the retention whose ERROR_ID lies in the inclusive
	 * range stored on the log row.
	 */
	private void handle(PHErrorHistoryRow pher, long retentionMillis) {
		String query = "select ERROR_HISTORY_ID from ERROR_HISTORY"
		+" where ERROR_ID between ? and ? and INSERT_DATETIME <= "+
		Database.getSQLFunction().subTime(
				Database.SYSDATE,
				(int) (retentionMillis/60000L),
				"minutes");
		
		VArray qArgs = new VArray();
		// Bound in this order to the two placeholders of "between ? and ?": the minimum first,
		// then the maximum.
		qArgs.addElement(new Long(pher.getMinErrorID()));
		qArgs.addElement(new Long(pher.getMaxErrorID()));
		
		PurgeWorkUnit pwu = new PurgeWorkUnit(query, qArgs, pher);
		
		pwu.jobString = "severity="+pher.getSeverity() 
		+" before " + CRMTime.getDateString(new Date(CRMTime.getCurrentMillis()-retentionMillis));  									
		performPurge(pwu);
	}
	
	
	/**
	 * Deletes COUNTER_HISTORY rows whose END_DATE is at or before the cutoff; the query has no
	 * bind values, so qArgs stays empty.
	 */
	private void handle(PHCounterHistoryRow phch, long retentionMillis) {
		String query = "select COUNTER_HISTORY_ID from COUNTER_HISTORY"
			+" where END_DATE <= "+
			Database.getSQLFunction().subTime(
					Database.SYSDATE,
					(int) (retentionMillis/60000L),
					"minutes");
			
		VArray qArgs = new VArray();
		
		PurgeWorkUnit pwu = new PurgeWorkUnit(query, qArgs, phch);
		
		pwu.jobString = "counterhistorydate"
			+" before " + CRMTime.getDateString(new Date(CRMTime.getCurrentMillis()-retentionMillis));  									
		performPurge(pwu);
	}

	/**
	 * Deletes weekly statistics up to and including the week that starts on the first day of the
	 * week containing the cutoff.
	 */
	private void handle(PHCustWeekStatsRow phcws, long retentionMillis) {
		// The cutoff is truncated to the first day of its week and compared with <=, so the whole
		// week holding that boundary is also removed.
		String query = "select CUSTOMER_ID, STAT_WEEK from CUST_WEEK_STATS"
			+" where STAT_WEEK <= "+
		Database.getSQLFunction().truncTime(
		Database.getSQLFunction().subTime(
				Database.SYSDATE,
				(int) (retentionMillis/60000L),
				"minutes"),
		"1stDayOfWeek");
			
		VArray qArgs = new VArray();
		
		PurgeWorkUnit pwu = new PurgeWorkUnit(query, qArgs, phcws);
		
		pwu.jobString = "custweekstatsdate"
			+" before " + CRMTime.getDateString(new Date(CRMTime.getCurrentMillis()-retentionMillis));  									
		performPurge(pwu);
	}
	

	/**
	 * Deletes monthly statistics strictly before the month that contains the cutoff. The < test on
	 * the truncated month start keeps that month, unlike the <= used for weeks.
	 */
	private void handle(PHCustMonthStatsRow phcms, long retentionMillis) {
		String query = "select CUSTOMER_ID, STAT_MONTH from CUST_MONTH_STATS"
			+" where STAT_MONTH < "+
		Database.getSQLFunction().truncTime(
		Database.getSQLFunction().subTime(
				Database.SYSDATE,
				(int) (retentionMillis/60000L),
				"minutes"),
		"1stDayOfMonth");
			
		VArray qArgs = new VArray();
		
		PurgeWorkUnit pwu = new PurgeWorkUnit(query, qArgs, phcms);
		
		pwu.jobString = "custmonthstatsdate"
			+" before " + CRMTime.getDateString(new Date(CRMTime.getCurrentMillis()-retentionMillis));  									
		performPurge(pwu);
	}


	/**
	 * Only rows with STATUS_CODE above 0 and sent before the cutoff are taken. The work unit
	 * deletes MESSAGE_HISTORY_CONTENT before MESSAGE_HISTORY for each id.
	 */
	private void handle(PHMessageHistoryRow phmh, long retentionMillis) {
		String query = "select MESSAGE_HISTORY_ID from MESSAGE_HISTORY"
			+" where SEND_DATETIME <= "+
			Database.getSQLFunction().subTime(
					Database.SYSDATE,
					(int) (retentionMillis/60000L),
					"minutes") + " and STATUS_CODE > 0";
		
		VArray qArgs = new VArray();
		
		PurgeWorkUnit pwu = new PurgeWorkUnit(query, qArgs, phmh);
		
		pwu.jobString = "messagehistorydate"
			+" before " + CRMTime.getDateString(new Date(CRMTime.getCurrentMillis()-retentionMillis));  									
		performPurge(pwu);
	}


	/**
	 * REPLY_HISTORY has no single id column here, so the four selected columns together identify
	 * each row to delete, REPLY_DATETIME included.
	 */
	private void handle(PHReplyHistoryRow phrh, long retentionMillis) {
		String query = "select CUSTOMER_ID, INSTANCE_ID, EVENT_QUEUE_ID, REPLY_DATETIME from REPLY_HISTORY"
			+" where REPLY_DATETIME <= "+
			Database.getSQLFunction().subTime(
					Database.SYSDATE,
					(int) (retentionMillis/60000L),
					"minutes");
			
		VArray qArgs = new VArray();
		
		PurgeWorkUnit pwu = new PurgeWorkUnit(query, qArgs, phrh);
		
		pwu.jobString = "replyhistorydate"
			+" before " + CRMTime.getDateString(new Date(CRMTime.getCurrentMillis()-retentionMillis));  									
		performPurge(pwu);
	}


	/**
	 * Deletes STORAGE_HISTORY rows in status 30 or 40 that were last updated before the cutoff,
	 * measured in whole days.
	 */
	private void handle(PHStorageHistoryRow phsh, long retentionMillis) {
		String query = "select STORAGE_ID from STORAGE_HISTORY " +
			"where UPDATE_DATETIME <= "+Database.SYSDATE+" - (?) "+
			(Database.getType() == Database.DB2 ? "days" : " ")+" and STATUS_CODE in ("+
					30+","+40+")";
			
		VArray qArgs = new VArray();
		// Whole days, truncated: a retention under one day binds 0, so the test becomes
		// UPDATE_DATETIME <= SYSDATE.
		qArgs.addElement(new Long(retentionMillis/(24*60*60*1000)));
		
		PurgeWorkUnit pwu = new PurgeWorkUnit(query, qArgs, phsh);
		
		pwu.jobString = "storagehistorydate="+CRMTime.getDateString(new Date(CRMTime.getCurrentMillis()-retentionMillis));  									
		performPurge(pwu);
	}


	/**
	 * Deletes clicks older than the cutoff, keyed by customer, instance, event queue entry and
	 * link.
	 */
	private void handle(PHClickHistoryRow phckh, long retentionMillis) {
		String query = "select CUSTOMER_ID, INSTANCE_ID, EVENT_QUEUE_ID, LINK_ID from CLICK_HISTORY " +
			"where DATETIME_CLICK <= "+
			Database.getSQLFunction().subTime(
					Database.SYSDATE,
					(int) (retentionMillis/60000L),
					"minutes");

		// Same profiler guard as the customer queue, against click_history, so clicks that have
		// not been profiled survive the purge.
		if(ProfilerManager.isEnabled()){
		    query += (" and (SEQUENCE_ID is null " +
		            " or SEQUENCE_ID < (select min(LAST_PROCESS_ID) " +
		            " from PROFILER_PROCESS_LOG " +
		            " where SOURCE_TABLE = 'click_history'))");
		}
		
		
		VArray qArgs = new VArray();
		
		PurgeWorkUnit pwu = new PurgeWorkUnit(query, qArgs, phckh);
		
		pwu.jobString = "clickhistorydate"
			+" before " + CRMTime.getDateString(new Date(CRMTime.getCurrentMillis()-retentionMillis));  									
		performPurge(pwu);
	}

	/**
	 * Removes every value of one attribute regardless of age, first copying each row into
	 * CUST_ATTRIBUTES_HISTORY with the current time as ARCHIVE_DATETIME.
	 */
	private void handle(PHCustAttributesRow phca, AttributeRow ar) {		
		// Selects every column the history insert needs, because performPurge binds both the
		// insert and the delete from the same result row.
		String query = "select ATTRIBUTE_ID, CUSTOMER_ID, ATTRIBUTE_VALUE, "+
		"INSERT_DATETIME, INSERT_PROCESS, UPDATE_DATETIME, UPDATE_PROCESS "+
		"from CUST_ATTRIBUTES where ATTRIBUTE_ID = ?";
		
		VArray qArgs = new VArray();
		qArgs.addElement(new Long(ar.getID()));
		
		PurgeWorkUnit pwu = new PurgeWorkUnit(query, qArgs, phca);
		
		pwu.jobString = "Attribute " + ar.getName() + "(" + ar.getID() + ")";					
		performPurge(pwu);
	}

	/**
	 * Deletes attribute history archived before the cutoff, in whole days, computed the same way
	 * as for storage history.
	 */
	private void handle(PHCustAttributesHistoryRow phcah, long retentionMillis) {		
		String query = "select ATTRIBUTE_ID, CUSTOMER_ID, ARCHIVE_DATETIME from CUST_ATTRIBUTES_HISTORY "+
		"where ARCHIVE_DATETIME <= "+Database.SYSDATE+" - (?) "+(Database.getType() == Database.DB2 ? "days" : " ");
		
		VArray qArgs = new VArray();
		// For example, 30 days = 2592000000 ms gives 30; the long arithmetic avoids the int
		// overflow that 2592000000 would cause.
		qArgs.addElement(new Long(retentionMillis/(24*60*60*1000)));
		
		PurgeWorkUnit pwu = new PurgeWorkUnit(query, qArgs, phcah);
		
		pwu.jobString = "Delete all cust_attributes_history records with archive_date <= "			
			+ CRMTime.getDateString(new Date(CRMTime.getCurrentMillis()-retentionMillis));
		performPurge(pwu);
	}


	/**
	 * Removes all customer values of one preference. The delete also matches PREFERENCE_VALUE, so
	 * it needs the value read by the select.
	 */
	private void handle(PHCustPreferencesRow phcp, PreferenceRow pr) {
		String query = "select CUSTOMER_ID, PREFERENCE_ID, PREFERENCE_VALUE from CUST_PREFERENCES where PREFERENCE_ID = ?";
		
		VArray qArgs = new VArray();
		qArgs.addElement(new Long(pr.getID()));
		
		PurgeWorkUnit pwu = new PurgeWorkUnit(query, qArgs, phcp);
		
		pwu.jobString = "Preference " + pr.getName() + "(" + pr.getID() + ")";					
		performPurge(pwu);
	}

	/**
	 * Removes every customer subscription to one conversation.
	 */
	private void handle(PHCustSubscriptionsRow phcs, ConversationRow cr) {
		String query = "select CUSTOMER_ID, CONVERSATION_ID from CUST_SUBSCRIPTION where CONVERSATION_ID = ?";
		
		VArray qArgs = new VArray();
		qArgs.addElement(new Long(cr.getID()));
		
		PurgeWorkUnit pwu = new PurgeWorkUnit(query, qArgs, phcs);
		
		pwu.jobString = "Conversation " + cr.getName() + "(" + cr.getID() + ")";					
		performPurge(pwu);
	}


	/**
	 * Removes every customer's statistics for one interest.
	 */
	private void handle(PHCustInterestStatsRow phcis, InterestRow ir) {
		String query = "select CUSTOMER_ID, INTEREST_ID from CUST_INTEREST_STATS where INTEREST_ID = ?";
		
		VArray qArgs = new VArray();
		qArgs.addElement(new Long(ir.getID()));
		
		PurgeWorkUnit pwu = new PurgeWorkUnit(query, qArgs, phcis);
		
		pwu.jobString = "Interest " + ir.getName() + "(" + ir.getID() + ")";					
		performPurge(pwu);
	}
	
	/**
	 * Deletes MSG_DEMO_SEG_AGG rows last updated before the cutoff. All five selected columns are
	 * matched by the delete, ATTRIBUTE_VALUE included.
	 */
	private void handle(PHMsgDemoSegAggRow phmdsa, long retentionMillis) {
		String query = "select MESSAGE_ID, SEGMENT_ID, INSTANCE_ID, ATTRIBUTE_ID, ATTRIBUTE_VALUE from MSG_DEMO_SEG_AGG where "+
			"UPDATE_DATETIME  <= "+ Database.getSQLFunction().subTime(
				Database.SYSDATE, (int) (retentionMillis/60000L), "minutes");
		
		VArray qArgs = new VArray();
		PurgeWorkUnit pwu = new PurgeWorkUnit(query, qArgs, phmdsa);
		
		pwu.jobString = "msgdemosegagg"
			+" before " + CRMTime.getDateString(new Date(CRMTime.getCurrentMillis()-retentionMillis));  									
		performPurge(pwu);
	}
	

	/**
	 * Same as the previous aggregate purge, for the link-level table; its delete matches six
	 * columns.
	 */
	private void handle(PHMsgSegLinkDemoAggRow phmslda, long retentionMillis) {
		String query = "select LINK_ID, MESSAGE_ID, SEGMENT_ID, ATTRIBUTE_ID, ATTRIBUTE_VALUE, INSTANCE_ID from MSG_SEG_LINK_DEMO_AGG where "+
			"UPDATE_DATETIME <= "+ Database.getSQLFunction().subTime(
					Database.SYSDATE, (int) (retentionMillis/60000L), "minutes");
		
		VArray qArgs = new VArray();
		PurgeWorkUnit pwu = new PurgeWorkUnit(query, qArgs, phmslda);
		
		pwu.jobString = "msgseglinkdemoagg"
			+" before " + CRMTime.getDateString(new Date(CRMTime.getCurrentMillis()-retentionMillis));  									
		performPurge(pwu);
	}
	
	
	/**
	 * Marks links unused since the cutoff by setting their STATUS_CODE to 9999 instead of deleting
	 * them. The select skips links already at 9999, so a later run does not revisit them.
	 */
	private void handle(PHLinkMasterRow phlm, long retentionMillis) {		

		// The same cutoff expression is embedded in all three subqueries.
		String purgePeriod = Database.getSQLFunction().subTime(Database.SYSDATE,
				 (int) (retentionMillis/60000L),
				"minutes");
		String query = "";
		
		// A link qualifies only when no message item naming it was inserted after the cutoff, it
		// has no click after the cutoff, and no instance due after the cutoff uses a message that
		// contains it. On MySQL this is written as NOT IN over a UNION of those three sets.
		if(Database.isMySql()) {
		query = "SELECT DISTINCT LINK_ID FROM LINK_MASTER WHERE STATUS_CODE != 9999 AND LINK_ID > 101 "
			+ " AND LINK_ID not in ( SELECT DISTINCT LINK_MASTER.LINK_ID FROM LINK_MASTER,MESSAGE_ITEMS WHERE "
			+ "MESSAGE_ITEMS.LINK_ID = LINK_MASTER.LINK_ID AND MESSAGE_ITEMS.INSERT_DATETIME > "
			+ purgePeriod+" "+ " UNION SELECT DISTINCT CLICK_HISTORY.LINK_ID FROM CLICK_HISTORY WHERE "
			+ " CLICK_HISTORY.DATETIME_CLICK > " + purgePeriod+" "
			+" UNION SELECT DISTINCT LINK_MASTER.LINK_ID FROM LINK_MASTER, MESSAGE_ITEMS, INSTANCE_QUEUE WHERE "
			+ " MESSAGE_ITEMS.LINK_ID = LINK_MASTER.LINK_ID AND INSTANCE_QUEUE.MESSAGE_ID = MESSAGE_ITEMS.MESSAGE_ID"
			+" AND INSTANCE_QUEUE.NEXT_DUE_DATE > " + purgePeriod + ")";
		}
		else {
			// Other databases express the same set difference with chained MINUS; Database.MINUS
			// holds the keyword for the database in use.
			query = "SELECT DISTINCT LINK_ID FROM LINK_MASTER WHERE STATUS_CODE != 9999 AND LINK_ID > 101 "
				+	Database.MINUS + " SELECT DISTINCT LINK_MASTER.LINK_ID FROM LINK_MASTER,MESSAGE_ITEMS WHERE "
				+ "MESSAGE_ITEMS.LINK_ID = LINK_MASTER.LINK_ID AND MESSAGE_ITEMS.INSERT_DATETIME > "
				+ purgePeriod+" "+Database.MINUS+" SELECT DISTINCT CLICK_HISTORY.LINK_ID FROM CLICK_HISTORY WHERE "
				+ " CLICK_HISTORY.DATETIME_CLICK > " + purgePeriod+" " + Database.MINUS
				+" SELECT DISTINCT LINK_MASTER.LINK_ID FROM LINK_MASTER, MESSAGE_ITEMS, INSTANCE_QUEUE WHERE "
				+ " MESSAGE_ITEMS.LINK_ID = LINK_MASTER.LINK_ID AND INSTANCE_QUEUE.MESSAGE_ID = MESSAGE_ITEMS.MESSAGE_ID"
				+" AND INSTANCE_QUEUE.NEXT_DUE_DATE > " + purgePeriod;
		}
		
		VArray qArgs = new VArray();
				
		PurgeWorkUnit pwu = new PurgeWorkUnit(query, qArgs, phlm);
		pwu.jobString = "linkmaster"
			+" before " + CRMTime.getDateString(new Date(CRMTime.getCurrentMillis()-retentionMillis));  									
		performPurge(pwu);
	}
	
	
	/**
	 * Deletes DOMAIN_DAY_AGG rows last updated before the cutoff. The delete lists CAMPAIGN_ID
	 * before MESSAGE_ID, unlike the select, which works because dArgs follows the delete's order
	 * and values are read by column name.
	 */
	private void handle(PHDomainDayAggRow phdda, long retentionMillis) {
		String query = "select DOMAIN_ID, MESSAGE_ID, CAMPAIGN_ID, SEGMENT_ID, STAT_DAY from DOMAIN_DAY_AGG where "
			+ "UPDATE_DATETIME <= "
			+ Database.getSQLFunction().subTime(Database.SYSDATE, (int) (retentionMillis / 60000L),
					"minutes");

		VArray qArgs = new VArray();
		PurgeWorkUnit pwu = new PurgeWorkUnit(query, qArgs, phdda);

		pwu.jobString = "domaindayagg" + " before "
				+ CRMTime.getDateString(new Date(CRMTime.getCurrentMillis() - retentionMillis));
		performPurge(pwu);
	}

	
	/**
	 * Runs one work unit: it streams the select, binds each row into every DML batch, and flushes
	 * through updateLog every batchSize rows and at the end. The select runs on its own
	 * transaction manager, separate from the one that commits the DML, so committing does not
	 * disturb the open cursor.
	 */
	private void performPurge(PurgeWorkUnit pwu) {
		TransactionManager tmQuery = null;
		TransactionManager tm = null;
		PreparedStatement psQuery = null, ps = null;
		VArray vps = null;
		ResultSet rs = null;
		
		try {
			tmQuery = Database.getDB().getTransactionManager();
			tm = Database.getDB().getTransactionManager();
			
			// init reads the log row's current purge count and logs the start; it must run before
			// any updateLog, which adds rows on top of that count.
			pwu.init();
			psQuery = tmQuery.prepareStatement(pwu.query);				
			psQuery.setFetchSize(batchSize);
			
			// Every query argument must be a Long; this loop binds them in order to the select's
			// placeholders.
			for (int i=0; i<pwu.qArgs.size(); i++) 
				psQuery.setLong(i+1, ((Long)pwu.qArgs.elementAt(i)).longValue());
			
			// Prepared before the select runs, so vps index i always holds the statement for vDML
			// index i.
			vps = getPreparedStatements(tm, pwu);
			rs = psQuery.executeQuery();
			
			DBTable dbRow = new DBTable(rs);
			// Collects every value bound in this run; only toString uses it, for error traces.
			pwu.dArgValues = new VArray();
	
			while (dbRow.next()) {
				for (int i=0; i<vps.size(); i++) {
					ps = (PreparedStatement) vps.elementAt(i);
					
					// The last statement, and the SMPP_MSG_ID delete, take only the key columns
					// from index keys onward. For the customer queue, the history DML gets all 7
					// columns, while SMPP_MSG_ID and CUSTOMER_QUEUE get just INSTANCE_ID,
					// CUSTOMER_ID and EVENT_QUEUE_ID. For attributes, the insert gets all 7 and
					// the delete gets ATTRIBUTE_ID and CUSTOMER_ID. With keys 0 both branches bind
					// everything.
					if (i == vps.size()-1 || isSmppMsgIdStatement(pwu.vDML,i)) {
						for (int j=pwu.keys; j<pwu.dArgs.size(); j++) {
						
							// DB2 also receives the SQL type of the result column, so null values
							// bind with a type; other drivers infer it from the object.
							if (Database.getType() == Database.DB2) 
								ps.setObject(j-pwu.keys+1, dbRow.getObject((String) pwu.dArgs.elementAt(j)), dbRow.getType((String) pwu.dArgs.elementAt(j)));
							else 
								ps.setObject(j-pwu.keys+1, dbRow.getObject((String) pwu.dArgs.elementAt(j)));
							
							pwu.dArgValues.addElement(dbRow.getObject((String) pwu.dArgs.elementAt(j)));
						}
					} else {
						// Statements before the last take every dArgs column in order, so their
						// placeholders must follow dArgs exactly.
						for (int j=0; j<pwu.dArgs.size(); j++) {
							
							if (Database.getType() == Database.DB2) 
								ps.setObject(j+1, dbRow.getObject((String) pwu.dArgs.elementAt(j)), dbRow.getType((String) pwu.dArgs.elementAt(j)));
							else 
								ps.setObject(j+1, dbRow.getObject((String) pwu.dArgs.elementAt(j)));
							
							pwu.dArgValues.addElement(dbRow.getObject((String) pwu.dArgs.elementAt(j)));
						}
					}
					ps.addBatch();
				}
	
				// Counts source rows, not DML entries: one selected row adds an entry to each
				// statement but counts once.
				pwu.rows++;
				DBManager.incrementRowsPurged();
				
				// Flushes after every 250 rows. For example, 600 rows commit at 250 and 500, and
				// the remaining 100 are committed by the final call. A false result means the
				// transaction recorded an error, and the purge stops there.
				if (pwu.rows % batchSize == 0 && !pwu.updateLog(tm, vps))
					return;
			}
			// lastcall decides whether this final flush also marks the log row PURGED; it is false
			// only for the first pass of a two-phase customer-queue purge.
			pwu.updateLog(tm, vps, pwu.lastcall);
		}
		catch (java.sql.SQLException ex) {
			// Runs whatever was batched before the failure, so rows already bound are still
			// applied and counted before the error is escalated.
			if (vps != null)
				pwu.updateLog(tm, vps);						
			tmQuery.handleException(ex).escalate();							
			Errors.println(ex.toString());
		}
		finally {
			// The result set and select statement belong to tmQuery and are released through it;
			// closing tm ends the DML transaction.
			if (tmQuery != null) {
				Database.close(rs);
				tmQuery.yieldStatement(psQuery);
				tmQuery.close();
				tmQuery = null;
			}
	
			if (tm != null) {
				tm.close();
				tm = null;
			}
		}
	}

	/**
	 * Recognizes the SMPP_MSG_ID delete by its text, which is why that statement must begin
	 * exactly with "delete from SMPP_MSG_ID" to get key-only binding.
	 */
	private boolean isSmppMsgIdStatement(VArray vDML, int index) {
		
		String dml = ((String)vDML.elementAt(index));
		if(dml.contains("delete from SMPP_MSG_ID")){
			Debug.DBMV.println("method isSmppMsgIdStatement returned true");
			return true;
		}
		return false;
	}
	/**
	 * Prepares each DML statement on the DML transaction in vDML order and returns them in that
	 * same order; the returned array is created with an initial capacity of 10.
	 */
	private VArray getPreparedStatements(TransactionManager tm, PurgeWorkUnit pwu) 
	throws java.sql.SQLException {
			
			VArray vps = new VArray(10);
			
			for (int i=0; i<pwu.vDML.size(); i++) {
				String DML = (String) pwu.vDML.elementAt(i);
				Debug.DBMV.println("Statement " + i + ": " + DML);
		
				PreparedStatement ps = tm.prepareStatement(DML);
				vps.addElement(ps);
			}
			return vps;
	} 
	
	/**
	 * One purge job: the select, its arguments, the DML run per selected row, the columns feeding
	 * that DML, and the progress counters. Each public constructor fills vDML and dArgs for one
	 * log-row type, and dArgs order must match the placeholder order of the DML.
	 */
	class PurgeWorkUnit {
			
			String query = null;
			/**
			 * Bind values for the select, all Long, in placeholder order.
			 */
			VArray qArgs = null;
			VArray vDML = null;
			/**
			 * Result-column names read for each selected row and bound to the DML parameters in
			 * this order.
			 */
			VArray	dArgs = null;
			PHRow log = null;
			/**
			 * Index in dArgs where the key columns start; statements that bind key columns only
			 * start reading here. It stays 0 when every statement takes all the columns.
			 */
			int keys = 0;
			/**
			 * Slot in vDML that swapDMLStatements overwrites with swapDML.
			 */
			int swapDMLKey = 0;
			/**
			 * Rows processed in this job, used both for the purge count and for the batch boundary
			 * test.
			 */
			long rows = 0;
			/**
			 * Purge count already on the log row when init ran; the stored count is rowsInitial +
			 * rows.
			 */
			long rowsInitial = 0;
			long startTime = 0;
			String swapDML = null;
			String jobString = null;
			String phase = "";
			/**
			 * When true, the final updateLog marks the log row PURGED; the customer-queue unit
			 * starts false until the swap.
			 */
			boolean lastcall = true;
			 
			/**
			 * Private base constructor; the public ones call it first, and the collections it
			 * creates must exist before they add DML.
			 */
			private PurgeWorkUnit(String query, VArray qArgs) {
				this.query = query;
				this.qArgs = qArgs;
		
				// positional index collections
				vDML = new VArray();
				dArgs = new VArray();
				
				startTime = CRMTime.getCurrentMillis();
			}
		
			PurgeWorkUnit(String query, VArray qArgs, PHCustomerQueueRow log) {
				this(query, qArgs);
				this.log = log;
				// Keeps the first pass from finishing the log row; swapDMLStatements turns this
				// back on for the second pass.
				lastcall = false;
		
				vDML.addElement("update MESSAGE_HISTORY " +
						"  set CAMPAIGN_ID = ?, " +
						"      STATUS_CODE = ?, " +
						"      SEND_DATETIME = ?, " +
						"      SEND_ATTEMPTS = ? " +
						"where INSTANCE_ID = ? " +
						"  and CUSTOMER_ID = ? " +
						"  and EVENT_QUEUE_ID = ? ");
		
				// Records the update's slot (0) so the insert later replaces it in place and keeps
				// the statement order.
				swapDMLKey = vDML.size()-1;
				
				// On SQL Server the new history id comes from a stored procedure call; elsewhere
				// from the database's next-id SQL. Both take the same 7 parameters in dArgs order.
				swapDML = "insert into MESSAGE_HISTORY (MESSAGE_HISTORY_ID," +
						"CAMPAIGN_ID, STATUS_CODE, SEND_DATETIME, SEND_ATTEMPTS, " +
						"INSTANCE_ID,CUSTOMER_ID,EVENT_QUEUE_ID ) " +	
						(Database.getType() == Database.SQL ? 
								"execute create_message_history_row N'seq_message_history_id',?,?,?,?,?,?,? " 
								: "values ("+Database.getNextIDSql("message_history_id")+",?,?,?,?,?,?,?)" );
		
				vDML.addElement("delete from SMPP_MSG_ID "
						+"where INSTANCE_ID = ? " 
						+ "  and CUSTOMER_ID = ? "
						+ "  and EVENT_QUEUE_ID = ? " );
				
				vDML.addElement("delete from CUSTOMER_QUEUE "
						+"where INSTANCE_ID = ? " 
						+ "  and CUSTOMER_ID = ? "
						+ "  and EVENT_QUEUE_ID = ? " );
		
		
				// The first four columns feed only the history statement; keys is set to 4 here,
				// so the two deletes bind INSTANCE_ID, CUSTOMER_ID and EVENT_QUEUE_ID.
				dArgs.addElement(new String("CAMPAIGN_ID"));
				dArgs.addElement(new String("STATUS_CODE"));
				dArgs.addElement(new String("SEND_DATETIME"));
				dArgs.addElement(new String("SEND_ATTEMPTS"));
				keys = dArgs.size();
				dArgs.addElement(new String("INSTANCE_ID"));
				dArgs.addElement(new String("CUSTOMER_ID"));
				dArgs.addElement(new String("EVENT_QUEUE_ID"));
			}
		
			/**
			 * The flags let the detail and XML deletes be left out; the attachment and queue
			 * deletes are always added, the queue row last.
			 */
			PurgeWorkUnit(String query, VArray qArgs, PHEventsRow log, boolean hasParameters, boolean hasXml) {
				this(query, qArgs);
				this.log = log;
		
				if (hasParameters)
					vDML.addElement("delete from EVENT_QUEUE_DETAIL where EVENT_QUEUE_ID = ? ");
				if (hasXml)
					vDML.addElement("delete from EVENT_QUEUE_XML where EVENT_QUEUE_ID = ? ");
				
				vDML.addElement("delete from EVENT_QUEUE_ATTACHMENT where EVENT_QUEUE_ID = ? ");
				vDML.addElement("delete from EVENT_QUEUE where EVENT_QUEUE_ID = ? ");
		
				dArgs.addElement(new String("EVENT_QUEUE_ID"));
			}
		
			/**
			 * Single-key units like this one bind the same id to their one delete.
			 */
			PurgeWorkUnit(String query, VArray qArgs, PHErrorHistoryRow log) {
				this(query, qArgs);
				this.log = log;
				vDML.addElement("delete from ERROR_HISTORY where ERROR_HISTORY_ID = ? ");
				dArgs.addElement(new String("ERROR_HISTORY_ID"));
			}
		
			PurgeWorkUnit(String query, VArray qArgs, PHCounterHistoryRow log) {
				this(query, qArgs);
				this.log = log;
				
				vDML.addElement("delete from COUNTER_HISTORY "
							+"where COUNTER_HISTORY_ID = ? ");
		
				dArgs.addElement(new String("COUNTER_HISTORY_ID"));
			}
		
			PurgeWorkUnit(String query, VArray qArgs, PHCustWeekStatsRow log) {
				this(query, qArgs);
				this.log = log;
				vDML.addElement("delete from CUST_WEEK_STATS "
						+"where CUSTOMER_ID = ? " 
						+ "  and STAT_WEEK = ? ");

				dArgs.addElement(new String("CUSTOMER_ID"));
				dArgs.addElement(new String("STAT_WEEK"));
			}
			
			
			PurgeWorkUnit(String query, VArray qArgs, PHCustMonthStatsRow log) {
				this(query, qArgs);
				this.log = log;
				vDML.addElement("delete from CUST_MONTH_STATS "
						+"where CUSTOMER_ID = ? " 
						+ "  and STAT_MONTH = ? ");
		
				dArgs.addElement(new String("CUSTOMER_ID"));
				dArgs.addElement(new String("STAT_MONTH"));
			}

			
			/**
			 * Content is deleted before the history row, and both deletes take MESSAGE_HISTORY_ID.
			 */
			PurgeWorkUnit(String query, VArray qArgs, PHMessageHistoryRow log) {
				this(query, qArgs);
				this.log = log;
				vDML.addElement("delete from MESSAGE_HISTORY_CONTENT "
						+"where MESSAGE_HISTORY_ID = ?");
				vDML.addElement("delete from MESSAGE_HISTORY "
						+"where MESSAGE_HISTORY_ID = ?");
			
				dArgs.addElement(new String("MESSAGE_HISTORY_ID"));
			}

		
			PurgeWorkUnit(String query, VArray qArgs, PHReplyHistoryRow log) {
				this(query, qArgs);
				this.log = log;
				vDML.addElement("delete from REPLY_HISTORY "
						+"where CUSTOMER_ID = ? and INSTANCE_ID = ? and EVENT_QUEUE_ID = ? and REPLY_DATETIME = ? " );
		
				dArgs.addElement(new String("CUSTOMER_ID"));
				dArgs.addElement(new String("INSTANCE_ID"));
				dArgs.addElement(new String("EVENT_QUEUE_ID"));
				dArgs.addElement(new String("REPLY_DATETIME"));
			}

			
			PurgeWorkUnit(String query, VArray qArgs, PHStorageHistoryRow log) {
				this(query, qArgs);
				this.log = log;
				vDML.addElement("delete from STORAGE_HISTORY "
						+"where STORAGE_ID = ?");
			
				dArgs.addElement(new String("STORAGE_ID"));
			}

		
			PurgeWorkUnit(String query, VArray qArgs, PHClickHistoryRow log) {
				this(query, qArgs);
				this.log = log;
				vDML.addElement("delete from CLICK_HISTORY "
						+"where CUSTOMER_ID = ? and INSTANCE_ID = ? and EVENT_QUEUE_ID = ? and LINK_ID = ? " );
		
				dArgs.addElement(new String("CUSTOMER_ID"));
				dArgs.addElement(new String("INSTANCE_ID"));
				dArgs.addElement(new String("EVENT_QUEUE_ID"));
				dArgs.addElement(new String("LINK_ID"));
			}
			
			
			/**
			 * The insert's placeholders follow the full dArgs order, ATTRIBUTE_ID and CUSTOMER_ID
			 * last, while ARCHIVE_DATETIME comes from SYSDATE and not from a parameter.
			 */
			PurgeWorkUnit(String query, VArray qArgs, PHCustAttributesRow log) {
				this(query, qArgs);
				this.log = log;
				vDML.addElement(
					"insert into CUST_ATTRIBUTES_HISTORY" +
					" (ARCHIVE_DATETIME, ATTRIBUTE_VALUE, INSERT_DATETIME, INSERT_PROCESS, UPDATE_DATETIME, UPDATE_PROCESS, ATTRIBUTE_ID, CUSTOMER_ID) " +
					"values ("+Database.SYSDATE+", ?, ?, ?, ?, ?, ?, ?)");
				
				vDML.addElement(
					"delete from CUST_ATTRIBUTES " +
					"where ATTRIBUTE_ID = ? and CUSTOMER_ID = ?");
				
				dArgs.addElement(new String("ATTRIBUTE_VALUE"));
				dArgs.addElement(new String("INSERT_DATETIME"));
				dArgs.addElement(new String("INSERT_PROCESS"));
				dArgs.addElement(new String("UPDATE_DATETIME"));
				dArgs.addElement(new String("UPDATE_PROCESS"));
				// keys is 5, so the delete, as the last statement, binds only ATTRIBUTE_ID and
				// CUSTOMER_ID.
				keys = dArgs.size();
				dArgs.addElement(new String("ATTRIBUTE_ID"));
				dArgs.addElement(new String("CUSTOMER_ID"));
			}
			
				
			/**
			 * The delete repeats the row's own ARCHIVE_DATETIME as an upper bound.
			 */
			PurgeWorkUnit(String query, VArray qArgs, PHCustAttributesHistoryRow log) {
				this(query, qArgs);
				this.log = log;
				vDML.addElement(
				"delete from CUST_ATTRIBUTES_HISTORY "+
				"where ATTRIBUTE_ID = ? and CUSTOMER_ID = ? and ARCHIVE_DATETIME <= ?");
				
				dArgs.addElement(new String("ATTRIBUTE_ID"));
				dArgs.addElement(new String("CUSTOMER_ID"));
				dArgs.addElement(new String("ARCHIVE_DATETIME"));
			}

			
			PurgeWorkUnit(String query, VArray qArgs, PHCustPreferencesRow log) {
				this(query, qArgs);
				this.log = log;
				vDML.addElement(
						"delete from CUST_PREFERENCES "+
						"where CUSTOMER_ID = ? and PREFERENCE_ID = ? and PREFERENCE_VALUE = ?");

					dArgs.addElement(new String("CUSTOMER_ID"));
					dArgs.addElement(new String("PREFERENCE_ID"));
					dArgs.addElement(new String("PREFERENCE_VALUE"));
			}
			
			
			PurgeWorkUnit(String query, VArray qArgs, PHCustSubscriptionsRow log) {
				this(query, qArgs);
				this.log = log;
				vDML.addElement(
						"delete from CUST_SUBSCRIPTION "+
						"where CUSTOMER_ID = ? and CONVERSATION_ID = ?");
				
				dArgs.addElement(new String("CUSTOMER_ID"));
				dArgs.addElement(new String("CONVERSATION_ID"));
			}

			
			PurgeWorkUnit(String query, VArray qArgs, PHCustInterestStatsRow log) {
				this(query, qArgs);
				this.log = log;
				vDML.addElement("delete from CUST_INTEREST_STATS where CUSTOMER_ID = ? and INTEREST_ID = ?");

				dArgs.addElement(new String("CUSTOMER_ID"));
				dArgs.addElement(new String("INTEREST_ID"));
			}
			
			
			PurgeWorkUnit(String query, VArray qArgs, PHMsgDemoSegAggRow log) {
				this(query, qArgs);
				this.log = log;
				vDML.addElement("delete from MSG_DEMO_SEG_AGG where " +
					"MESSAGE_ID = ? and SEGMENT_ID = ? and INSTANCE_ID = ? and ATTRIBUTE_ID = ? and ATTRIBUTE_VALUE = ?");

				dArgs.addElement(new String("MESSAGE_ID"));
				dArgs.addElement(new String("SEGMENT_ID"));
				dArgs.addElement(new String("INSTANCE_ID"));
				dArgs.addElement(new String("ATTRIBUTE_ID"));
				dArgs.addElement(new String("ATTRIBUTE_VALUE"));
			}
			
			
			PurgeWorkUnit(String query, VArray qArgs, PHMsgSegLinkDemoAggRow log) {
				this(query, qArgs);
				this.log = log;
				vDML.addElement("delete from MSG_SEG_LINK_DEMO_AGG where LINK_ID = ? and MESSAGE_ID = ? and SEGMENT_ID = ? and " +
						"ATTRIBUTE_ID = ? and ATTRIBUTE_VALUE = ? and INSTANCE_ID = ?");

				dArgs.addElement(new String("LINK_ID"));
				dArgs.addElement(new String("MESSAGE_ID"));
				dArgs.addElement(new String("SEGMENT_ID"));
				dArgs.addElement(new String("ATTRIBUTE_ID"));
				dArgs.addElement(new String("ATTRIBUTE_VALUE"));
				dArgs.addElement(new String("INSTANCE_ID"));
			}
			
			/**
			 * The only unit whose DML is an update rather than a delete; the select's STATUS_CODE
			 * != 9999 test pairs with it.
			 */
			PurgeWorkUnit(String query, VArray qArgs, PHLinkMasterRow log) {
				this(query, qArgs);
				this.log = log;
				vDML.addElement("update LINK_MASTER set STATUS_CODE = 9999 where LINK_ID = ? ");
				dArgs.addElement(new String("LINK_ID"));
			}
			
			PurgeWorkUnit(String query, VArray qArgs, PHDomainDayAggRow log) {
				this(query, qArgs);
				this.log = log;
				vDML.addElement("delete from DOMAIN_DAY_AGG where "
						+"DOMAIN_ID = ? and CAMPAIGN_ID = ? and MESSAGE_ID = ? and SEGMENT_ID = ? and STAT_DAY = ?" );
		
				dArgs.addElement(new String("DOMAIN_ID"));
				dArgs.addElement(new String("CAMPAIGN_ID"));
				dArgs.addElement(new String("MESSAGE_ID"));
				dArgs.addElement(new String("SEGMENT_ID"));
				dArgs.addElement(new String("STAT_DAY"));
			}

			
			
			/**
			 * Must run at the start of each performPurge. Each call re-reads the purge count and
			 * logs the start line with the current phase.
			 */
			void init() {
				rowsInitial = log.getPurgeCount();
				Debug.DBM.println("Purge Start: " + jobString + phase);
				Debug.DBMV.println(query);
			}
		
			/**
			 * Valid only for the customer-queue unit; for others swapDML is null and slot 0 would
			 * be replaced with null.
			 */
			void swapDMLStatements() {
				vDML.setElementAt(swapDML, swapDMLKey);
				lastcall = true;
			}
		
			/**
			 * Intermediate flush: commits batches and count but never marks the log row purged.
			 */
			boolean updateLog(TransactionManager tm, VArray vps) {
				return updateLog(tm,vps,false);
			}	
			
			
		
			/**
			 * Runs each statement's batch in vDML order, then writes the purge count to the log
			 * row and commits, all on the DML transaction, so the count and the deletes commit
			 * together. Returns false once the transaction has recorded an error.
			 */
			boolean updateLog(TransactionManager tm, VArray vps, boolean done) {
				PreparedStatement ps = null; 
				
				try {
					for (int i=0; i<vps.size(); i++) {
						ps = (PreparedStatement) vps.elementAt(i);
						
						try {
							ps.executeBatch();
						} catch (SQLException ex) {
							// An exception that the database layer classifies as a warning is
							// logged and the next batch still runs; any other exception aborts the
							// flush.
							if (Database.isSqlWarning(ex)) {
								Debug.DBM.println(jobString + " : SQL warning during executeBatch() ignored: " + ex.toString());
							} else {
								throw ex;
							}
						}
					}
					
					log.setPurgeCount(rowsInitial+rows);
					log.update(tm);
					tm.commit();
				} catch (java.sql.SQLException ex) {
					// Rolls back the whole flush: every statement's batch since the last commit,
					// plus the count update.
					tm.rollback();    
					Errors.println(ex, "PURGE error:");
					// The skipped count shown is the size of the rolled-back batch. For example,
					// rows 610 gives 610 % 250 = 110, and rows 500 gives 0, which is shown as the
					// full 250.
					if (Database.getErrorType(ex) == ErrorTypes.DB_UNIQUE_KEY_VIOLATION)  {
						// the failed batch is dropped and the purge goes on
						long skipped = rows % batchSize;
	
						// Inside the inner class, toString() is this work unit's trace, so the log
						// carries the query, DML and bound values.
						Errors.println(ex,toString());
						
						Errors.println(jobString + ": PK Violation!  Skipping " + (skipped == 0 ? batchSize : skipped)
									+ " records");
	
					} else {
						// Errors other than a unique-key violation are escalated through the
						// transaction manager, which feeds the hasError result below.
						tm.handleException(ex).escalate();
						Errors.println(jobString + ": " + ex.toString());
					}
				}
				finally {
					// Runs after both success and failure, so the final call marks the log row
					// PURGED and commits even when its batches were rolled back.
					if (done) {
						Debug.DBM.println("Purge   End: " + jobString + "; "
							+ "rows="+rows + ", "
							+"time(ms)= "+ String.valueOf(CRMTime.getCurrentMillis()-startTime));
						log.setStatus(PHRow.PURGED);
						log.update(tm);
						tm.commit();
					}
				}	
				return !tm.hasError();
			}

			/**
			 * Filled by performPurge with every value bound in the run, used only by the trace
			 * below.
			 */
			VArray dArgValues = null;
			@Override
			public String toString() {
				StringBuffer sb = new StringBuffer();
				
				try {
					sb.append("PurgeWorkUnit[job=").append(jobString)
					.append(", phase=").append(phase)
					.append(", rows=").append(rows)
					.append(", last call=").append(lastcall)
					.append(" !@{").append(Util.newLine);
					
					sb.append("query: ").append(query).append(Util.newLine);
					
					sb.append("query args: ");
					if (qArgs != null) {
						for (int i=0; i<qArgs.size(); i++) {
							sb.append("[i=").append(i).append(":").append(qArgs.elementAt(i)).append("] ");
						}
					}
					sb.append(Util.newLine).append("DML statements:").append(Util.newLine);
					
					if (vDML != null) {
						for ( int i=0; i<vDML.size(); i++) {
							sb.append("DML[").append(i).append("]: ").append((String)vDML.elementAt(i)).append(Util.newLine);
						}
					}
					sb.append("DML args: ");
					if (qArgs != null) {
						for (int i=0; i<qArgs.size(); i++) {
							sb.append("[").append(qArgs.elementAt(i)).append("] ");
						}
					}
					sb.append(Util.newLine);
					
					sb.append("swap DML: ").append(swapDML).append(Util.newLine);
					sb.append("DML arg values: ");
					if (dArgValues != null) {
						for (int i=0; i<dArgValues.size(); i++) {
							sb.append(dArgValues.elementAt(i));
						}
					}
					
					sb.append("}@!").append(Util.newLine);
				}
				catch (Exception e) {
					Errors.println(e,"Can't trace PurgeWorkUnit:" + sb.toString());
				}
				return sb.toString();
			}
				
		}
		
	
/**
 * Manual harness: it initializes configuration and the database manager, creates the purge-history
 * rows, looks up an executable instance and event 110, and runs the event purge.
 */
public static void main(String []args) {
	Config.init();
	new DBManager();
	PHCustomerQueueTable.getInstance().createRow(107L);
	PHEventsRow pher = PHEventsTable.getInstance().createRow(110L, CRMTime.getCurrentDate());
	VArray array = InstanceQueueTable.getInstance().getByStatus(InstanceQueueRow.EXECUTABLE);
	InstanceQueueRow ir = (InstanceQueueRow)array.firstElement();
	EventRow er = (EventRow) EventTable.getInstance().getRow(110L);
	PurgeServiceHandler h = new PurgeServiceHandler();
	
	// Zero retention puts the cutoff at the database's current time, so every occurrence of the
	// event with a qualifying status is purged.
	h.handle(pher,er,0);
}
}
