/*
 * Supplies the SQL text, parameter bindings and row handling for a message-tracking report over
 * MSG_TRACK_SEG_AGG, in one of three shapes: one row per message of a campaign, one row per
 * segment of a message, or a single summary row for a message. The constructors fix the shape and
 * copy the current user's id and department access from the runtime, and setTimeParam can add a
 * date window. getSql picks its select, from, where and tail pieces by shape, by an instance-log
 * system parameter and by whether the database is Oracle. setParameters must bind the placeholders
 * in the same order getSql writes them, and each result row becomes a ConversationDataObject in
 * the inherited list.
 */
package com.soltedex.connect.gui.reporter.db;

import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.DataList;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.dbm.UseValuesFromInstanceLog;
import com.soltedex.connect.common.sysparam.profiler.EmailClientTypeDemo;
import com.soltedex.connect.gui.reporter.ReportDate;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

public class MsgTrackSegDataList extends DataList {

    /**
     * campId is bound as the first parameter only in the campaign-by-message shape.
     */
    private long campId = 0;
    private long convId = 0;
    /**
     * msgId is bound first in the two message shapes and stays 0 when the two-argument constructor
     * is used.
     */
    private long msgId = 0;
    private long userId = 0;
    /**
     * When false, every shape joins DEPARTMENT_DETAIL and binds userId as the second parameter;
     * each constructor replaces this default with the current user's flag.
     */
    private boolean accessToAllDepartments = true;

    /**
     * Query shapes held in type; a value of 0 matches none of them and reaches the default branch
     * in getSql and setParameters.
     */
    private static final int CAMPAIGN_BY_MESSAGE = 1;
    private static final int MESSAGE_BY_SEGMENT  = 2;
    private static final int MESSAGE_SUMMARY     = 3;
    
    private int type = 0;

	/**
	 * Both system parameters are read once per instance at construction. fetchInstanceLog,
	 * together with an Oracle database, selects the branches that take sent counts from the
	 * instance-log views; emailClientIDAttrName names the attribute whose 'HTML' rows give
	 * TOTAL_HTML_SENT.
	 */
	private boolean fetchInstanceLog = UseValuesFromInstanceLog.getInstance()
			.getBoolean();
	private String emailClientIDAttrName = EmailClientTypeDemo
			.getInstance().getString();
	/**
	 * Cache for that attribute's id; 0 means it has not been looked up yet.
	 */
	private long emailClientIDAttrNameID = 0;

    /**
     * timeType 0 adds no date filter, 1 adds an equality on STAT_DAY, and 2, 3 and 4 add the same
     * half-open range; the dates are filled by setTimeParam.
     */
    private int timeType = 0;
    private Timestamp fromDate  = null;
    private Timestamp toDate    = null;

    /**
     * Per-segment shape for one message.
     */
    public MsgTrackSegDataList(long i_conversationId, long i_campaignId, long i_msgId) {
        this(i_conversationId, i_campaignId, i_msgId, false);
    }

    /**
     * summary true gives one aggregate row for the message instead of one row per segment. The
     * user id and department flag can be overridden through the public setters, as long as that
     * happens before the query is built.
     */
    public MsgTrackSegDataList(long i_conversationId, long i_campaignId, long i_msgId, boolean summary) {
        if (summary) {
            type = MESSAGE_SUMMARY;
        } else {
            type = MESSAGE_BY_SEGMENT;
        }
        convId = i_conversationId;
        campId = i_campaignId;
        msgId  = i_msgId;
        this.setUser(CRMRuntime.getInstance().getUser());
    }

    /**
     * Per-message shape for one campaign; msgId stays 0 because this shape does not bind it.
     */
    public MsgTrackSegDataList(long i_conversationId, long i_campaignId) {
        type = CAMPAIGN_BY_MESSAGE;
        convId = i_conversationId;
        campId = i_campaignId;
        this.setUser(CRMRuntime.getInstance().getUser());
    }
    
	/**
	 * Copies only the id and the all-departments flag. getSql and setParameters read the fields,
	 * not the user, so later setter calls take effect.
	 */
	private void setUser(UserRow user) {
		setUserID(user.getID());
		setAccessToAllDepartments(user.hasAccessToAllDepartments());
	}

	public void setUserID(long userId) {
		this.userId = userId;
	}

	public void setAccessToAllDepartments(boolean accessible) {
		this.accessToAllDepartments = accessible;
	}

	/**
	 * Looks the attribute up by name on first use and keeps its id, so later getSql calls reuse
	 * it. The assertion names the missing attribute. The id is concatenated into the SQL text
	 * rather than bound, so it adds no placeholder.
	 */
	private long emailClientAttributeID() {
		if (emailClientIDAttrNameID == 0) {
			AttributeRow attributeRow = (AttributeRow) AttributeTable
					.getInstance().getRowByName(emailClientIDAttrName, 100);
			Debug.kcassert(attributeRow != null, "Missing Attribute: "
					+ emailClientIDAttrName);
			emailClientIDAttrNameID = attributeRow.getID();
		}
		return emailClientIDAttrNameID;
	}

    /**
     * Concatenates four pieces in order: select list, from list, where clause, then group and
     * order tail. Placeholder order is the same in every branch: campaign or message id first,
     * then DEPARTMENT_DETAIL.USER_ID when access is restricted, then zero, one or two STAT_DAY
     * dates. setParameters relies on this order.
     */
    protected String getSql() {
        String sqlSelect = "";
        String sqlFrom = "";
        String sqlWhere = "";
        String sqlLast = "";

		// Shared measure list for the branches that do not use the instance log. Each combined
		// total adds its direct and referral sums; 12 direct and 3 referred conversions give
		// TOTAL_MESSAGES_CONVERTED 15. In SQL a null sum on either side makes the combined total
		// null.
		String sqlSumMeasurement = (" sum(M.TOTAL_MSGS_SENT)     TOTAL_MSGS_SENT, "
				+ " sum(M.TOTAL_MSGS_CLICKED)    TOTAL_MSGS_CLICKED,"
				+ " sum(M.TOTAL_LINKS_CLICKED)   TOTAL_LINKS_CLICKED,"
				+ " sum(M.TOTAL_OFFERS_CONVERTED) DIRECT_MESSAGES_CONVERTED,"
				+ " sum(M.TOTAL_OFFERS_REFERRED) REFERRAL_MESSAGES_CONVERTED, "
				+ " sum(M.TOTAL_OFFERS_CONVERTED)+sum(M.TOTAL_OFFERS_REFERRED) TOTAL_MESSAGES_CONVERTED,"
				+ " sum(M.TOTAL_CLICK_VALUE)   TOTAL_CLICK_VALUE,  "
				+ " sum(M.TOTAL_CONVERSION_VALUE) DIRECT_CONVERSION_VALUE,"
				+ " sum(M.TOTAL_REFERRAL_VALUE) REFERRAL_CONVERSION_VALUE,"
				+ " sum(M.TOTAL_CONVERSION_VALUE)+sum(M.TOTAL_REFERRAL_VALUE) TOTAL_CONVERSION_VALUE,"
				+ " sum(M.TOTAL_MSGS_READ)     TOTAL_MSGS_READ, "
				+ " sum(M.TOTAL_UNSUBSCRIBES)    TOTAL_UNSUBSCRIBES,"
				+ " sum(M.TOTAL_BOUNCES)       TOTAL_BOUNCES,"
				+ " sum(M.TOTAL_UNDELIVERED)       TOTAL_UNDELIVERED, "
				+ " sum(M.TOTAL_SMS_SENT)     TOTAL_SMS_SENT, "
				+ " sum(M.TOTAL_SMS_BOUNCED)     TOTAL_SMS_BOUNCED, "
				+ " sum(M.TOTAL_SMS_UNDELIVERED)     TOTAL_SMS_UNDELIVERED, "
				+ " sum(M.TOTAL_SMS_UNSUBSCRIBES)     TOTAL_SMS_UNSUBSCRIBES");

        switch(type) {
        case CAMPAIGN_BY_MESSAGE:
            // Instance-log branch, Oracle only. TOTAL_MSGS_SENT comes from the view's logged
            // count, and the tracked sum is kept as TOTAL_MSGS_SENT_PREV. TOTAL_BOUNCES adds the
            // gap between them: with 1000 logged, 950 tracked and 20 tracked bounces it reports 20
            // + 1000 - 950 = 70.
            if (fetchInstanceLog && (Database.getType() == Database.ORACLE)) {
				sqlSelect = (" select M.MESSAGE_ID, "
						+ " MESSAGE_MASTER.NAME, "
						+ " INTERACTION_MASTER.INTERACTION_TYPE_CODE as TYPE, "
						+ " MESSAGE_INTERACTION_TYPE_V.INTERACTION_TYPE_CODE as TYPE, "
						+ " MESSAGE_INTERACTION_TYPE_V.TOTAL_MSGS_SENT_IL "
						+ "\tTOTAL_MSGS_SENT, "
						+ " sum(M.TOTAL_MSGS_SENT)    \t\tTOTAL_MSGS_SENT_PREV,  "
						+ " sum(nvl(M.TOTAL_BOUNCES,0))+MESSAGE_INTERACTION_TYPE_V.TOTAL_MSGS_SENT_IL-sum(nvl(M.TOTAL_MSGS_SENT,0)) TOTAL_BOUNCES, "
						+ " sum(nvl(MSG_DEMO_SEG_AGG.TOTAL_MSGS_SENT,0)-nvl(MSG_DEMO_SEG_AGG.TOTAL_BOUNCES,0)) TOTAL_HTML_SENT, "
						+ " sum(M.TOTAL_MSGS_CLICKED) \t\tTOTAL_MSGS_CLICKED, "
						+ " sum(M.TOTAL_LINKS_CLICKED)\t\tTOTAL_LINKS_CLICKED, "
						+ " sum(M.TOTAL_OFFERS_CONVERTED) \tDIRECT_MESSAGES_CONVERTED, "
						+ " sum(M.TOTAL_OFFERS_REFERRED)\t\tREFERRAL_MESSAGES_CONVERTED, "
						+ " sum(M.TOTAL_OFFERS_CONVERTED)+sum(M.TOTAL_OFFERS_REFERRED) as TOTAL_MESSAGES_CONVERTED, "
						+ " sum(M.TOTAL_CLICK_VALUE)\t\t\tTOTAL_CLICK_VALUE, "
						+ " sum(M.TOTAL_CONVERSION_VALUE) \tDIRECT_CONVERSION_VALUE, "
						+ " sum(M.TOTAL_REFERRAL_VALUE)\t\tREFERRAL_CONVERSION_VALUE, "
						+ " sum(M.TOTAL_CONVERSION_VALUE)+sum(M.TOTAL_REFERRAL_VALUE) TOTAL_CONVERSION_VALUE, "
						+ " sum(M.TOTAL_MSGS_READ)    \t\tTOTAL_MSGS_READ, "
						+ " sum(M.TOTAL_UNSUBSCRIBES) \t\tTOTAL_UNSUBSCRIBES ");
                sqlFrom = (" from INSTANCE_QUEUE, "
						+ " INTERACTION_MASTER, "
						+ " MESSAGE_MASTER, "
						+ " MESSAGE_INTERACTION_TYPE_V, "
						+ " MSG_DEMO_SEG_AGG, "
						+ " MSG_TRACK_SEG_AGG M, "
						+ " CAMPAIGN_MASTER ");
                // The (+) markers make MSG_DEMO_SEG_AGG outer-joined, including the 'HTML' and
                // attribute tests. Tracking rows with no matching HTML row are therefore kept and
                // add 0 to TOTAL_HTML_SENT through nvl instead of being filtered out.
                sqlWhere = (" where M.MESSAGE_ID = MESSAGE_MASTER.MESSAGE_ID " 
		                         + " and M.INSTANCE_ID = INSTANCE_QUEUE.INSTANCE_ID "
		                         + "  and INSTANCE_QUEUE.INTERACTION_ID = INTERACTION_MASTER.INTERACTION_ID "
		                         + " and MESSAGE_INTERACTION_TYPE_V.INTERACTION_ID = INTERACTION_MASTER.INTERACTION_ID "
		                         + " and MSG_DEMO_SEG_AGG.STAT_DAY (+) = M.STAT_DAY "
		                         + " and MSG_DEMO_SEG_AGG.INSTANCE_ID (+) = M.INSTANCE_ID "
		                         + " and MSG_DEMO_SEG_AGG.ATTRIBUTE_VALUE (+) = 'HTML'"
		                         + " and MSG_DEMO_SEG_AGG.ATTRIBUTE_ID (+) = " + emailClientAttributeID()
		                         + " and MESSAGE_MASTER.CAMPAIGN_ID = ? "
		                         + " and CAMPAIGN_MASTER.CAMPAIGN_ID = MESSAGE_MASTER.CAMPAIGN_ID ");
                // Restricted users see only campaigns whose department is linked to them in
                // DEPARTMENT_DETAIL; the added ? becomes the second placeholder.
                if (! accessToAllDepartments) {
                	sqlFrom = sqlFrom + ", DEPARTMENT_DETAIL ";
                    sqlWhere =  sqlWhere + " and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID " 
                    + " and DEPARTMENT_DETAIL.USER_ID = ?";                 
                }
                // Every non-aggregated select column is grouped, including the logged total, so
                // the view's value can sit next to the sums.
                sqlLast = (" group by M.MESSAGE_ID, "
						+ " MESSAGE_MASTER.NAME, "
						+ " INTERACTION_MASTER.INTERACTION_TYPE_CODE, "
						+ " MESSAGE_INTERACTION_TYPE_V.INTERACTION_TYPE_CODE, "
						+ " MESSAGE_INTERACTION_TYPE_V.TOTAL_MSGS_SENT_IL " 
                         + " order by INTERACTION_MASTER.INTERACTION_TYPE_CODE, MESSAGE_MASTER.NAME ");                
            } else {
                // TOTAL_HTML_SENT is sent minus bounced over the outer-joined HTML rows. The
                // database-specific NVL turns missing values into 0, so a row with 400 sent and 10
                // bounced adds 390 and an unmatched row adds 0.
                sqlSelect = "select M.MESSAGE_ID, MESSAGE_MASTER.NAME as NAME, INTERACTION_TYPE_CODE as TYPE, sum("
                    + Database.getSQLFunction().getNVL("S.TOTAL_MSGS_SENT", "0")
                    + " - "
                    + Database.getSQLFunction().getNVL("S.TOTAL_BOUNCES", "0")
                    + ") TOTAL_HTML_SENT," + sqlSumMeasurement;
                // Oracle expresses the outer join with (+) markers in the where clause. Other
                // databases get an ANSI left outer join in the from list, with the HTML and
                // attribute tests in its ON clause so they cannot drop unmatched tracking rows.
                if (Database.getType() == Database.ORACLE) {
                    sqlFrom = (" from INSTANCE_QUEUE,"
							+ " INTERACTION_MASTER,"
							+ " MESSAGE_MASTER,"
							+ " MSG_DEMO_SEG_AGG S,"
							+ " MSG_TRACK_SEG_AGG M,"
							+ " CAMPAIGN_MASTER ");
                    sqlWhere = (" where M.MESSAGE_ID = MESSAGE_MASTER.MESSAGE_ID and "
							+ " M.INSTANCE_ID = INSTANCE_QUEUE.INSTANCE_ID and"
							+ " INSTANCE_QUEUE.INTERACTION_ID = INTERACTION_MASTER.INTERACTION_ID and"
							+ " S.INSTANCE_ID (+)= M.INSTANCE_ID and"
							+ " S.STAT_DAY (+)= M.STAT_DAY "
							+ " and S.ATTRIBUTE_VALUE (+)= 'HTML' and S.ATTRIBUTE_ID (+) = "
							+ emailClientAttributeID()
							+ " and MESSAGE_MASTER.CAMPAIGN_ID = ? "
							+ " and CAMPAIGN_MASTER.CAMPAIGN_ID = MESSAGE_MASTER.CAMPAIGN_ID ");
                    if (! accessToAllDepartments) {
                    	sqlFrom = sqlFrom + ", DEPARTMENT_DETAIL ";
                        sqlWhere =  sqlWhere + " and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID " 
                        + " and DEPARTMENT_DETAIL.USER_ID = ?";                 
                    }
                } else {
					// The join is attached to M, so it sits inside the comma list before
					// CAMPAIGN_MASTER, and DEPARTMENT_DETAIL is appended after it when needed.
					sqlFrom = (" from INSTANCE_QUEUE,"
							+ " INTERACTION_MASTER,"
							+ " MESSAGE_MASTER, "
							+ " MSG_TRACK_SEG_AGG M"
							+ " left outer join MSG_DEMO_SEG_AGG S "
							+ " on S.INSTANCE_ID = M.INSTANCE_ID"
							+ " and S.STAT_DAY = M.STAT_DAY"
							+ " and S.ATTRIBUTE_VALUE = 'HTML'"
							+ " and S.ATTRIBUTE_ID = " + emailClientAttributeID()
							+ " , CAMPAIGN_MASTER ");
                    sqlWhere = (" where M.MESSAGE_ID = MESSAGE_MASTER.MESSAGE_ID and " 
							+ " M.INSTANCE_ID = INSTANCE_QUEUE.INSTANCE_ID and"
							+ " INSTANCE_QUEUE.INTERACTION_ID = INTERACTION_MASTER.INTERACTION_ID"
							+ " and MESSAGE_MASTER.CAMPAIGN_ID = ? "
							+ " and CAMPAIGN_MASTER.CAMPAIGN_ID = MESSAGE_MASTER.CAMPAIGN_ID ");
                    if (! accessToAllDepartments) {
                    	sqlFrom = sqlFrom + ", DEPARTMENT_DETAIL ";
                        sqlWhere =  sqlWhere + " and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID " 
                        + " and DEPARTMENT_DETAIL.USER_ID = ?";                 
                    }
                }
                // One row per message, ordered by interaction type code and then by message name.
                sqlLast = " group by M.MESSAGE_ID, MESSAGE_MASTER.NAME, INTERACTION_TYPE_CODE order by TYPE, NAME";
            }
            break;
            
        case MESSAGE_BY_SEGMENT:
            // Same instance-log bounce arithmetic as the campaign shape, but using per-segment
            // logged totals from SEGMENT_MESSAGE_V; this branch selects no HTML count.
            if (fetchInstanceLog && (Database.getType() == Database.ORACLE)) {
				sqlSelect = (" select M.SEGMENT_ID, "
						+ " SEGMENT_MESSAGE_V.NAME, "
						+ " SEGMENT_MESSAGE_V.TOTAL_MSGS_SENT_IL"
						+ "\t\tTOTAL_MSGS_SENT, "
						+ " sum(TOTAL_MSGS_SENT)    "
						+ "\t\tTOTAL_MSGS_SENT_PREV, "
						+ " sum(nvl(TOTAL_BOUNCES,0))+SEGMENT_MESSAGE_V.TOTAL_MSGS_SENT_IL-sum(nvl(TOTAL_MSGS_SENT,0)) TOTAL_BOUNCES, "
						+ " sum(TOTAL_MSGS_CLICKED) "
						+ "\t\tTOTAL_MSGS_CLICKED, "
						+ " sum(TOTAL_LINKS_CLICKED)"
						+ "\t\tTOTAL_LINKS_CLICKED, "
						+ " sum(TOTAL_OFFERS_CONVERTED)"
						+ "\tDIRECT_MESSAGES_CONVERTED, "
						+ " sum(TOTAL_OFFERS_REFERRED)"
						+ "\tREFERRAL_MESSAGES_CONVERTED, "
						+ "    sum(TOTAL_OFFERS_CONVERTED)+sum(TOTAL_OFFERS_REFERRED) TOTAL_MESSAGES_CONVERTED, "
						+ " sum(TOTAL_CLICK_VALUE)  "
						+ "\t\tTOTAL_CLICK_VALUE, "
						+ "   sum(TOTAL_CONVERSION_VALUE)"
						+ "\tDIRECT_CONVERSION_VALUE, "
						+ " sum(TOTAL_REFERRAL_VALUE)"
						+ "\t\tREFERRAL_CONVERSION_VALUE, "
						+ " sum(TOTAL_CONVERSION_VALUE)+sum(TOTAL_REFERRAL_VALUE) TOTAL_CONVERSION_VALUE, "
						+ " sum(TOTAL_MSGS_READ)    "
						+ "\t\tTOTAL_MSGS_READ, "
						+ " sum(TOTAL_UNSUBSCRIBES) "
						+ "\t\tTOTAL_UNSUBSCRIBES ");
                sqlFrom  = " from SEGMENT_MESSAGE_V, MSG_TRACK_SEG_AGG M, MESSAGE_MASTER,  CAMPAIGN_MASTER ";
                // Only rows with a positive SEGMENT_ID are reported, and the message id is the
                // first placeholder.
                sqlWhere = (" where M.SEGMENT_ID = SEGMENT_MESSAGE_V.SEGMENT_ID "
						+ " and M.MESSAGE_ID = SEGMENT_MESSAGE_V.MESSAGE_ID "
						+ " and M.MESSAGE_ID = ? "
						+ " and M.SEGMENT_ID > 0 "
						+ " and M.MESSAGE_ID = MESSAGE_MASTER.MESSAGE_ID " 
                         + " and CAMPAIGN_MASTER.CAMPAIGN_ID = MESSAGE_MASTER.CAMPAIGN_ID ");
                if (! accessToAllDepartments) {
                	sqlFrom = sqlFrom + ", DEPARTMENT_DETAIL ";
                    sqlWhere =  sqlWhere + " and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID and " 
                    + " DEPARTMENT_DETAIL.USER_ID = ?";                 
                }
                // One row per segment, ordered by segment name.
                sqlLast = (" group by M.SEGMENT_ID,"
						+ " SEGMENT_MESSAGE_V.NAME,"
						+ " SEGMENT_MESSAGE_V.TOTAL_MSGS_SENT_IL "
						+ "order by NAME ");
            } else {
                // Segment names come from SEGMENT_MASTER. There is no HTML count and no outer
                // join, so the same text serves every database.
                sqlSelect = "select M.SEGMENT_ID, SEGMENT_MASTER.NAME as NAME,"
                    + sqlSumMeasurement;
                sqlFrom = " from SEGMENT_MASTER, MSG_TRACK_SEG_AGG M, MESSAGE_MASTER, CAMPAIGN_MASTER ";
                sqlWhere = " where M.SEGMENT_ID = SEGMENT_MASTER.SEGMENT_ID " + " and M.MESSAGE_ID = ? " + "and M.SEGMENT_ID > 0" + " and M.MESSAGE_ID = MESSAGE_MASTER.MESSAGE_ID "
                         + " and CAMPAIGN_MASTER.CAMPAIGN_ID = MESSAGE_MASTER.CAMPAIGN_ID ";
                if (! accessToAllDepartments) {
                	sqlFrom = sqlFrom + ", DEPARTMENT_DETAIL ";
                    sqlWhere =  sqlWhere + " and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID and " 
                    + " DEPARTMENT_DETAIL.USER_ID = ?";                 
                }
                sqlLast = " group by M.SEGMENT_ID, SEGMENT_MASTER.NAME order by NAME";
            }
            break;

        case MESSAGE_SUMMARY:
            // Single-message instance-log branch: the logged total comes from MESSAGE_V, and
            // grouping by it together with the message id yields one row.
            if (fetchInstanceLog && (Database.getType() == Database.ORACLE)) {
				sqlSelect = (" select MESSAGE_V.MESSAGE_ID, "
						+ " MESSAGE_V.TOTAL_MSGS_SENT_IL"
						+ "\t\t\t\t\tTOTAL_MSGS_SENT, "
						+ " sum(M.TOTAL_MSGS_SENT)"
						+ "\t\tTOTAL_MSGS_SENT_PREV,  "
						+ " sum(nvl(M.TOTAL_BOUNCES,0))+MESSAGE_V.TOTAL_MSGS_SENT_IL-sum(nvl(M.TOTAL_MSGS_SENT,0)) TOTAL_BOUNCES, "
						+ " sum(nvl(MSG_DEMO_SEG_AGG.TOTAL_MSGS_SENT,0)-nvl(MSG_DEMO_SEG_AGG.TOTAL_BOUNCES,0)) TOTAL_HTML_SENT, "
						+ " sum(M.TOTAL_MSGS_CLICKED)"
						+ "\t\tTOTAL_MSGS_CLICKED, "
						+ " sum(M.TOTAL_LINKS_CLICKED)"
						+ "\tTOTAL_LINKS_CLICKED, "
						+ " sum(M.TOTAL_OFFERS_CONVERTED) DIRECT_MESSAGES_CONVERTED, "
						+ " sum(M.TOTAL_OFFERS_REFERRED)"
						+ "\tREFERRAL_MESSAGES_CONVERTED, "
						+ " sum(M.TOTAL_OFFERS_CONVERTED)+sum(M.TOTAL_OFFERS_REFERRED) TOTAL_MESSAGES_CONVERTED, "
						+ " sum(M.TOTAL_CLICK_VALUE)  "
						+ "\tTOTAL_CLICK_VALUE, "
						+ " sum(M.TOTAL_CONVERSION_VALUE)"
						+ " DIRECT_CONVERSION_VALUE, "
						+ " sum(M.TOTAL_REFERRAL_VALUE)"
						+ "\tREFERRAL_CONVERSION_VALUE, "
						+ " sum(M.TOTAL_CONVERSION_VALUE)+sum(M.TOTAL_REFERRAL_VALUE) TOTAL_CONVERSION_VALUE, "
						+ " sum(M.TOTAL_MSGS_READ)    "
						+ "\tTOTAL_MSGS_READ, "
						+ " sum(M.TOTAL_UNSUBSCRIBES) "
						+ "\tTOTAL_UNSUBSCRIBES ");
                sqlFrom  = " from MSG_DEMO_SEG_AGG, MSG_TRACK_SEG_AGG M, MESSAGE_V, CAMPAIGN_MASTER ";
				sqlWhere = (" where MSG_DEMO_SEG_AGG.INSTANCE_ID (+) = M.INSTANCE_ID"
						+ " and MSG_DEMO_SEG_AGG.STAT_DAY (+) = M.STAT_DAY "
						+ " and MSG_DEMO_SEG_AGG.ATTRIBUTE_VALUE (+) = 'HTML'"
						+ " and MSG_DEMO_SEG_AGG.ATTRIBUTE_ID (+) = "
						+ emailClientAttributeID() + " and M.MESSAGE_ID = MESSAGE_V.MESSAGE_ID "
						+ " and MESSAGE_V.MESSAGE_ID = ? "
						+ " and CAMPAIGN_MASTER.CAMPAIGN_ID = MESSAGE_V.CAMPAIGN_ID ");
                if (! accessToAllDepartments) {
                	sqlFrom = sqlFrom + ", DEPARTMENT_DETAIL ";
                    sqlWhere =  sqlWhere + " and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID and " 
                    + " DEPARTMENT_DETAIL.USER_ID = ?";                 
                }
				sqlLast = (" group by MESSAGE_V.MESSAGE_ID, "
						+ "MESSAGE_V.TOTAL_MSGS_SENT_IL ");
            } else {
                // No group by is added, so the sums collapse to one row for the message; SQL still
                // returns that row, with null sums, when nothing matches.
                sqlSelect = "select "+ "sum("+Database.getSQLFunction().getNVL("S.TOTAL_MSGS_SENT", "0")+" - "+Database.getSQLFunction().getNVL("S.TOTAL_BOUNCES", "0")+")" +  " TOTAL_HTML_SENT,"  + sqlSumMeasurement;
                if (Database.getType() == Database.ORACLE) {
                    sqlFrom = " from MSG_DEMO_SEG_AGG S, MSG_TRACK_SEG_AGG M, MESSAGE_MASTER, CAMPAIGN_MASTER ";
                    sqlWhere = (" where S.INSTANCE_ID (+)= M.INSTANCE_ID and"
							+ " S.STAT_DAY (+)= M.STAT_DAY "
							+ " and S.ATTRIBUTE_VALUE (+)= 'HTML' and S.ATTRIBUTE_ID (+) = "
							+ emailClientAttributeID() + " and M.MESSAGE_ID = ?"
							+ " and M.MESSAGE_ID = MESSAGE_MASTER.MESSAGE_ID "  
                            + " and CAMPAIGN_MASTER.CAMPAIGN_ID = MESSAGE_MASTER.CAMPAIGN_ID ");
                    if (! accessToAllDepartments) {
                    	sqlFrom = sqlFrom + ", DEPARTMENT_DETAIL ";
                        sqlWhere =  sqlWhere + " and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID and " 
                        + " DEPARTMENT_DETAIL.USER_ID = ?";                 
                    }
                } else {
					// ANSI form of the Oracle branch above, with the HTML and attribute tests
					// inside ON.
					sqlFrom = (" from MSG_TRACK_SEG_AGG M"
							+ " left outer join MSG_DEMO_SEG_AGG S "
							+ " on S.INSTANCE_ID = M.INSTANCE_ID"
							+ " and S.STAT_DAY = M.STAT_DAY"
							+ " and S.ATTRIBUTE_VALUE = 'HTML'"
							+ " and S.ATTRIBUTE_ID = " + emailClientAttributeID()
							+ ", MESSAGE_MASTER, CAMPAIGN_MASTER ");
                    sqlWhere = " where M.MESSAGE_ID = ? " + " and M.MESSAGE_ID = MESSAGE_MASTER.MESSAGE_ID "
                             + " and CAMPAIGN_MASTER.CAMPAIGN_ID = MESSAGE_MASTER.CAMPAIGN_ID ";
                    if (! accessToAllDepartments) {
                    	sqlFrom = sqlFrom + ", DEPARTMENT_DETAIL ";
                        sqlWhere =  sqlWhere + " and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID and " 
                        + " DEPARTMENT_DETAIL.USER_ID = ?";                 
                    }
                }
            }
            break;

        default:
            Errors.println(new Exception("Error in Program flow"));
        }

        // The date filter comes after every other placeholder. timeType 1 matches one STAT_DAY; 2
        // to 4 keep days from fromDate inclusive up to toDate exclusive; 0 or any other value adds
        // nothing.
        switch (timeType) {
        case 1: 
            sqlWhere = sqlWhere + " and M.STAT_DAY = ? ";
            break;
        case 2:
        case 3: 
        case 4:
            sqlWhere = sqlWhere + " and M.STAT_DAY >= ? and M.STAT_DAY < ? ";
            break;
        }
        // The company id is appended as a literal, so it is last in the text but takes no
        // parameter index.
        sqlWhere = sqlWhere + " and CAMPAIGN_MASTER.COMPANY_ID = " + getCompanyId();
        // Logs the full statement on the RP debug channel before returning it.
        Debug.RP.println("Executing Sql Statement : \n\t" + sqlSelect + sqlFrom + sqlWhere + sqlLast);
        return sqlSelect + sqlFrom + sqlWhere + sqlLast;
    }

    /**
     * Binds in the order getSql wrote the placeholders. timeParam starts at 2 and moves to 3 when
     * the user id takes index 2; for a restricted user with timeType 2 the bindings are 1 = id, 2
     * = userId, 3 = fromDate, 4 = toDate.
     */
    protected void setParameters(PreparedStatement pstmt) throws SQLException {
        int timeParam = 2;
        
        switch (type) {
        case CAMPAIGN_BY_MESSAGE:
            pstmt.setLong(1, campId);
            if (! accessToAllDepartments) {
        		pstmt.setLong(2, userId);
        		timeParam = 3;
        	}
            break;

        case MESSAGE_BY_SEGMENT:
        // Both message shapes filter on the message id, so both bind msgId first.
        case MESSAGE_SUMMARY:
            pstmt.setLong(1, msgId);
            if (! accessToAllDepartments) {
        		pstmt.setLong(2, userId);
        		timeParam = 3;
        	}
            break;

        default:
            Errors.println(new Exception("Error in Program flow"));
        }

        switch (timeType) {
        case 1: 
            // For timeType 1, setTimeParam made toDate the same value as fromDate, so this binds
            // the window start.
            pstmt.setTimestamp(timeParam, toDate);
            break;
        case 2:
        case 3: 
        case 4:
            pstmt.setTimestamp(timeParam, fromDate);
            pstmt.setTimestamp(timeParam + 1, toDate);
            break;
        }
    }

    /**
     * Builds one ConversationDataObject from the result set's current row and appends it to the
     * inherited list.
     */
    public void addObject(ResultSet i_rs) throws SQLException {
        ConversationDataObject obj = new ConversationDataObject(i_rs);
        list.addElement(obj);
    }

    /**
     * Returns the derived timeType, not the scale passed to setTimeParam.
     */
    public int getTimeParam() {
        return timeType;
    }

    /**
     * Takes the window from ReportDate and maps the scale to a timeType. Scales 1 and 2 become a
     * one-day equality; 7 and 11 map to 3; 8 and 12 map to 4; any other scale maps to 2. Types 2,
     * 3 and 4 produce the same range clause. It must run before getSql for a date filter to apply.
     */
    public void setTimeParam(
        int i_timeScale,
        Date customStartDate,
        Date customEndDate) {

        ReportDate date = new ReportDate(i_timeScale, customStartDate, customEndDate);

        fromDate = new Timestamp(date.from().getTime());
        toDate   = new Timestamp(date.to().getTime());

        switch (i_timeScale) {
        case 1: 
        case 2:  
            timeType = 1;
            // Both bounds become the window start, so the equality in getSql and the binding in
            // setParameters use the same value whichever field they read.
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
