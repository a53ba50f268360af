/*
 * Builds and runs a message-statistics report query over the daily aggregate table MSG_DAY_AGG.
 * The query covers all campaigns or one conversation, campaign, message or segment, and is
 * bucketed per single day, over a day range, by week or by month. Each constructor records the
 * scope and its ids, turns the report scale into a date range and time type, takes the current
 * user's id and department access, and only then calls the inherited loadList. getSql assembles
 * the SELECT, FROM, WHERE and trailing clauses from those fields and the database type, and
 * setParameters must bind values in exactly the order its placeholders appear. addObject wraps a
 * result row as a ConversationDataObject and appends it to the inherited list.
 */
package com.soltedex.connect.gui.reporter.db;

import com.soltedex.connect.common.db.DataList;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.dbm.UseValuesFromInstanceLog;
import com.soltedex.connect.gui.reporter.ReportDate;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

public class MsgAggTimeDataList extends DataList
{
	/**
	 * Scope ids. Only the ones matching type are bound; the rest stay 0. campId is bound for both
	 * the CAMPAIGN and SEGMENT scopes.
	 */
	private long campId = 0;
	private long convId = 0;
	private long mesgId = 0;
	private long segId = 0;
	/**
	 * Bound only when accessToAllDepartments is false, where it restricts rows to departments
	 * joined through DEPARTMENT_DETAIL for this user.
	 */
	private long userId = 0;
	/**
	 * getSql and setParameters both branch on this flag, so the user-id placeholder and its bound
	 * value appear together or not at all.
	 */
	private boolean accessToAllDepartments = true;

	/**
	 * Bounds computed by ReportDate; for BY_DATE, toDate is made equal to fromDate.
	 */
	private Timestamp fromDate = null;
	private Timestamp toDate = null;
	/**
	 * type holds one of the private scope constants below, timeType one of the public time
	 * constants; both are fixed by the constructor before loadList runs.
	 */
	private int type = 0;
	private int timeType = 0;

	private static final int CONVERSATION = 1;
	private static final int CAMPAIGN = 2;
	private static final int MESSAGE = 3;
	private static final int SEGMENT = 4;
	private static final int ALL = 5;

	/**
	 * Public so callers can compare the result of getTimeParam against them.
	 */
	public static final int BY_DATE = 1;
	public static final int BETWEEN_DAYS = 2;
	public static final int BETWEEN_DAYS_WEEKLY = 3;
	public static final int BETWEEN_DAYS_MONTHLY = 4;

	/**
	 * Read once per instance; only when it is true and the database is Oracle does getSql build
	 * the instance-log variant that joins CAMPAIGN_DAY_V and uses sqlSum.
	 */
	private boolean fetchInstanceLog = UseValuesFromInstanceLog.getInstance().
		getBoolean();

	public MsgAggTimeDataList( int i_timeScale, Date customFromDate, Date customToDate )
	{
		type = ALL;
		setTimeParam( i_timeScale, customFromDate, customToDate );

		// setUser reads the runtime user directly, so a null current user throws
		// NullPointerException here before any query is built.
		setUser( CRMRuntime.getInstance().getUser() );

		// Called last because the query text and its bind values are built from type, the ids, the
		// dates and the user fields set above.
		loadList();
	}

	public MsgAggTimeDataList( long i_conversationId, int i_timeScale, Date customFromDate, Date customToDate )
	{
		type = CONVERSATION;
		this.convId = i_conversationId;
		setTimeParam( i_timeScale, customFromDate, customToDate );

		setUser( CRMRuntime.getInstance().getUser() );

		loadList();
	}

	public MsgAggTimeDataList( long i_conversationId, long i_campaignId,  int i_timeScale, Date customFromDate, Date customToDate )
	{
		type = CAMPAIGN;
		this.convId = i_conversationId;
		this.campId = i_campaignId;
		setTimeParam( i_timeScale, customFromDate, customToDate );

		setUser( CRMRuntime.getInstance().getUser() );

		loadList();
	}

	public MsgAggTimeDataList( long i_conversationId, long i_campaignId, long i_messageId,  int i_timeScale, Date customFromDate, Date customToDate )
	{
		type = MESSAGE;
		this.convId = i_conversationId;
		this.campId = i_campaignId;
		this.mesgId = i_messageId;
		setTimeParam( i_timeScale, customFromDate, customToDate );

		setUser( CRMRuntime.getInstance().getUser() );

		loadList();
	}

	public MsgAggTimeDataList( long i_conversationId, long i_campaignId, long i_messageId,  long i_segmentId,
		 int i_timeScale, Date customFromDate, Date customToDate )
	{
		type = SEGMENT;
		this.convId = i_conversationId;
		this.campId = i_campaignId;
		this.mesgId = i_messageId;
		this.segId = i_segmentId;

		setTimeParam( i_timeScale, customFromDate, customToDate );

		setUser( CRMRuntime.getInstance().getUser() );

		loadList();
	}

	private void setUser( UserRow user )
	{
		// Copies the id and access flag so the query does not depend on the runtime user changing
		// later.
		setUserID( user.getID() );
		setAccessToAllDepartments( user.hasAccessToAllDepartments() );
	}

	public void setUserID( long userId ) {
		this.userId = userId;
	}

	public void setAccessToAllDepartments( boolean accessible ) {
		this.accessToAllDepartments = accessible;
	}

	public int getTimeParam() {
		return timeType;
	}

	private void setTimeParam( int i_timeScale, Date customFromDate, Date customToDate )
	{
		// ReportDate turns the scale, plus the custom dates, into concrete from and to bounds,
		// which are converted to Timestamps for JDBC binding.
		ReportDate date = new ReportDate( i_timeScale, customFromDate, customToDate );

		this.fromDate = new Timestamp( date.from().getTime() );
		this.toDate = new Timestamp( date.to().getTime() );

		// Map the report scale to the kind of date restriction used in the query
		switch ( i_timeScale )
		{
			// Scales 1 and 2 compare against one day, so toDate is collapsed onto fromDate;
			// setParameters binds only toDate for BY_DATE, which is therefore the from day.
			case 1:
			case 2:
				{
					this.timeType = BY_DATE;
					this.toDate = this.fromDate;
				}
				break;
			// Scales 7 and 11 group the range into week buckets.
			case 7:
			case 11:
				{
					this.timeType = BETWEEN_DAYS_WEEKLY;
				}
				break;
			// Scales 8 and 12 group the range into month buckets.
			case 8:
			case 12:
				{
					this.timeType = BETWEEN_DAYS_MONTHLY;
				}
				break;
			// Any other scale, including unexpected values, gets per-day rows over the from–to
			// range.
			default:
				{
					this.timeType = BETWEEN_DAYS;
				}
				break;
		}
	}

	@Override
	protected String getSql()
	{
		String sqlSelect = "";
		String sqlFrom = "";
		String sqlWhere = "";
		String sqlLast = "";

		String idField = null;

		// CAMPAIGN_MASTER is always joined because every WHERE variant links it to MSG_DAY_AGG and
		// filters on its status code and company id.
		String fromAdditionalTable = ", CAMPAIGN_MASTER";
		switch (type)
		{
			case CONVERSATION:
				// The fragment carries its own join, so appending "=?" yields a filter on
				// CAMPAIGN_MASTER.CONVERSATION_ID with a single placeholder.
				idField = "MSG_DAY_AGG.CAMPAIGN_ID = CAMPAIGN_MASTER.CAMPAIGN_ID and CAMPAIGN_MASTER.CONVERSATION_ID";
				if (!accessToAllDepartments)
					fromAdditionalTable += ", DEPARTMENT_DETAIL";
				break;
			case CAMPAIGN:
				idField = "MSG_DAY_AGG.CAMPAIGN_ID";
				if (!accessToAllDepartments)
					fromAdditionalTable += ", DEPARTMENT_DETAIL";
				break;
			case MESSAGE:
				idField = "MSG_DAY_AGG.MESSAGE_ID";
				if (!accessToAllDepartments)
					fromAdditionalTable += ", DEPARTMENT_DETAIL";
				break;
			case SEGMENT:
				// Holds its own placeholder, so after "=?" is appended the SEGMENT scope has two:
				// campaign id then segment id, matching setParameters.
				idField = "MSG_DAY_AGG.CAMPAIGN_ID =? and MSG_DAY_AGG.SEGMENT_ID";
				if (!accessToAllDepartments)
					fromAdditionalTable += ", DEPARTMENT_DETAIL";
				break;
			case ALL:
				if (!accessToAllDepartments)
					fromAdditionalTable += ", DEPARTMENT_DETAIL";
				// A null idField selects the WHERE form with no id placeholder.
				idField = null;
				break;
		}

		// In both branches the restricted form adds a DEPARTMENT_DETAIL join and a user-id
		// placeholder that follows any id placeholders. Every form ends in "and " so the time-type
		// conditions can be appended directly.
		if ( idField == null )
		if (accessToAllDepartments) {
			sqlWhere = " where " +
				" CAMPAIGN_MASTER.CAMPAIGN_ID = MSG_DAY_AGG.CAMPAIGN_ID and ";
		} else {
			sqlWhere = " where " +

				" CAMPAIGN_MASTER.CAMPAIGN_ID = MSG_DAY_AGG.CAMPAIGN_ID  " +
				"and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID and " +
				" DEPARTMENT_DETAIL.USER_ID = ? and ";
		}
		else
			if (accessToAllDepartments)
			{
				sqlWhere = " where " + idField + "=? and " +
					" CAMPAIGN_MASTER.CAMPAIGN_ID = MSG_DAY_AGG.CAMPAIGN_ID and ";
			}
			else
			{
				sqlWhere = " where " + idField + "=? and " +
					" CAMPAIGN_MASTER.CAMPAIGN_ID = MSG_DAY_AGG.CAMPAIGN_ID " +
					" and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID and " +
					" DEPARTMENT_DETAIL.USER_ID = ? and ";
			}

		// Database type 1 is Oracle (outer joins written with "(+)")
		if (fetchInstanceLog && Database.getType() == Database.ORACLE)
		sqlWhere +=

				" CAMPAIGN_DAY_V.CAMPAIGN_ID(+)=MSG_DAY_AGG.CAMPAIGN_ID  and "
					+" CAMPAIGN_DAY_V.SEGMENT_ID(+)=MSG_DAY_AGG.SEGMENT_ID and "
					+" CAMPAIGN_DAY_V.MESSAGE_ID(+)=MSG_DAY_AGG.MESSAGE_ID and "
					+" trunc(CAMPAIGN_DAY_V.STAT_DAY(+)) = trunc(MSG_DAY_AGG.STAT_DAY) and "
					+ " CAMPAIGN_DAY_V.STATUS_CODE(+) != 9999 and "
					+ " CAMPAIGN_MASTER.STATUS_CODE != 9999 and ";

		// Each time type chooses between the Oracle instance-log variant, built on sqlSum and the
		// CAMPAIGN_DAY_V outer join, and a portable variant that sums MSG_DAY_AGG columns only.
		switch (timeType)
		{
			case BY_DATE:
			{
				if (fetchInstanceLog && Database.getType() == Database.ORACLE)
				{
					// This variant returns STAT_DAY and the sqlSum totals but no DAY label column.
					sqlSelect = "select MSG_DAY_AGG.STAT_DAY as STAT_DAY," +
					sqlSum;

					sqlFrom = " from CAMPAIGN_DAY_V,MSG_DAY_AGG " + fromAdditionalTable;
					sqlWhere += " MSG_DAY_AGG.STAT_DAY = ?";
				}
				else
				{
					sqlSelect = "select STAT_DAY, "

						+ "sum(TOTAL_MSGS_SENT)     TOTAL_MSGS_SENT, "

						+ " sum(TOTAL_MSGS_CLICKED)    TOTAL_MSGS_CLICKED, "

						+ "sum(TOTAL_LINKS_CLICKED)   TOTAL_LINKS_CLICKED, "

						+ "sum(TOTAL_OFFERS_CONVERTED) DIRECT_MESSAGES_CONVERTED, "

						+ "sum(TOTAL_OFFERS_REFERRED) REFERRAL_MESSAGES_CONVERTED, "

						+ " sum(TOTAL_OFFERS_CONVERTED)+sum(TOTAL_OFFERS_REFERRED) TOTAL_MESSAGES_CONVERTED, "

						+ "sum(TOTAL_CLICK_VALUE)   TOTAL_CLICK_VALUE, "

						+ " sum(TOTAL_CONVERSION_VALUE) DIRECT_CONVERSION_VALUE, "

						+ "sum(TOTAL_REFERRAL_VALUE) REFERRAL_CONVERSION_VALUE, "

						+ "sum(TOTAL_CONVERSION_VALUE)+sum(TOTAL_REFERRAL_VALUE) TOTAL_CONVERSION_VALUE, "

						+ "sum(TOTAL_MSGS_READ)     TOTAL_MSGS_READ, "

						+ " sum(TOTAL_UNSUBSCRIBES)    TOTAL_UNSUBSCRIBES, "

						+ "sum(TOTAL_BOUNCES)       TOTAL_BOUNCES, "

						+ "sum(TOTAL_UNDELIVERED)       TOTAL_UNDELIVERED, "

						+ "sum(TOTAL_SMS_SENT)     TOTAL_SMS_SENT, "

						+ " sum(TOTAL_SMS_BOUNCED)     TOTAL_SMS_BOUNCED, "

						+ " sum(TOTAL_SMS_UNDELIVERED)     TOTAL_SMS_UNDELIVERED, "

						+ " sum(TOTAL_SMS_UNSUBSCRIBES)     TOTAL_SMS_UNSUBSCRIBES";

					sqlFrom = " from MSG_DAY_AGG" + fromAdditionalTable;
					// Rows whose campaign status code is 9999 are left out of every aggregate
					// query. The instance-log path applies the same code to CAMPAIGN_MASTER and to
					// CAMPAIGN_DAY_V in the outer join.
					sqlWhere += " CAMPAIGN_MASTER.STATUS_CODE != 9999 and MSG_DAY_AGG.STAT_DAY = ?";
				}

				// Shared by both variants: one row per stored STAT_DAY, in ascending day order.
				sqlLast = " group by MSG_DAY_AGG.STAT_DAY order by MSG_DAY_AGG.STAT_DAY";
			} break;

			case BETWEEN_DAYS:
			{
				if (fetchInstanceLog && Database.getType() == Database.ORACLE)
				{
					sqlSelect = "select MSG_DAY_AGG.STAT_DAY as STAT_DAY," +
						sqlSum;
					sqlFrom = " from CAMPAIGN_DAY_V,MSG_DAY_AGG " + fromAdditionalTable;
					// Half-open range: rows on fromDate are included, rows on toDate are not.
					sqlWhere += "MSG_DAY_AGG.STAT_DAY >= ? and MSG_DAY_AGG.STAT_DAY < ?";
				}
				else
				{
					// STAT_DAY stays for grouping and ordering, while DAY is a per-database
					// MM/DD/YYYY label.
					sqlSelect = "select STAT_DAY, ";

					// Database-specific formatting of the day
					switch (Database.getType())
					{
						case Database.ORACLE:		// Oracle
							sqlSelect += "to_char(STAT_DAY,'MM/DD/YYYY')";
							break;
						case Database.DB2:		// DB2
							sqlSelect += "to_char_udf(STAT_DAY,'MM/DD/YYYY')";
							break;
						case Database.SQL:		// MS SQL
							sqlSelect += "convert(char,STAT_DAY,101)";
							break;
						case Database.MYSQL:		// MySQL
							sqlSelect += "date_format(STAT_DAY,'%m/%d/%Y')";
							break;
						default:
							// An unrecognised database type fails here, before any statement is
							// prepared.
							throw new RuntimeException("Unknown database");
					}

					sqlSelect += " as DAY,"

						+ " sum(TOTAL_MSGS_SENT)     TOTAL_MSGS_SENT, "

						+ " sum(TOTAL_MSGS_CLICKED)    TOTAL_MSGS_CLICKED, "

						+ "sum(TOTAL_LINKS_CLICKED)   TOTAL_LINKS_CLICKED, "

						+ "sum(TOTAL_OFFERS_CONVERTED) DIRECT_MESSAGES_CONVERTED, "

						+ "sum(TOTAL_OFFERS_REFERRED) REFERRAL_MESSAGES_CONVERTED, "

						+ " sum(TOTAL_OFFERS_CONVERTED)+sum(TOTAL_OFFERS_REFERRED) TOTAL_MESSAGES_CONVERTED, "

						+ "sum(TOTAL_CLICK_VALUE)   TOTAL_CLICK_VALUE, "

						+ " sum(TOTAL_CONVERSION_VALUE) DIRECT_CONVERSION_VALUE, "

						+ "sum(TOTAL_REFERRAL_VALUE) REFERRAL_CONVERSION_VALUE, "

						+ "sum(TOTAL_CONVERSION_VALUE)+sum(TOTAL_REFERRAL_VALUE) TOTAL_CONVERSION_VALUE, "

						+ "sum(TOTAL_MSGS_READ)     TOTAL_MSGS_READ, "

						+ " sum(TOTAL_UNSUBSCRIBES)    TOTAL_UNSUBSCRIBES, "

						+ "sum(TOTAL_BOUNCES)       TOTAL_BOUNCES, "

						+ "sum(TOTAL_UNDELIVERED)       TOTAL_UNDELIVERED, "

						+ "sum(TOTAL_SMS_SENT)     TOTAL_SMS_SENT, "

						+ " sum(TOTAL_SMS_BOUNCED)     TOTAL_SMS_BOUNCED, "

						+ " sum(TOTAL_SMS_UNDELIVERED)     TOTAL_SMS_UNDELIVERED, "

						+ " sum(TOTAL_SMS_UNSUBSCRIBES)     TOTAL_SMS_UNSUBSCRIBES";

					sqlFrom = " from MSG_DAY_AGG" + fromAdditionalTable;
					sqlWhere += " CAMPAIGN_MASTER.STATUS_CODE != 9999 and " +
						" MSG_DAY_AGG.STAT_DAY >= ? and MSG_DAY_AGG.STAT_DAY < ?";
				}

				sqlLast = " group by MSG_DAY_AGG.STAT_DAY order by MSG_DAY_AGG.STAT_DAY";
			} break;

			case BETWEEN_DAYS_WEEKLY:
			{
				if (fetchInstanceLog && Database.getType() == Database.ORACLE)
				{
					// Groups by the week label but orders by the latest day in each group, so
					// buckets come out in time order rather than in label text order.
					sqlSelect = "select max(MSG_DAY_AGG.STAT_DAY) as STAT_DAY," +
					"to_char(MSG_DAY_AGG.STAT_DAY,'\"Week:\"WW MM/YYYY') as DAY, " + sqlSum;

					sqlFrom = " from CAMPAIGN_DAY_V,MSG_DAY_AGG " + fromAdditionalTable;
					sqlWhere += " MSG_DAY_AGG.STAT_DAY >= ? and MSG_DAY_AGG.STAT_DAY < ? ";
					sqlLast = " group by to_char(MSG_DAY_AGG.STAT_DAY,'\"Week:\"WW MM/YYYY') " +
					" order by max(MSG_DAY_AGG.STAT_DAY)";
				}
				else
				{
					// The portable weekly query runs in two stages. This inner SELECT returns
					// ungrouped rows with COMPANY_ID, a week-of-month key, STAT_DAY and a display
					// label, and the outer SELECT sums them per bucket.
					sqlSelect = "select COMPANY_ID, ";

					switch (Database.getType())
					{
						case Database.ORACLE: // Oracle
							sqlSelect += "to_char(STAT_DAY,'W MM YYYY')";
							sqlSelect += " as WEEK_OF_MONTH, STAT_DAY, to_char(STAT_DAY,'\"Week:\"WW MM/YYYY')";
						break;

						case Database.DB2: // DB2
							sqlSelect += "to_char_udf(STAT_DAY,'\"Week:\"WW MM/YYYY')";
							sqlSelect += " as WEEK_OF_MONTH, STAT_DAY, to_char_udf(STAT_DAY,'\"Week:\"WW MM/YYYY')";
						break;

						case Database.SQL:	// MS SQL
							// Week of month is the year week of the day minus the year week of the
							// month's first day, plus one; style 112 truncated to six characters
							// gives yyyymm, and appending '01' makes the first day. Example: week
							// 10 minus week 9 plus 1 gives 2.
							sqlSelect += "STR(DATEPART(week, STAT_DAY) - DATEPART(week, " +
								"CONVERT(CHAR(6), stat_day, 112)+'01') + 1) " +
								"+ ' ' + STR(DATEPART(mm,STAT_DAY)) + ' '  + STR(DATEPART(yyyy,STAT_DAY))";
							sqlSelect += " as WEEK_OF_MONTH, STAT_DAY, '\"Week:\"'+datename(ww,STAT_DAY)+" +
								"' '+datename(mm,STAT_DAY)+'/'+datename(yy,STAT_DAY)";
						break;

						case Database.MYSQL:		/*
								MySQL: subtract the week of the 1st day of the given month
								from the week of the given date; +1 puts the first day
								of the month into the 1st week of the month
								*/
							sqlSelect += "concat(week(STAT_DAY) - week(DATE_FORMAT(STAT_DAY, '%Y%m%01')) + 1, "+
								" ' ', MONTH(STAT_DAY), ' ', YEAR(STAT_DAY))";
							sqlSelect += " as WEEK_OF_MONTH, STAT_DAY, date_format(STAT_DAY, '\"Week:\"%V %m/%Y')";
						break;

						default:
						throw new RuntimeException("Unknown database");
					}

					// Raw columns keep their own names so the outer SELECT can sum them under the
					// same names.
					sqlSelect += " as DAY, " +
						"TOTAL_MSGS_SENT,  TOTAL_MSGS_CLICKED, TOTAL_LINKS_CLICKED, TOTAL_OFFERS_CONVERTED, TOTAL_CLICK_VALUE,  TOTAL_OFFERS_REFERRED,  TOTAL_CONVERSION_VALUE, TOTAL_REFERRAL_VALUE, TOTAL_MSGS_READ,  TOTAL_UNSUBSCRIBES, TOTAL_BOUNCES, TOTAL_UNDELIVERED, TOTAL_SMS_SENT, TOTAL_SMS_BOUNCED, TOTAL_SMS_UNDELIVERED, TOTAL_SMS_UNSUBSCRIBES";

					sqlFrom = " from MSG_DAY_AGG" + fromAdditionalTable;
					sqlWhere += " CAMPAIGN_MASTER.STATUS_CODE != 9999 and " +
						" MSG_DAY_AGG.STAT_DAY >= ? and MSG_DAY_AGG.STAT_DAY < ? ";

					// sqlLast is still empty here, so the inner query is not grouped; the id, user
					// and date placeholders all sit inside this derived table.
					sqlFrom = " from (" + sqlSelect + sqlFrom + sqlWhere + sqlLast + ")";

					// These three databases need an alias on a derived table; on Oracle the
					// subquery is left unaliased.
					if ( Database.isDB2() || Database.isMsSql() || Database.isMySql() ) {
						sqlFrom +=  " AS TEMPTABLE ";
					}

					// Sums per week bucket; max(STAT_DAY) gives each bucket a real date to order
					// by.
					sqlSelect = "select WEEK_OF_MONTH, max(STAT_DAY) as STAT_DAY, DAY, "
						+ "sum(TOTAL_MSGS_SENT)     TOTAL_MSGS_SENT, "

						+ " sum(TOTAL_MSGS_CLICKED)    TOTAL_MSGS_CLICKED, "

						+ "sum(TOTAL_LINKS_CLICKED)   TOTAL_LINKS_CLICKED, "

						+ "sum(TOTAL_OFFERS_CONVERTED) DIRECT_MESSAGES_CONVERTED, "

						+ "sum(TOTAL_OFFERS_REFERRED) REFERRAL_MESSAGES_CONVERTED, "

						+ " sum(TOTAL_OFFERS_CONVERTED)+sum(TOTAL_OFFERS_REFERRED) TOTAL_MESSAGES_CONVERTED, "

						+ "sum(TOTAL_CLICK_VALUE)   TOTAL_CLICK_VALUE, "

						+ " sum(TOTAL_CONVERSION_VALUE) DIRECT_CONVERSION_VALUE, "

						+ "sum(TOTAL_REFERRAL_VALUE) REFERRAL_CONVERSION_VALUE, "

						+ "sum(TOTAL_CONVERSION_VALUE)+sum(TOTAL_REFERRAL_VALUE) TOTAL_CONVERSION_VALUE, "

						+ "sum(TOTAL_MSGS_READ)     TOTAL_MSGS_READ, "

						+ " sum(TOTAL_UNSUBSCRIBES)    TOTAL_UNSUBSCRIBES, "

						+ "sum(TOTAL_BOUNCES)       TOTAL_BOUNCES, "

						+ "sum(TOTAL_UNDELIVERED)       TOTAL_UNDELIVERED, "

						+ "sum(TOTAL_SMS_SENT)     TOTAL_SMS_SENT, "

						+ " sum(TOTAL_SMS_BOUNCED)     TOTAL_SMS_BOUNCED, "

						+ " sum(TOTAL_SMS_UNDELIVERED)     TOTAL_SMS_UNDELIVERED, "

						+ " sum(TOTAL_SMS_UNSUBSCRIBES)     TOTAL_SMS_UNSUBSCRIBES";
					// Clearing sqlWhere makes the final step add a bare COMPANY_ID filter on the
					// derived table, which is why the inner query selects COMPANY_ID.
					sqlWhere = "";
					sqlLast = " group by DAY, WEEK_OF_MONTH order by STAT_DAY";
				}
			} break;

			case BETWEEN_DAYS_MONTHLY:
			{
				if (fetchInstanceLog && Database.getType() == Database.ORACLE)
				{
					// Same approach as the weekly instance-log query, with an MM/YYYY label as the
					// month bucket.
					sqlSelect = "select max(MSG_DAY_AGG.STAT_DAY) as STAT_DAY," +
					"to_char(MSG_DAY_AGG.STAT_DAY,'MM/YYYY') as DAY, " + sqlSum;
					sqlFrom = " from CAMPAIGN_DAY_V, MSG_DAY_AGG" + fromAdditionalTable;
					sqlWhere += " MSG_DAY_AGG.STAT_DAY >= ? and MSG_DAY_AGG.STAT_DAY < ? ";
					sqlLast = " group by to_char(MSG_DAY_AGG.STAT_DAY,'MM/YYYY') " +
					" order by max(MSG_DAY_AGG.STAT_DAY)";
				}
				else
				{
					// Two-stage like the weekly query: ungrouped inner rows with a month label,
					// summed by the outer SELECT.
					sqlSelect = "select COMPANY_ID, STAT_DAY, ";

					switch (Database.getType())
					{
						case Database.ORACLE: // Oracle
							sqlSelect += "to_char(STAT_DAY,'MM/YYYY')";
							break;

						case Database.DB2: // DB2
							sqlSelect += "to_char_udf(STAT_DAY,'MM/YYYY')";
							break;

						case Database.SQL: // MS SQL
							sqlSelect +=
								"datename(mm,STAT_DAY)+'/'+datename(yy,STAT_DAY)";
							break;

						case Database.MYSQL: // MySQL
							sqlSelect += "date_format(STAT_DAY,'%m/%Y')";
							break;
					}

					sqlSelect += " as DAY, " +
						"TOTAL_MSGS_SENT,  TOTAL_MSGS_CLICKED, TOTAL_LINKS_CLICKED, TOTAL_OFFERS_CONVERTED, TOTAL_CLICK_VALUE,  TOTAL_OFFERS_REFERRED,  TOTAL_CONVERSION_VALUE, TOTAL_REFERRAL_VALUE, TOTAL_MSGS_READ,  TOTAL_UNSUBSCRIBES, TOTAL_BOUNCES, TOTAL_UNDELIVERED, TOTAL_SMS_SENT, TOTAL_SMS_BOUNCED, TOTAL_SMS_UNDELIVERED, TOTAL_SMS_UNSUBSCRIBES";

					sqlFrom = " from MSG_DAY_AGG" + fromAdditionalTable;
					sqlWhere += " CAMPAIGN_MASTER.STATUS_CODE != 9999 and " +
						"STAT_DAY >= ? and STAT_DAY < ? ";

					// As in the weekly case, the inner query carries all the placeholders and no
					// GROUP BY.
					sqlFrom = " from (" + sqlSelect + sqlFrom + sqlWhere + sqlLast + ")";

					if ( Database.isDB2() || Database.isMsSql() || Database.isMySql() ) {
						sqlFrom +=  " AS TEMPTABLE ";
					}

					// One row per month label, ordered by the latest day in that month's data.
					sqlSelect = "select max(STAT_DAY) as STAT_DAY, DAY, "

						+ "sum(TOTAL_MSGS_SENT)     TOTAL_MSGS_SENT, "

						+ " sum(TOTAL_MSGS_CLICKED)    TOTAL_MSGS_CLICKED, "

						+ "sum(TOTAL_LINKS_CLICKED)   TOTAL_LINKS_CLICKED, "

						+ "sum(TOTAL_OFFERS_CONVERTED) DIRECT_MESSAGES_CONVERTED, "

						+ "sum(TOTAL_OFFERS_REFERRED) REFERRAL_MESSAGES_CONVERTED, "

						+ " sum(TOTAL_OFFERS_CONVERTED)+sum(TOTAL_OFFERS_REFERRED) TOTAL_MESSAGES_CONVERTED, "

						+ "sum(TOTAL_CLICK_VALUE)   TOTAL_CLICK_VALUE, "

						+ " sum(TOTAL_CONVERSION_VALUE) DIRECT_CONVERSION_VALUE, "

						+ "sum(TOTAL_REFERRAL_VALUE) REFERRAL_CONVERSION_VALUE, "

						+ "sum(TOTAL_CONVERSION_VALUE)+sum(TOTAL_REFERRAL_VALUE) TOTAL_CONVERSION_VALUE, "

						+ "sum(TOTAL_MSGS_READ)     TOTAL_MSGS_READ, "

						+ " sum(TOTAL_UNSUBSCRIBES)    TOTAL_UNSUBSCRIBES, "

						+ "sum(TOTAL_BOUNCES)       TOTAL_BOUNCES, "

						+ "sum(TOTAL_UNDELIVERED)       TOTAL_UNDELIVERED, "

						+ "sum(TOTAL_SMS_SENT)     TOTAL_SMS_SENT, "

						+ " sum(TOTAL_SMS_BOUNCED)     TOTAL_SMS_BOUNCED, "

						+ " sum(TOTAL_SMS_UNDELIVERED)     TOTAL_SMS_UNDELIVERED, "

						+ " sum(TOTAL_SMS_UNSUBSCRIBES)     TOTAL_SMS_UNSUBSCRIBES";
					// Emptied so the company filter below is applied to the derived table's
					// COMPANY_ID.
					sqlWhere = "";
					sqlLast = " group by DAY order by STAT_DAY";
				}
			} break;
		}

		// The company id is concatenated as a literal rather than bound, so it consumes no
		// placeholder index and setParameters needs no slot for it.
		if ( sqlWhere.equals("") ) {
			sqlWhere = " where COMPANY_ID = "+getCompanyId();
		} else {
			sqlWhere += " and CAMPAIGN_MASTER.COMPANY_ID = "+getCompanyId();
		}
		// Logs the exact statement text that is returned.
		Debug.RP.println( "Executing Sql Statement : \n\t" + sqlSelect + sqlFrom + sqlWhere + sqlLast );
		return sqlSelect + sqlFrom + sqlWhere + sqlLast;
	}

	/**
	 * Used only by the Oracle instance-log queries, hence the Oracle nvl function. Sent count
	 * comes from the instance-log column, and bounces are adjusted by the gap between it and the
	 * aggregate count. Example: 5 bounces, 100 sent in the log and 90 in the aggregate give 5 +
	 * 100 - 90 = 15.
	 */
	static String sqlSum = " sum(TOTAL_MSGS_SENT_IL) TOTAL_MSGS_SENT, "
							+"sum(TOTAL_MSGS_SENT)  TOTAL_MSGS_SENT_PREV, "
							+"sum(nvl(TOTAL_BOUNCES,0))+sum(TOTAL_MSGS_SENT_IL)-sum(nvl(TOTAL_MSGS_SENT,0))   TOTAL_BOUNCES, "
							+"sum(TOTAL_MSGS_CLICKED)  TOTAL_MSGS_CLICKED, "
							+"sum(TOTAL_LINKS_CLICKED)  TOTAL_LINKS_CLICKED, "
							+"sum(TOTAL_OFFERS_CONVERTED) DIRECT_MESSAGES_CONVERTED, "
							+"sum(TOTAL_OFFERS_REFERRED) REFERRAL_MESSAGES_CONVERTED, "
							+"sum(TOTAL_OFFERS_CONVERTED)+sum(TOTAL_OFFERS_REFERRED) TOTAL_MESSAGES_CONVERTED, "
							+"sum(TOTAL_CLICK_VALUE)  TOTAL_CLICK_VALUE, "
							+"sum(TOTAL_CONVERSION_VALUE) DIRECT_CONVERSION_VALUE, "
							+"sum(TOTAL_REFERRAL_VALUE) REFERRAL_CONVERSION_VALUE, "
							+"sum(TOTAL_CONVERSION_VALUE)+sum(TOTAL_REFERRAL_VALUE) TOTAL_CONVERSION_VALUE, "
							+"sum(TOTAL_MSGS_READ)  TOTAL_MSGS_READ, "
							+"sum(TOTAL_UNSUBSCRIBES) TOTAL_UNSUBSCRIBES ";

	/** Sets the parameters for the prepared statement */
	@Override
	protected void setParameters( PreparedStatement pstmt )
		throws SQLException
	{
		// timeParam tracks the first placeholder index left for the dates once the id and user
		// values are bound; 2 fits the single-id scopes when the user is not restricted.
		int timeParam = 2;
		switch ( type )
		{
			case CONVERSATION:
			{
				// One id placeholder, then the user id at index 2 when restricted, so the dates
				// start at 3.
				pstmt.setLong( 1, convId );
				if (!accessToAllDepartments) {
					pstmt.setLong( 2, userId );
					timeParam = 3;
				}
			} break;

			case CAMPAIGN:
			{
				pstmt.setLong( 1, campId );
				if (!accessToAllDepartments) {
					pstmt.setLong( 2, userId );
					timeParam = 3;
				}
			} break;

			case MESSAGE:
			{
				pstmt.setLong( 1, mesgId );
				if (!accessToAllDepartments) {
					pstmt.setLong( 2, userId );
					timeParam = 3;
				}
			} break;

			case SEGMENT:
			{
				// Two id placeholders. Example: restricted user gives campaign 1, segment 2, user
				// 3, from 4, to 5; unrestricted gives dates at 3 and 4.
				pstmt.setLong( 1, campId );
				pstmt.setLong( 2, segId );
				if (!accessToAllDepartments) {
					pstmt.setLong( 3, userId );
					timeParam = 4;
				} else
					timeParam = 3;
			} break;

			// No id placeholder; the user id, when needed, takes index 1 and the dates follow it.
			case ALL: {
				if (!accessToAllDepartments) {
					pstmt.setLong( 1, userId );
					timeParam = 2;
				} else
					timeParam = 1;
			} break;
		}

		// Date parameters follow the id and user parameters
		switch ( timeType )
		{
			case BY_DATE:
			{
				// The single-day query has one date placeholder, and toDate here equals fromDate.
				pstmt.setTimestamp( timeParam, toDate );
			} break;

			case BETWEEN_DAYS:
			case BETWEEN_DAYS_WEEKLY:
			case BETWEEN_DAYS_MONTHLY:
			{
				// Range queries take fromDate as the inclusive lower bound and toDate as the
				// exclusive upper bound, in that order.
				pstmt.setTimestamp( timeParam, fromDate );
				pstmt.setTimestamp( timeParam+1, toDate );
			} break;
		}

	}

	/** Creates the object mapping to this dataset and adds it to the list of objects */
	@Override
	public void addObject( ResultSet i_rs )
		throws SQLException
	{
		// Each row becomes a ConversationDataObject whose constructor reads its values from the
		// current ResultSet position.
		ConversationDataObject obj = new ConversationDataObject( i_rs );
		this.list.addElement( obj );
	}
}
