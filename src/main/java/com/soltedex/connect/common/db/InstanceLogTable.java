/*
 * Queries the INSTANCE_LOG table through a singleton, returning log rows by instance, type and
 * attempt, and sums customer counts and elapsed seconds per log type, either over all time or over
 * a time interval. getInstanceIdsByInterval runs a raw JDBC query for instance ids whose logs
 * overlap an interval. The query is limited to the current user's company, and to the user's
 * departments unless the user has access to all departments. It retries a failed query up to three
 * times, then drops instances with no targeted customers or too little delivery unless all
 * instances were requested.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.InstanceAttempt;
import com.soltedex.connect.common.lib.LongDictionary;
import com.soltedex.connect.common.sysparam.sys.InterestingDeliveryRatio;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

public class InstanceLogTable extends DataTable {

	private static InstanceLogTable table = new InstanceLogTable();
	/**
	 * Matches a log row that started inside the interval, was updated inside it, or started before
	 * it and was updated after it. For an interval of 10:00–11:00, a row from 09:00 to 12:00
	 * matches only through the third branch. The six placeholders take start and end in pairs,
	 * three times.
	 */
	private static final String TIME_QUERY = 
		" (INSTANCE_LOG.START_DATETIME between ? and ? or" +
		"\tINSTANCE_LOG.UPDATE_DATETIME between ? and ? or" +
		"\t(INSTANCE_LOG.START_DATETIME < ? and INSTANCE_LOG.UPDATE_DATETIME > ?))";

	public static InstanceLogTable getInstance() { return table; }

	private InstanceLogTable() {
		super("INSTANCE_LOG");
	}

	public InstanceLogRow createLogRow() {
		return (InstanceLogRow)super.createRow();
	}

	/**
	* Get last log row based on a specified instance ID
	* and a specified log type.
	*/
	private InstanceLogRow getLastRow(InstanceQueueRow instance, int logType)
		{
		// Ordering by ATTEMPT_NUMBER descending puts the highest attempt first.
		DataSelect ds = new DataSelect("INSTANCE_ID = ? and LOG_TYPE_CODE = ?");
		ds.addParam(instance.getID());
		ds.addParam(logType);
		ds.setOrder("ATTEMPT_NUMBER desc");

		return (InstanceLogRow)getRow(ds);
		}

	public InstanceLogRow getLastPrepRow(InstanceQueueRow instance)
		{
		return getLastRow(instance, InstanceLogRow.TQPREP);
		}

	public InstanceLogRow getLastExecutionRow(InstanceQueueRow instance)
		{
		return getLastRow(instance, InstanceLogRow.TQEXECUTION);
		}

	public InstanceLogRow getLastSyncRow(InstanceQueueRow instance)
		{
		return getLastRow(instance, InstanceLogRow.INSTANCE_SYNC);
		}

	public InstanceLogRow getRow(InstanceAttempt ia, int logType)
		{
		// Picks the single log row for one exact execution attempt, rather than the latest one.
		String query = "INSTANCE_ID = ? and LOG_TYPE_CODE = ? and ATTEMPT_NUMBER = ?";
		DataSelect ds = new DataSelect(query);
		ds.addParam(ia.getInstanceId());
		ds.addParam(logType);
		ds.addParam(ia.getExecutionAttempt());

		return (InstanceLogRow)getRow(ds);
		}

	public InstanceLogRow getCreateSyncLogRow(InstanceAttempt ia)
		{
		InstanceLogRow ilr = getInstance().getRow(ia, InstanceLogRow.INSTANCE_SYNC);
		// If no sync row exists for the attempt, a new one is built with its keys and the current
		// time as start. This method does not save it.
		if (ilr == null)
			{
			ilr = (InstanceLogRow)createRow();
			ilr.setInstanceID(ia.getInstanceId());
			ilr.setLogType(InstanceLogRow.INSTANCE_SYNC);
			ilr.setAttemptNumber(ia.getExecutionAttempt());
			ilr.setStartDate(CRMTime.getCurrentDate());
			}

		return ilr;
		}

	public VArray getRows(InstanceQueueRow instance)
		{
		String where = "INSTANCE_ID = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam(instance.getID());
		return getRows(ds);
		}

	public VArray getPreppingRows(InstanceQueueRow instance)
	{
		// Prep rows with no END_DATETIME, that is, prep runs not yet marked as finished.
		DataSelect ds = new DataSelect("INSTANCE_ID = ? and LOG_TYPE_CODE = ? and END_DATETIME is null");
		ds.addParam(instance.getID());
		ds.addParam(InstanceLogRow.TQPREP);
		return getRows(ds);
	}

	private long getTotalCustomers(long instanceID, int logType)
	{
		// Sums CUSTOMER_COUNT over every row of the instance and type, whatever its time.
		DataSummation ds = new DataSummation("CUSTOMER_COUNT");
		ds.setWhere("INSTANCE_ID = ? and LOG_TYPE_CODE = ?");
		ds.addParam(instanceID);
		ds.addParam(logType);
		return getSum(ds);
	}

	private long getTotalCustomers(long instanceID, int logType, Date startDate, Date endDate)
	{
		DataSummation ds = new DataSummation("CUSTOMER_COUNT");
		ds.setWhere("INSTANCE_ID = ? and LOG_TYPE_CODE = ? and " + TIME_QUERY);
		ds.addParam(instanceID);
		ds.addParam(logType);
		// Binds start and end three times, after the id and type, to fill TIME_QUERY's six
		// placeholders in order.
		for (int i = 0; i < 3; i++)
		{
			ds.addParam(startDate);
			ds.addParam(endDate);
		}
		return getSum(ds);
	}

	public long getCountPrepped(long instanceID)
	{
		return getTotalCustomers(instanceID, InstanceLogRow.TQPREP);
	}

	public long getCustomersTargeted(long instanceID)
	{
		// Computes the same prep total as getCountPrepped.
		return getTotalCustomers(instanceID, InstanceLogRow.TQPREP);
	}

	public long getCustomersTargeted(long instanceID, Date startDate, Date endDate)
	{
		return getTotalCustomers(instanceID, InstanceLogRow.TQPREP, startDate, endDate);
	}

		public long getCountExecuted(long instanceID) {
			return getTotalCustomers(instanceID, InstanceLogRow.TQEXECUTION);
			}

		public long getCustomersExecuted(long instanceID) {
			return getTotalCustomers(instanceID, InstanceLogRow.TQEXECUTION);
			}

		public long getCustomersSynced(long instanceID) {
			return getTotalCustomers(instanceID, InstanceLogRow.INSTANCE_SYNC);
			}

		public long getCustomersSynced(long instanceID, Date startDate, Date endDate) {
			return getTotalCustomers(instanceID, InstanceLogRow.INSTANCE_SYNC, startDate, endDate);
			}

		public VArray getPreppedRows(long instanceID) {
			return getCountRows(instanceID, InstanceLogRow.TQPREP);
			}

		private long getSumSeconds(long instanceID, long logType) {
			// Gives each row's duration in seconds. A missing END_DATETIME is replaced with the
			// database's current time, so an open row counts up to now: started 10:00, no end, now
			// 10:05 gives 300.
			String clause = Database.getSQLFunction().diffTime(
					Database.getSQLFunction().getNVL("END_DATETIME", Database.SYSDATE)
					+ " - START_DATETIME", "seconds");

			DataSummation ds = new DataSummation(clause);
			ds.setWhere("INSTANCE_ID = ? and LOG_TYPE_CODE = ?");
			ds.addParam(instanceID);
			ds.addParam(logType);

			return getSum(ds);
			}

		private long getSumSeconds(long instanceID, long logType, Date startDate, Date endDate) {
			String clause = Database.getSQLFunction().diffTime(
					Database.getSQLFunction().getNVL("END_DATETIME", Database.SYSDATE)
					+ " - START_DATETIME", "seconds");

			DataSummation ds = new DataSummation(clause);
			ds.setWhere("INSTANCE_ID = ? and LOG_TYPE_CODE = ? and " + TIME_QUERY);
			ds.addParam(instanceID);
			ds.addParam(logType);
			for (int i = 0; i < 3; i++)
			{
				ds.addParam(startDate);
				ds.addParam(endDate);
			}

			return getSum(ds);
			}

		public long getPreppedSeconds(long instanceID) {
			return getSumSeconds(instanceID, InstanceLogRow.TQPREP);
			}

		public long getPreppedSeconds(long instanceID, Date startDate, Date endDate) {
			return getSumSeconds(instanceID, InstanceLogRow.TQPREP, startDate, endDate);
			}

		public long getDeliverySeconds(long instanceID) {
			return getSumSeconds(instanceID, InstanceLogRow.TQEXECUTION);
			}

		public long getDeliverySeconds(long instanceID, Date startDate, Date endDate) {
			return getSumSeconds(instanceID, InstanceLogRow.TQEXECUTION, startDate, endDate);
			}

		public VArray getDeliveryRows(long instanceID) {
			return getCountRows(instanceID, InstanceLogRow.TQEXECUTION);
			}

		private VArray getCountRows(long instanceID, int logType) {
			// Only rows that recorded at least one customer are returned.
			DataSelect ds = new DataSelect("INSTANCE_ID = ? and LOG_TYPE_CODE = ? and CUSTOMER_COUNT > 0");
			ds.addParam(instanceID);
			ds.addParam(logType);
			return getRows(ds);
			}

		// Return instance ids which have a start/update date in the given
		// 'start' and 'end' interval.  Unless all instances are requested,
		// uninteresting instances are filtered out.
		public LongDictionary getInstanceIdsByInterval(Date start, Date end, boolean fShowAllInstances) {

			// Repeat a limited number of times until the query succeeds.

			LongDictionary ld = null;

			// Tries the query a few times with a pause between attempts; doGetInstanceIdsByInterval
			// returns null after a SQL failure, and an empty result is used if every attempt fails.
			for (int attempt = 0; ld == null && attempt < 3; attempt++) {
				// The pause comes only before a retry, not before the first try.
				if (attempt > 0) {
					try {
						Thread.sleep(1000L);
						}
					catch (InterruptedException e) {
						// The interrupt flag is restored and retrying stops, so a null result
						// falls through to the empty dictionary.
						Thread.currentThread().interrupt();
						break;
						}
					}
				// fShowAllInstances is passed as includeStaging, so asking for all instances also
				// keeps staging-priority instances in the query.
				ld = doGetInstanceIdsByInterval(start, end, fShowAllInstances, CRMRuntime.getInstance().getUser().getCompanyID());
				}
			if (ld == null) {
				ld = new LongDictionary();
				}

			if (fShowAllInstances) {
				return ld;
				}

			// Only show instances which
			// 	1. Delivered > minimum ratio (INTERESTING_DELIVERY_RATIO)
			//  --- OR ---
			//  2. For early attempts, there were also targeting instancelogs

			long[] elements = ld.getElements();
			for (int i=0; i<elements.length; i++) {
				long id = elements[i];
				long custTargeted = getCustomersTargeted(id, start, end);

				// Completely filter anything which has no targeted customers
				if (custTargeted == 0) {
					Debug.DBV.println("GetInstanceIdsByInterval: Filter instance "
							+id+" (custTargeted=0)");
					ld.remove(id);
					continue;
					}

				// An instance stays if it has a prep log, or any log with an attempt number below
				// 5, overlapping the interval.
				if (wasTargetingOrEarlyAttempt(id, 5, start, end)) continue;

				if (metMinimumDeliveryRatio(id, custTargeted, start, end)) continue;

				// Filter instances which don't meet the minimum ratio AND
				// have no initial targeting messages
				Debug.DBV.println("GetInstanceIdsByInterval: Filter instance "
						+id+" (not \"interesting\")");
				ld.remove(id);
				}

			return ld;
			}

		// True if the synced/targeted ratio exceeds the configured
		// interesting delivery ratio (a percentage).
		private boolean metMinimumDeliveryRatio(
				final long instanceId, final long custTargeted,
				final Date start, final Date end)
			{
			// The setting is a percentage turned into a fraction. With a setting of 20, 50 synced
			// out of 200 targeted gives 0.25 > 0.2, so the instance is kept; exactly 40 synced
			// gives 0.2, which is not greater, so it fails.
			double ratioDeliveredMin = InterestingDeliveryRatio.getInstance().getValueNoCache() / 100D ;
			long custDelivered = getCustomersSynced(instanceId, start, end);
			return (((double)custDelivered / custTargeted) > ratioDeliveredMin);
			}

		// Only show qualifying instances that have an earlier attempt
		// number or a targeting instancelog.

		private boolean wasTargetingOrEarlyAttempt(final long instanceId,
				final int attempt, final Date start, final Date end) {

			// Uses the same TIME_QUERY overlap test, so the start/end pair is bound three times
			// after the id, type and attempt.
			String query = "INSTANCE_ID = ? and "
					+ "(LOG_TYPE_CODE = ? or ATTEMPT_NUMBER < ?) and "
					+ TIME_QUERY;

			DataSelect ds = new DataSelect(query);
			ds.addParam(instanceId);
			ds.addParam(InstanceLogRow.TQPREP);
			ds.addParam(attempt);
			ds.addParam(start);
			ds.addParam(end);
			ds.addParam(start);
			ds.addParam(end);
			ds.addParam(start);
			ds.addParam(end);

			return exists(ds);
			}

		private LongDictionary doGetInstanceIdsByInterval(
				Date start, Date end, boolean includeStaging, long companyId)
			{
			String query = null;
			UserRow user = CRMRuntime.getInstance().getUser();
			// Four query forms are built: staging included or excluded, crossed with company-wide
			// or per-user department access. The company id is placed in the text, and TIME_QUERY
			// always supplies the first six placeholders.
			if(includeStaging)
				{
				query = "select distinct(INSTANCE_LOG.INSTANCE_ID) " +
				"   from INSTANCE_LOG, INSTANCE_QUEUE, INTERACTION_MASTER, CAMPAIGN_MASTER ";

			if(user.hasAccessToAllDepartments())
					{
					query += 
					" where " + 
					TIME_QUERY +
					" and INSTANCE_LOG.INSTANCE_ID = INSTANCE_QUEUE.INSTANCE_ID " +
					" and INSTANCE_QUEUE.INTERACTION_ID = INTERACTION_MASTER.INTERACTION_ID " +
					" and INTERACTION_MASTER.STATUS_CODE!=" + InteractionRow.STATUS_DELETED +
					" and CAMPAIGN_MASTER.CAMPAIGN_ID=INTERACTION_MASTER.CAMPAIGN_ID " +
					" and CAMPAIGN_MASTER.COMPANY_ID = " + companyId;
					}
				else
					{
				// Joining DEPARTMENT_DETAIL on the user's id limits the results to campaigns in
				// departments linked to that user.
				query += " , DEPARTMENT_DETAIL "+
				" where "+
				TIME_QUERY +
				" and INSTANCE_LOG.INSTANCE_ID = INSTANCE_QUEUE.INSTANCE_ID " +
				" and INSTANCE_QUEUE.INTERACTION_ID = INTERACTION_MASTER.INTERACTION_ID " +
				" and INTERACTION_MASTER.STATUS_CODE!=" + InteractionRow.STATUS_DELETED +
				" and CAMPAIGN_MASTER.CAMPAIGN_ID=INTERACTION_MASTER.CAMPAIGN_ID " +
				" and CAMPAIGN_MASTER.DEPARTMENT_ID=DEPARTMENT_DETAIL.DEPARTMENT_ID and "+
				" DEPARTMENT_DETAIL.USER_ID = ?";
				}
				}
			else
				{
				query = "select distinct(INSTANCE_LOG.INSTANCE_ID) " +
				"   from INSTANCE_LOG, INSTANCE_QUEUE, INTERACTION_MASTER, CAMPAIGN_MASTER ";

			if(user.hasAccessToAllDepartments())
					{
					query += 
					" where INSTANCE_LOG.INSTANCE_ID = INSTANCE_QUEUE.INSTANCE_ID " +
					" and INSTANCE_QUEUE.INTERACTION_ID = INTERACTION_MASTER.INTERACTION_ID " +
					" and INTERACTION_MASTER.STATUS_CODE!=" + InteractionRow.STATUS_DELETED +
					" and " + TIME_QUERY +
					" and\tINSTANCE_QUEUE.PRIORITY_CODE != " + InstanceQueueRow.STAGING_PRIORITY +
					" and CAMPAIGN_MASTER.CAMPAIGN_ID=INTERACTION_MASTER.CAMPAIGN_ID " +
					" and CAMPAIGN_MASTER.COMPANY_ID = " + companyId;
					}
				else
					{
				query += " , DEPARTMENT_DETAIL "+
				" where INSTANCE_LOG.INSTANCE_ID = INSTANCE_QUEUE.INSTANCE_ID " +
				" and INSTANCE_QUEUE.INTERACTION_ID = INTERACTION_MASTER.INTERACTION_ID " +
				" and INTERACTION_MASTER.STATUS_CODE!=" + InteractionRow.STATUS_DELETED +
				" and " + TIME_QUERY +
				" and\tINSTANCE_QUEUE.PRIORITY_CODE != " + InstanceQueueRow.STAGING_PRIORITY +
				" and CAMPAIGN_MASTER.CAMPAIGN_ID=INTERACTION_MASTER.CAMPAIGN_ID " +
				" and DEPARTMENT_DETAIL.DEPARTMENT_ID=CAMPAIGN_MASTER.DEPARTMENT_ID and "+
				" DEPARTMENT_DETAIL.USER_ID = ?";
				}
			}

    Database db = Database.getDB();
    TransactionManager tm = db.getTransactionManager();
    PreparedStatement pstmt = null;
    ResultSet rs = null;

			try {
					Debug.DBV.println("GetInstanceIdsByInterval: Query:\""+query+"\", "
					+"Start:\""+start.toString()+"\", End:\""+end.toString()+"\"");
					pstmt = tm.prepareStatement(query);

					// Bind the interval as timestamps so the time part is kept.
					pstmt.setTimestamp(1, new Timestamp(start.getTime()));
					pstmt.setTimestamp(2, new Timestamp(end.getTime()));
					pstmt.setTimestamp(3, new Timestamp(start.getTime()));
					pstmt.setTimestamp(4, new Timestamp(end.getTime()));
					pstmt.setTimestamp(5, new Timestamp(start.getTime()));
					pstmt.setTimestamp(6, new Timestamp(end.getTime()));

					// Only the department-limited forms have a seventh placeholder, for the user
					// id.
					if (!user.hasAccessToAllDepartments()) {
						pstmt.setLong(7, user.getID());
						}

					rs = pstmt.executeQuery();

					// The query already selects distinct ids, so each id is put once.
					LongDictionary ld = new LongDictionary();
					while (rs.next())
						{
						long id = rs.getLong(1);
						ld.put(id);
						}

					Debug.DBV.println("GetInstanceIdsByInterval: Got "+ld.size()+" instances");
					return ld;
					}

			catch (SQLException ex) {
					Debug.DBV.println("GetInstanceIdsByInterval: SQL Exception: "+ex.getMessage());
					tm.handleException(ex);
					tm.escalate();
					}

			finally {
					Database.close(rs);
					tm.yieldStatement(pstmt);
					tm.close();
					}

			return null;
			}
}
