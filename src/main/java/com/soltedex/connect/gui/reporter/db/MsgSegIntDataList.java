/*
 * Builds and runs interest-statistics report queries over MSG_TRACK_SEG_INTEREST_AGG_V for seven
 * views chosen by a type code, summing conversion, referral, click and value measures per
 * interest, segment or message name. Constructors record the conversation, campaign, message,
 * segment and interest ids, plus the current user's id and department access. setTimeParam can add
 * a date filter, and loadList(int) stores the type and starts the inherited load. getSql and
 * setParameters both read the same type, access flag and timeType, so the placeholders each SQL
 * builder writes must line up with the binding order in setParameters.
 */
package com.soltedex.connect.gui.reporter.db;

import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.DataList;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.reporter.ReportDate;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

public class MsgSegIntDataList extends DataList {
	
	/**
	 * Ids used as bind values. Any id not passed to the constructor stays 0, and is bound as 0 if
	 * the selected query uses it.
	 */
	private long campId = 0;
	private long convId = 0;	
	private long msgId = 0;
	private long segId = 0;
	private long intId = 0;
	/**
	 * User id for the department filter; it is bound only when accessToAllDepartments is false.
	 */
	private long userId = 0;
	/**
	 * When false, every builder adds a join through DEPARTMENT_DETAIL restricted to userId, which
	 * adds one placeholder after the id placeholders.
	 */
	private boolean accessToAllDepartments = true;
	
	/**
	 * Query type codes accepted by loadList(int) and switched on by getSql and setParameters. Any
	 * other value makes both methods log an error, and getSql then returns null.
	 */
	public static final int CONV_INTEREST 		= 1;
	public static final int CAMP_INTEREST		= 2;
	public static final int MESG_INTEREST		= 3;
	public static final int SEG_INTEREST 		= 4;
	public static final int INT_MESSAGE			= 5;
	public static final int INT_SEGMENT			= 6;
	public static final int ALL_INTEREST		= 7;
	
	
	/**
	 * Current query type. It is 0 until loadList(int) is called, and getSql treats 0 as an error.
	 */
	private int type = 0;
	/**
	 * Date filter kind set by setTimeParam: 0 means no date filter, 1 an exact-day match on
	 * STAT_DAY, and 2 to 4 a half-open range. It must be set before loading so that the SQL and
	 * the bindings agree.
	 */
	private int timeType = 0;
	/**
	 * Bounds bound to the STAT_DAY placeholders. For timeType 1, toDate equals fromDate.
	 */
	private java.sql.Timestamp fromDate = null;
	private java.sql.Timestamp toDate = null;
	
	
	
	/**
	 * Measure columns shared by every builder and appended after its name columns. Each TOTAL_
	 * column adds the direct and referral sums, e.g. 10 converted plus 3 referred gives
	 * TOTAL_MESSAGES_CONVERTED 13.
	 */
	private static final String sqlSumMeasurement ="" +
		" sum(TOTAL_OFFERS_CONVERTED) DIRECT_MESSAGES_CONVERTED, sum(TOTAL_OFFERS_REFERRED) REFERRAL_MESSAGES_CONVERTED,  sum(TOTAL_OFFERS_CONVERTED)+sum(TOTAL_OFFERS_REFERRED) TOTAL_MESSAGES_CONVERTED, " +
		"sum(TOTAL_LINKS_CLICKED)   TOTAL_LINKS_CLICKED, sum(TOTAL_CLICK_VALUE)   TOTAL_CLICK_VALUE,  " +
		"sum(TOTAL_CONVERSION_VALUE) DIRECT_CONVERSION_VALUE, sum(TOTAL_REFERRAL_VALUE) REFERRAL_CONVERSION_VALUE, sum(TOTAL_CONVERSION_VALUE)+sum(TOTAL_REFERRAL_VALUE) TOTAL_CONVERSION_VALUE ";

	/**
	 * Interest stats list for the given conversation, campaign, message,
	 * segment and interest.
	 * 
	 * @param i_conversationId
	 * @param i_campaignId
	 * @param i_msgId
	 * @param i_segId
	 * @param i_intId
	 */
	public MsgSegIntDataList(long i_conversationId, long i_campaignId, long i_msgId, long i_segId, long i_intId){
		convId = i_conversationId;
		campId = i_campaignId;
		msgId = i_msgId;
		segId = i_segId;
		intId = i_intId;
		
		// Takes the runtime user's id and department access once, at construction. Later changes
		// need setUserID or setAccessToAllDepartments.
		this.setUser(CRMRuntime.getInstance().getUser());
	}
	
	/**
	 * Interest stats list for the given conversation, campaign, message
	 * and segment.
	 * 
	 * @param i_conversationId
	 * @param i_campaignId
	 * @param i_msgId
	 * @param i_segId
	 */
	public MsgSegIntDataList(long i_conversationId, long i_campaignId, long i_msgId, long i_segId){
		convId = i_conversationId;
		campId = i_campaignId;
		msgId = i_msgId;
		segId = i_segId;
		
		this.setUser(CRMRuntime.getInstance().getUser());
	}
	
	/**
	 * Interest stats list for the given conversation, campaign and message.
	 * 
	 * @param i_conversationId
	 * @param i_campaignId
	 * @param i_msgId
	 */
	public MsgSegIntDataList(long i_conversationId, long i_campaignId, long i_msgId){
		convId = i_conversationId;
		campId = i_campaignId;
		msgId = i_msgId;
		
		this.setUser(CRMRuntime.getInstance().getUser());
	}
	
	/**
	 * Interest stats list for the given conversation and campaign.
	 * 
	 * @param i_conversationId
	 * @param i_campaignId
	 */
	public MsgSegIntDataList(long i_conversationId, long i_campaignId){
		convId = i_conversationId;
		campId = i_campaignId;
		
		this.setUser(CRMRuntime.getInstance().getUser());
	}
	
	/**
	 * Interest stats list for the given conversation.
	 * 
	 * @param i_conversationId
	 */
	public MsgSegIntDataList(long i_conversationId){
		convId = i_conversationId;
		
		this.setUser(CRMRuntime.getInstance().getUser());
	}
	
	public void loadList(int queryType) {
		type = queryType;
		
		// The type is stored first because getSql and setParameters both read it when the list
		// loads.
		loadList();
	}
	
	/**
	 * Copies the id and the all-departments flag from the given user; each constructor calls it.
	 */
	private void setUser(UserRow user) {
		setUserID(user.getID());
		setAccessToAllDepartments(user.hasAccessToAllDepartments());
	}

	/**
	 * Replaces the user id taken from the runtime user. It applies the next time SQL is built and
	 * bound.
	 */
	public void setUserID(long userId) {
		this.userId = userId;
	}

	/**
	 * False adds the department join and an extra user placeholder to whichever query is built
	 * next.
	 */
	public void setAccessToAllDepartments(boolean accessible) {
		this.accessToAllDepartments = accessible;
	}

	/**
	 * @see com.soltedex.connect.common.db.DataList#getSql()
	 */
	protected String getSql() {
		// Each branch builds a new statement with the same shape: name columns plus measures,
		// joins, id placeholders, an optional department filter, an optional date filter, the
		// company id inline, then group and order by name.
		switch (type) {
			case CONV_INTEREST:
				return getConvInterestSql();
			case CAMP_INTEREST:
				return getCampInterestSql();
			case MESG_INTEREST:
				return getMesgInterestSql();
			case SEG_INTEREST:
				return getSegInterestSql();
			case INT_MESSAGE:
				return getIntMessageSql();
			case INT_SEGMENT:
				return getIntSegmentSql();
			case ALL_INTEREST:
				return getAllInterestSql();
			default:
				Errors.println(new Exception("Error in Program flow"));
				return null;
		}
	}
	
	/**
	 * Totals per interest name across the company's campaigns. There are no id placeholders, so
	 * the only bind values are the user id and the dates. Unlike the other builders, it adds no
	 * ORDERED hint.
	 */
	private String getAllInterestSql() {
		String sqlSelect = "";
		String sqlFrom = "";
		String sqlWhere = "";
		String sqlLast = "";
		sqlSelect = "select"
			+ " INTEREST_MASTER.NAME as NAME,"
			+ sqlSumMeasurement;
		sqlFrom = " from MSG_TRACK_SEG_INTEREST_AGG_V, INTEREST_MASTER, INSTANCE_QUEUE, INTERACTION_MASTER";

		sqlWhere = " where MSG_TRACK_SEG_INTEREST_AGG_V.INTEREST_ID = INTEREST_MASTER.INTEREST_ID "
				+" and "
				+" MSG_TRACK_SEG_INTEREST_AGG_V.INSTANCE_ID = INSTANCE_QUEUE.INSTANCE_ID "
				+ "and INSTANCE_QUEUE.INTERACTION_ID = INTERACTION_MASTER.INTERACTION_ID";
		
		// Restricted users see only rows whose campaign belongs to a department linked to their
		// user id in DEPARTMENT_DETAIL.
		if (!accessToAllDepartments) {
			sqlFrom = sqlFrom + ", CAMPAIGN_MASTER, " + " DEPARTMENT_DETAIL ";
			
			sqlWhere = sqlWhere
				+" and CAMPAIGN_MASTER.CAMPAIGN_ID = INTERACTION_MASTER.CAMPAIGN_ID "
				+" and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID and "
				+" DEPARTMENT_DETAIL.USER_ID = ?";
		}
		
		// The group clause is kept apart and appended last, so the date and company conditions
		// added below still land in the where clause.
		sqlLast = " group by INTEREST_MASTER.NAME order by NAME";
		
		// timeType 1 filters a single day, 2 to 4 a date range
		switch (timeType) {			
			case 1:
				sqlWhere += " and MSG_TRACK_SEG_INTEREST_AGG_V.STAT_DAY = ? ";
				break;
			case 2:
			case 3:
			case 4:
				sqlWhere += " and MSG_TRACK_SEG_INTEREST_AGG_V.STAT_DAY >= ? and MSG_TRACK_SEG_INTEREST_AGG_V.STAT_DAY < ? ";
				break;
			default:
				break;
		}
		
		// The company id is concatenated as text, not bound, so it does not shift any bind
		// position in setParameters.
		sqlWhere += " and INTEREST_MASTER.COMPANY_ID = " + getCompanyId();
				
		Debug.RP.println("Executing Sql Statement : \n" + "\t" +sqlSelect + sqlFrom + sqlWhere + sqlLast);
		return sqlSelect + sqlFrom + sqlWhere + sqlLast;
	}
	
	/**
	 * Per-interest totals for one campaign, matched through INSTANCE_QUEUE to
	 * INTERACTION_MASTER.CAMPAIGN_ID; the campaign id is placeholder 1.
	 */
	private String getCampInterestSql()
	{
		String sqlSelect = "";
		String sqlFrom = "";
		String sqlWhere = "";
		String sqlLast = "";
		sqlSelect = "select " + Database.getSQLFunction().getSQLHint("ORDERED")
				+ " INTEREST_MASTER.NAME as NAME,"
				+sqlSumMeasurement;
		sqlFrom = " from MSG_TRACK_SEG_INTEREST_AGG_V, INTEREST_MASTER, INSTANCE_QUEUE, INTERACTION_MASTER";

		sqlWhere = " where MSG_TRACK_SEG_INTEREST_AGG_V.INTEREST_ID = INTEREST_MASTER.INTEREST_ID "
				+" and "
				+" MSG_TRACK_SEG_INTEREST_AGG_V.INSTANCE_ID = INSTANCE_QUEUE.INSTANCE_ID "
				+ "and INSTANCE_QUEUE.INTERACTION_ID = INTERACTION_MASTER.INTERACTION_ID "
				+ "and INTERACTION_MASTER.CAMPAIGN_ID = ?";

		if (!accessToAllDepartments) {
			sqlFrom = sqlFrom + ", CAMPAIGN_MASTER, " + " DEPARTMENT_DETAIL ";
			
			sqlWhere = sqlWhere
				+" and CAMPAIGN_MASTER.CAMPAIGN_ID = INTERACTION_MASTER.CAMPAIGN_ID "
				+" and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID and "
				+" DEPARTMENT_DETAIL.USER_ID = ?";
		}
		
		sqlLast = " group by INTEREST_MASTER.NAME order by NAME";
		
		switch (timeType) {			
			case 1:
				sqlWhere += " and MSG_TRACK_SEG_INTEREST_AGG_V.STAT_DAY = ? ";
				break;
			case 2:
			case 3:
			case 4:
				sqlWhere += " and MSG_TRACK_SEG_INTEREST_AGG_V.STAT_DAY >= ? and MSG_TRACK_SEG_INTEREST_AGG_V.STAT_DAY < ? ";
				break;
			default:
				break;
		}
		
		sqlWhere += " and INTEREST_MASTER.COMPANY_ID = " + getCompanyId();
		
		
		Debug.RP.println("Executing Sql Statement : \n" + "\t" +sqlSelect + sqlFrom + sqlWhere + sqlLast);
		return sqlSelect + sqlFrom + sqlWhere + sqlLast;
	}
	
	/**
	 * Per-interest totals for one conversation. CAMPAIGN_MASTER is always joined here, so the
	 * department filter only needs DEPARTMENT_DETAIL. CONVERSATION_ID is unqualified and is
	 * placeholder 1.
	 */
	private String getConvInterestSql()
	{
		String sqlSelect = "";
		String sqlFrom = "";
		String sqlWhere = "";
		String sqlLast = "";
		sqlSelect = "select " + Database.getSQLFunction().getSQLHint("ORDERED")
				+ " INTEREST_MASTER.NAME as NAME,"
				+sqlSumMeasurement;
		sqlFrom = " from MSG_TRACK_SEG_INTEREST_AGG_V, INTEREST_MASTER"
				+ ", INSTANCE_QUEUE, INTERACTION_MASTER, CAMPAIGN_MASTER";
		sqlWhere = " where MSG_TRACK_SEG_INTEREST_AGG_V.INTEREST_ID = INTEREST_MASTER.INTEREST_ID "
				+" and "
				+" MSG_TRACK_SEG_INTEREST_AGG_V.INSTANCE_ID = INSTANCE_QUEUE.INSTANCE_ID "
				+ "and INSTANCE_QUEUE.INTERACTION_ID = INTERACTION_MASTER.INTERACTION_ID "
				+ "and INTERACTION_MASTER.CAMPAIGN_ID = CAMPAIGN_MASTER.CAMPAIGN_ID "
				+"and CONVERSATION_ID = ?";
		
		if (!accessToAllDepartments) {
			sqlFrom = sqlFrom + ", DEPARTMENT_DETAIL ";
					
			sqlWhere = sqlWhere
				+" and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID and "
				+" DEPARTMENT_DETAIL.USER_ID = ?";
		}

		sqlLast = " group by INTEREST_MASTER.NAME order by NAME";
		
		switch (timeType) {			
			case 1:
				sqlWhere += " and MSG_TRACK_SEG_INTEREST_AGG_V.STAT_DAY = ? ";
				break;
			case 2:
			case 3:
			case 4:
				sqlWhere += " and MSG_TRACK_SEG_INTEREST_AGG_V.STAT_DAY >= ? and MSG_TRACK_SEG_INTEREST_AGG_V.STAT_DAY < ? ";
				break;
			default:
				break;
		}
		
		sqlWhere += " and INTEREST_MASTER.COMPANY_ID = " + getCompanyId();
		
		Debug.RP.println("Executing Sql Statement : \n" + "\t" +sqlSelect + sqlFrom + sqlWhere + sqlLast);
		return sqlSelect + sqlFrom + sqlWhere + sqlLast;
	}
	
	/**
	 * Per-interest totals for one segment within one campaign, with placeholders for campaign id
	 * and then segment id. It also selects INTEREST_ID and groups by it together with the name, so
	 * two interests sharing a name stay separate rows.
	 */
	private String getSegInterestSql()
	{
		String sqlSelect = "";
		String sqlFrom = "";
		String sqlWhere = "";
		String sqlLast = "";
		sqlSelect = "select " + Database.getSQLFunction().getSQLHint("ORDERED")
				+ " MSG_TRACK_SEG_INTEREST_AGG_V.INTEREST_ID INTEREST_ID, INTEREST_MASTER.NAME as NAME,"
				+sqlSumMeasurement;
		sqlFrom = " from MSG_TRACK_SEG_INTEREST_AGG_V, INTEREST_MASTER, INSTANCE_QUEUE, INTERACTION_MASTER";
		sqlWhere = " where MSG_TRACK_SEG_INTEREST_AGG_V.INTEREST_ID = INTEREST_MASTER.INTEREST_ID "
				+" and "
				+"MSG_TRACK_SEG_INTEREST_AGG_V.INSTANCE_ID = INSTANCE_QUEUE.INSTANCE_ID "
				+ "and INSTANCE_QUEUE.INTERACTION_ID = INTERACTION_MASTER.INTERACTION_ID "
				+ "and INTERACTION_MASTER.CAMPAIGN_ID = ? and MSG_TRACK_SEG_INTEREST_AGG_V.SEGMENT_ID = ?";
		
		if (!accessToAllDepartments) {
			sqlFrom = sqlFrom + ", CAMPAIGN_MASTER, " + " DEPARTMENT_DETAIL ";
			
			sqlWhere = sqlWhere
				+" and CAMPAIGN_MASTER.CAMPAIGN_ID = INTERACTION_MASTER.CAMPAIGN_ID "
				+" and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID and "
				+" DEPARTMENT_DETAIL.USER_ID = ?";
		}
		
		sqlLast = " group by MSG_TRACK_SEG_INTEREST_AGG_V.INTEREST_ID, INTEREST_MASTER.NAME order by NAME";
		
		switch (timeType) {			
			case 1:
				sqlWhere += " and MSG_TRACK_SEG_INTEREST_AGG_V.STAT_DAY = ? ";
				break;
			case 2:
			case 3:
			case 4:
				sqlWhere += " and MSG_TRACK_SEG_INTEREST_AGG_V.STAT_DAY >= ? and MSG_TRACK_SEG_INTEREST_AGG_V.STAT_DAY < ? ";
				break;
			default:
				break;
		}
		
		sqlWhere += " and INTEREST_MASTER.COMPANY_ID = " + getCompanyId();
						
		Debug.RP.println("Executing Sql Statement : \n" + "\t" +sqlSelect + sqlFrom + sqlWhere + sqlLast);
		return sqlSelect + sqlFrom + sqlWhere + sqlLast;
	}
	
	/**
	 * Per-interest totals for one message. MESSAGE_ID is filtered on the view directly without the
	 * instance and interaction joins, and the campaign is reached through MESSAGE_MASTER only when
	 * the department filter needs it.
	 */
	private String getMesgInterestSql()
	{
		String sqlSelect = "";
		String sqlFrom = "";
		String sqlWhere = "";
		String sqlLast = "";
		sqlSelect = "select " + Database.getSQLFunction().getSQLHint("ORDERED")
				+ "  MSG_TRACK_SEG_INTEREST_AGG_V.INTEREST_ID INTEREST_ID, INTEREST_MASTER.NAME as NAME,"
				+sqlSumMeasurement;
		sqlFrom = " from MSG_TRACK_SEG_INTEREST_AGG_V, INTEREST_MASTER";
		sqlWhere = " where MSG_TRACK_SEG_INTEREST_AGG_V.INTEREST_ID = INTEREST_MASTER.INTEREST_ID "
				+" and MSG_TRACK_SEG_INTEREST_AGG_V.MESSAGE_ID = ?";

		if (!accessToAllDepartments) {
			sqlFrom = sqlFrom + ", MESSAGE_MASTER, " + " CAMPAIGN_MASTER, " + " DEPARTMENT_DETAIL ";
			
			sqlWhere = sqlWhere
				+" and MSG_TRACK_SEG_INTEREST_AGG_V.MESSAGE_ID = MESSAGE_MASTER.MESSAGE_ID "
				+" and CAMPAIGN_MASTER.CAMPAIGN_ID = MESSAGE_MASTER.CAMPAIGN_ID "
				+" and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID and "
				+" DEPARTMENT_DETAIL.USER_ID = ?";
		}
		
		sqlLast = " group by MSG_TRACK_SEG_INTEREST_AGG_V.INTEREST_ID, INTEREST_MASTER.NAME order by NAME";
		
		switch (timeType) {			
			case 1:
				sqlWhere += " and MSG_TRACK_SEG_INTEREST_AGG_V.STAT_DAY = ? ";
				break;
			case 2:
			case 3:
			case 4:
				sqlWhere += " and MSG_TRACK_SEG_INTEREST_AGG_V.STAT_DAY >= ? and MSG_TRACK_SEG_INTEREST_AGG_V.STAT_DAY < ? ";
				break;
			default:
				break;
		}
		
		sqlWhere += " and INTEREST_MASTER.COMPANY_ID = " + getCompanyId();
		
		Debug.RP.println("Executing Sql Statement : \n" + "\t" +sqlSelect + sqlFrom + sqlWhere + sqlLast);
		return sqlSelect + sqlFrom + sqlWhere + sqlLast;
	}
	
	/**
	 * Per-segment totals for one message and interest, keeping only rows whose SEGMENT_ID is above
	 * 0. The placeholders are message id, then interest id. Company filtering uses
	 * CAMPAIGN_MASTER.COMPANY_ID because INTEREST_MASTER is not joined.
	 */
	private String getIntSegmentSql()
	{
		String sqlSelect = "";
		String sqlFrom = "";
		String sqlWhere = "";
		String sqlLast = "";
		sqlSelect = "select " + Database.getSQLFunction().getSQLHint("ORDERED")
				+ " SEGMENT_MASTER.NAME as NAME,"
				+sqlSumMeasurement;
		sqlFrom = " from MSG_TRACK_SEG_INTEREST_AGG_V, SEGMENT_MASTER, CAMPAIGN_MASTER, MESSAGE_MASTER ";
		sqlWhere = " where MSG_TRACK_SEG_INTEREST_AGG_V.SEGMENT_ID = SEGMENT_MASTER.SEGMENT_ID "
				+" and MSG_TRACK_SEG_INTEREST_AGG_V.MESSAGE_ID = ? and INTEREST_ID = ? and MSG_TRACK_SEG_INTEREST_AGG_V.SEGMENT_ID >0"
				+" and MSG_TRACK_SEG_INTEREST_AGG_V.MESSAGE_ID = MESSAGE_MASTER.MESSAGE_ID "
				+" and CAMPAIGN_MASTER.CAMPAIGN_ID = MESSAGE_MASTER.CAMPAIGN_ID ";
		
		if (!accessToAllDepartments) {
			sqlFrom = sqlFrom + ", " + " DEPARTMENT_DETAIL ";
			
			sqlWhere = sqlWhere
				+" and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID and "
				+" DEPARTMENT_DETAIL.USER_ID = ?";
		}
		
		sqlLast = " group by SEGMENT_MASTER.NAME order by NAME";
		
		switch (timeType) {			
			case 1:
				sqlWhere += " and MSG_TRACK_SEG_INTEREST_AGG_V.STAT_DAY = ? ";
				break;
			case 2:
			case 3:
			case 4:
				sqlWhere += " and MSG_TRACK_SEG_INTEREST_AGG_V.STAT_DAY >= ? and MSG_TRACK_SEG_INTEREST_AGG_V.STAT_DAY < ? ";
				break;
			default:
				break;
		}
		
		sqlWhere += " and CAMPAIGN_MASTER.COMPANY_ID = " + getCompanyId();
		
		Debug.RP.println("Executing Sql Statement : \n" + "\t" +sqlSelect + sqlFrom + sqlWhere + sqlLast);
		return sqlSelect + sqlFrom + sqlWhere + sqlLast;
	}

	/**
	 * Per-message totals for one campaign, segment and interest, bound in that placeholder order.
	 * SEGMENT_ID and INTEREST_ID are unqualified, and company filtering goes through
	 * CAMPAIGN_MASTER.
	 */
	private String getIntMessageSql()
	{
		String sqlSelect = "";
		String sqlFrom = "";
		String sqlWhere = "";
		String sqlLast = "";
		sqlSelect =  "select " + Database.getSQLFunction().getSQLHint("ORDERED")
				+ " MESSAGE_MASTER.NAME as NAME,"
				+sqlSumMeasurement;
		sqlFrom = " from MSG_TRACK_SEG_INTEREST_AGG_V, MESSAGE_MASTER, CAMPAIGN_MASTER ";
		sqlWhere = " where MSG_TRACK_SEG_INTEREST_AGG_V.MESSAGE_ID = MESSAGE_MASTER.MESSAGE_ID "
				+" and MESSAGE_MASTER.CAMPAIGN_ID = ? and SEGMENT_ID = ? and INTEREST_ID = ?"
				+" and CAMPAIGN_MASTER.CAMPAIGN_ID = MESSAGE_MASTER.CAMPAIGN_ID ";

		if (!accessToAllDepartments) {
			sqlFrom = sqlFrom + ", " + " DEPARTMENT_DETAIL ";
			
			sqlWhere = sqlWhere
				+" and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID and "
				+" DEPARTMENT_DETAIL.USER_ID = ?";
		}
		
		sqlLast = " group by MESSAGE_MASTER.NAME order by NAME";
		
		switch (timeType) {			
			case 1:
				sqlWhere += " and MSG_TRACK_SEG_INTEREST_AGG_V.STAT_DAY = ? ";
				break;
			case 2:
			case 3:
			case 4:
				sqlWhere += " and MSG_TRACK_SEG_INTEREST_AGG_V.STAT_DAY >= ? and MSG_TRACK_SEG_INTEREST_AGG_V.STAT_DAY < ? ";
				break;
			default:
				break;
		}
		
		sqlWhere += " and CAMPAIGN_MASTER.COMPANY_ID = " + getCompanyId();
		
		Debug.RP.println("Executing Sql Statement : \n" + "\t" +sqlSelect + sqlFrom + sqlWhere + sqlLast);
		return sqlSelect + sqlFrom + sqlWhere + sqlLast;
	}

	/* (non-Javadoc)
	 * @see com.soltedex.connect.common.db.DataList#setParameters(java.sql.PreparedStatement)
	 */
	protected void setParameters(PreparedStatement pstmt) throws SQLException {
		
		// Position of the first date placeholder, which is one past the id and user placeholders
		// of the chosen query. It starts at 2, which fits queries with a single leading bind
		// value, and each branch moves it where needed.
		int timeParam = 2;
		
		// Values are bound in the order the builder wrote its placeholders: query ids, then userId
		// if access is restricted, then dates. Example: SEG_INTEREST with restricted access and
		// timeType 3 binds campId at 1, segId at 2, userId at 3, fromDate at 4 and toDate at 5.
		switch (type) {
			case CONV_INTEREST:
				pstmt.setLong(1, convId);

				if (!accessToAllDepartments) {
					pstmt.setLong(2, userId);
					timeParam = 3;
				}
				break;
			case CAMP_INTEREST:
				pstmt.setLong(1, campId);
				
				if (!accessToAllDepartments) {
					pstmt.setLong(2, userId);
					timeParam = 3;
				}
				break;
			case MESG_INTEREST:
				pstmt.setLong(1, msgId);
				
				if (!accessToAllDepartments) {
					pstmt.setLong(2, userId);
					timeParam = 3;
				}
				break;
			case SEG_INTEREST:
				pstmt.setLong(1, campId);
				pstmt.setLong(2, segId);
				
				if (!accessToAllDepartments) {
					pstmt.setLong(3, userId);
					timeParam = 4;
				} else {
					timeParam = 3;
				}
				break;
			case INT_MESSAGE:
				pstmt.setLong(1, campId);
				pstmt.setLong(2, segId);
				pstmt.setLong(3, intId);
				
				if (!accessToAllDepartments) {
					pstmt.setLong(4, userId);
					timeParam = 5;
				} else {
					timeParam = 4;
				}
				break;
			case INT_SEGMENT:
				pstmt.setLong(1, msgId);
				pstmt.setLong(2, intId);
				
				if (!accessToAllDepartments) {
					pstmt.setLong(3, userId);
					timeParam = 4;
				} else {
					timeParam = 3;
				}
				break;
			case ALL_INTEREST:
				// ALL_INTEREST has no id placeholders, so userId takes position 1 and the dates
				// start at 2. Without the department filter, the dates start at 1.
				if (!accessToAllDepartments) {
					pstmt.setLong(1, userId);
				} else {
					timeParam = 1;
				}
				break;
			default:
				Errors.println(new Exception("Error in Program flow"));
				break;
		}
		
		// Matches the builders' timeType switch: one placeholder for an exact day, two for a
		// range, and none for 0 or any other value.
		switch (timeType) {
		case 1:
			// For timeType 1, setTimeParam made toDate equal to fromDate, so this binds the start
			// day.
			pstmt.setTimestamp(timeParam, toDate);
			break;
		case 2:
		case 3:
		case 4:
			pstmt.setTimestamp(timeParam, fromDate);
			pstmt.setTimestamp(timeParam + 1, toDate);
			break;
		default:
			break;
		}
	}

	/* (non-Javadoc)
	 * @see com.soltedex.connect.common.db.DataList#addObject(java.sql.ResultSet)
	 */
	public void addObject(ResultSet i_rs) throws SQLException {
		// Each result row becomes one ConversationDataObject appended to the inherited list, in
		// the query's NAME order.
		ConversationDataObject obj = new ConversationDataObject(i_rs);
		list.addElement(obj);
	}


	/**
	 * Get the value of the timeType.
	 * @return Returns the timeType.
	 */
	public int getTimeParam() {
		// Returns the derived timeType: 0 until setTimeParam runs, otherwise 1 to 4.
		return timeType;
	}

	/**
	 * Sets the report date range from the given time scale and derives the timeType.
	 * @param i_timeScale the report time scale
	 * @param customStartDate start of a custom range
	 * @param customEndDate end of a custom range
	 */
	public void setTimeParam(int i_timeScale, Date customStartDate, Date customEndDate) {
		// ReportDate derives the from and to bounds from the scale and custom dates; both bounds
		// are turned into SQL timestamps for binding.
		ReportDate date = new ReportDate(i_timeScale, customStartDate, customEndDate);
		fromDate = new Timestamp(date.from().getTime());
		toDate = new Timestamp(date.to().getTime());
		
		// Scales 1 and 2 give an exact-day filter, 7 and 11 map to 3, 8 and 12 map to 4, and every
		// other scale maps to 2. Types 2, 3 and 4 build the same range filter and bindings.
		// Example: scale 8 sets timeType 4, which yields STAT_DAY >= from and < to.
		switch (i_timeScale) {			
			case 1:
			case 2:
				timeType = 1;
				// The exact-day filter binds toDate, so toDate is overwritten with the start and
				// STAT_DAY is compared with the first day.
				toDate = fromDate;
				break;
			case 7:
			case 11:
				timeType = 3;
				break;
			case 8:
			case 12:
				timeType = 4;
				break;
			default:
				timeType = 2;
		}
	}
}
