/*
 * Builds and runs report queries over the daily message aggregate table MSG_DAY_AGG, summing its
 * counters per campaign, conversation, segment or message. A caller sets ids through a
 * constructor, optionally sets a period with setTimeParam, then picks a report kind with
 * loadList(int) using one of the seven type constants. getSql assembles the SELECT, FROM, WHERE
 * and GROUP/ORDER pieces from type, timeType, the department-access flag and the instance-log
 * setting; setParameters binds the ? placeholders in the same order, and addObject wraps each row
 * in a data object. These shared fields mean getSql and setParameters must agree on placeholder
 * positions for every combination. After loading, campaign reports are trimmed by status through
 * filterResults.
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

/**
 * This data list is for fetching data from the Message Daily Aggregate Table.
 */
public class MsgAggDataList extends DataList
{
    /*
     * VARIABLE DECLARATION PART
     */
    private long			companyId		= 0;
    /**
     * Ids bound into the statement by setParameters: convId feeds CONV_CAMPAIGN, mesgId
     * MESG_SUMMARY, campId the three segment reports, segId SEG_SUMMARY and SEG_MESSAGE, and
     * userId every department-restricted query. Ids a constructor does not take stay 0.
     */
    private long			campId			= 0	, convId = 0	, mesgId = 0	,
            segId = 0		, userId = 0;
    /**
     * When false, each query joins DEPARTMENT_DETAIL and adds a user-id placeholder, so only
     * departments linked to userId are reported. When true, the CAMPAIGNS and CONVERSATIONS
     * reports instead join DEPARTMENT_MASTER and select its name as DEPTNAME.
     */
    private boolean			accessToAllDepartments	= true;
    /**
     * Read once when the object is built. Together with an Oracle database it switches getSql to
     * the *_V views, whose TOTAL_MSGS_SENT_IL column replaces the summed sent count; changing the
     * system parameter later does not affect an existing list.
     */
    private boolean			fetchInstanceLog	= UseValuesFromInstanceLog
            .getInstance()
            .getBoolean();
    /**
     * Report kinds passed to loadList(int); each picks a query shape in getSql, a parameter layout
     * in setParameters and a row type in addObject. This one gives totals per campaign inside the
     * conversation convId.
     */
    public static final int	CONV_CAMPAIGN				= 1;
    /**
     * Totals per campaign across conversations; binds no id, only the user id when access is
     * restricted.
     */
    public static final int	CAMPAIGNS					= 2;
    /**
     * Totals per conversation; binds no id, only the user id when access is restricted.
     */
    public static final int	CONVERSATIONS				= 3;
    /**
     * One row of summed counters for the message mesgId, with no grouping.
     */
    public static final int	MESG_SUMMARY				= 4;
    /**
     * Totals per segment of campaign campId, leaving out rows whose segment id is not above 0.
     */
    public static final int	CAMP_SEGMENT				= 5;
    /**
     * Totals for segment segId of campaign campId.
     */
    public static final int	SEG_SUMMARY					= 6;
    /**
     * Totals per message within campaign campId and segment segId.
     */
    public static final int	SEG_MESSAGE					= 7;
    private String			campCondition				= null;
    /**
     * Status filter mode read by filterResults: 0 keeps status codes 2 and 3, 1 (the default)
     * keeps only 2, 2 keeps only 3, and any other value keeps every row.
     */
    private int				campType					= 1;
    /**
     * The counter column names without aggregation or aliases.
     */
    public static final String sqlMeasurement = " TOTAL_MSGS_SENT, "
            + " TOTAL_MSGS_CLICKED, TOTAL_LINKS_CLICKED, TOTAL_OFFERS_CONVERTED, TOTAL_CLICK_VALUE, "
            + " TOTAL_OFFERS_REFERRED, " + " TOTAL_CONVERSION_VALUE, TOTAL_REFERRAL_VALUE, "
            + "TOTAL_MSGS_READ, " + " TOTAL_UNSUBSCRIBES, TOTAL_BOUNCES, TOTAL_UNDELIVERED, "
            + "TOTAL_SMS_SENT, TOTAL_SMS_BOUNCED, TOTAL_SMS_UNDELIVERED, TOTAL_SMS_UNSUBSCRIBES";

    /**
     * Summed counter columns appended to the non-instance-log queries. Conversions and their
     * values come out three ways: direct, referral and their total; e.g. 4 direct and 1 referred
     * conversion give DIRECT_MESSAGES_CONVERTED 4, REFERRAL_MESSAGES_CONVERTED 1 and
     * TOTAL_MESSAGES_CONVERTED 5. Every item is an aggregate, so it can follow non-aggregated
     * columns as long as those appear in the GROUP BY.
     */
    public static final String sqlSumMeasurement =
            " sum(TOTAL_MSGS_SENT)     TOTAL_MSGS_SENT, "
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

    /**
     * Bounds of the reporting period, filled by setTimeParam from ReportDate. Both stay null until
     * it is called; timeType is then 0, so no date is bound.
     */
    private Timestamp		fromDate				= null;
    private Timestamp		toDate					= null;
    /**
     * Report kind last passed to loadList(int); 0 until then.
     */
    private int				type					= 0;
    /**
     * Date filter mode set by setTimeParam: 0 adds no condition, 1 matches one STAT_DAY exactly,
     * and 2 to 4 take a half-open range from fromDate up to but excluding toDate.
     */
    private int				timeType				= 0;

    /*
     * CONSTRUCTORS DEFINITION PART
     */

    public MsgAggDataList()
    {
        // Takes the id and department access of the runtime's current user. A current user is
        // required, since setUser calls methods on it.
        setUser(CRMRuntime.getInstance().getUser());
    }

    /**
     * Only convId is set, which is enough for CONV_CAMPAIGN; the other ids stay 0.
     */
    public MsgAggDataList(long i_conversationId)
    {
        convId = i_conversationId;
        setUser(CRMRuntime.getInstance().getUser());
    }

    /**
     * Sets the conversation and campaign ids; campId is what CAMP_SEGMENT binds.
     */
    public MsgAggDataList(long i_conversationId, long i_campaignId)
    {
        convId = i_conversationId;
        campId = i_campaignId;
        setUser(CRMRuntime.getInstance().getUser());
    }

    /**
     * Adds the message id that MESG_SUMMARY binds.
     */
    public MsgAggDataList(long i_conversationId, long i_campaignId, long i_messageId)
    {
        convId = i_conversationId;
        campId = i_campaignId;
        mesgId = i_messageId;
        setUser(CRMRuntime.getInstance().getUser());
    }

    /**
     * Sets all four ids, enough for SEG_SUMMARY and SEG_MESSAGE, which bind campId and then segId.
     */
    public MsgAggDataList(
            long i_conversationId,
            long i_campaignId,
            long i_messageId,
            long i_segmentId)
    {
        convId = i_conversationId;
        campId = i_campaignId;
        mesgId = i_messageId;
        segId = i_segmentId;
        setUser(CRMRuntime.getInstance().getUser());
    }

    /*
     * METHOD DEFINITION PART
     */

    public void setCompanyId(long id)
    {
        // getSql builds its company condition from getCompanyId(), not from this field directly.
        companyId = id;
    }

    public void setCampaignType(int campType)
    {
        // Takes effect the next time filterResults runs, which loadList(int) does right after
        // loading.
        this.campType = campType;
    }

    public int getCampaignType()
    {
        return campType;
    }

    private void setUser(UserRow user)
    {
        // Copies only the id and the access flag; the user object itself is not kept.
        setUserID(user.getID());
        setAccessToAllDepartments(user.hasAccessToAllDepartments());
    }

    public void setUserID(long userId)
    {
        // Public so a caller can report for another user. getSql and setParameters both read it
        // during the load, so set it before loadList(int).
        this.userId = userId;
    }

    public void setAccessToAllDepartments(boolean accessible)
    {
        // getSql and setParameters both branch on this flag to decide whether a user-id
        // placeholder exists, so change it only before loadList(int).
        this.accessToAllDepartments = accessible;
    }

    /**
     * Removes campaign rows whose status code does not match campType; other report kinds are left
     * untouched. Every element must be a CampaignDataObject, which addObject produces for exactly
     * these two kinds.
     */
    public void filterResults(int type)
    {
        switch (type)
        {
        case CONV_CAMPAIGN :
        case CAMPAIGNS :
            // list.size() is re-read on each pass because rows are removed in place.
            for (int i = 0; i < this.list.size(); ++i)
            {
                // Checks the element type through Debug.kcassert before the cast below.
                Debug.kcassert(this.list.elementAt(i) instanceof CampaignDataObject);
                CampaignDataObject camp = (CampaignDataObject) this.list.elementAt(i);
                // A campType other than 0, 1 or 2 matches no case, so the row is kept.
                switch (campType)
                {
                case 0:
                    int statusCode = camp.getStatusCode();
                    if (statusCode != 2
                            && statusCode != 3)
                    {
                        this.list.removeElement(camp);
                        // Steps back after a removal because the next row has shifted into index i
                        // and ++i would otherwise skip it. Example with campType 1 and statuses
                        // [2,5,3]: i=0 keeps the first row, i=1 drops the 5 and returns to 0, then
                        // i=1 drops the 3 now at that index, and the list ends as [2].
                        i--;
                    }
                    break;
                case 1:
                    if (camp.getStatusCode() != 2)
                    {
                        this.list.removeElement(camp);
                        i--;
                    }
                    break;
                case 2:
                    if (camp.getStatusCode() != 3)
                    {
                        this.list.removeElement(camp);
                        i--;
                    }
                    break;
                }
            }
            break;
        default :
            break;
        }
    }

    /**
     * Stores the report kind before the inherited load because getSql, setParameters and addObject
     * all branch on type; the status filter runs only afterwards.
     */
    public void loadList(int sqlType)
    {
        this.type = sqlType;
        loadList();
        // Filtering is skipped when the inherited load left no list.
        if (this.list != null)
        {
            filterResults(this.type);
        }
    }

    /**
     * Assembles the query from four strings kept apart so conditions can be appended in stages.
     * The type switch, then the date switch, then the company filter extend sqlWhere, while GROUP
     * BY and ORDER BY sit in sqlLast and go last. The placeholders it produces must stay in the
     * exact order setParameters binds them.
     */
    protected String getSql()
    {
        String sqlSelect = "", sqlFrom = "", sqlWhere = "", sqlLast = "";

        switch (type)
        {
        case CONV_CAMPAIGN :
            // The instance-log form needs both the system parameter and an Oracle database. It
            // reads sent counts from a view and uses Oracle's nvl to count nulls as 0.
            if (fetchInstanceLog && Database.getType() == Database.ORACLE)
            {
                // TOTAL_MSGS_SENT comes from the view's TOTAL_MSGS_SENT_IL, the summed count is
                // kept as TOTAL_MSGS_SENT_PREV, and the gap between the two is added to bounces.
                // Example: 5 summed bounces, 100 sent per the view and 90 summed sent give
                // TOTAL_BOUNCES 5 + 100 - 90 = 15.
                sqlSelect = " select MSG_DAY_AGG.CAMPAIGN_ID, "
                        + " CAMPAIGN_V.NAME, " + " CONVERSATION_MASTER.NAME\t\tCONV_NAME, "
                        + " CAMPAIGN_V.EXPIRATION_DATE\tEXP_DATE, "
                        + " CAMPAIGN_V.STATUS_CODE\t\tSTATUS_CODE, "
                        + " CAMPAIGN_V.TOTAL_MSGS_SENT_IL\t\tTOTAL_MSGS_SENT, "
                        + " sum(TOTAL_MSGS_SENT)\t\t\tTOTAL_MSGS_SENT_PREV, "
                        + " sum(nvl(TOTAL_BOUNCES,0))+CAMPAIGN_V.TOTAL_MSGS_SENT_IL-sum(nvl(TOTAL_MSGS_SENT,0)) TOTAL_BOUNCES, "
                        + " sum(TOTAL_MSGS_CLICKED)   "
                        + "\tTOTAL_MSGS_CLICKED, "
                        + " sum(TOTAL_LINKS_CLICKED)  "
                        + "\tTOTAL_LINKS_CLICKED, "
                        + " sum(TOTAL_OFFERS_CONVERTED)"
                        + "\tDIRECT_MESSAGES_CONVERTED, "
                        + " sum(TOTAL_OFFERS_REFERRED)"
                        + "\tREFERRAL_MESSAGES_CONVERTED,  "
                        + " sum(TOTAL_OFFERS_CONVERTED)+sum(TOTAL_OFFERS_REFERRED) TOTAL_MESSAGES_CONVERTED, "
                        + " sum(TOTAL_CLICK_VALUE)" + "\t\tTOTAL_CLICK_VALUE, "
                        + " sum(TOTAL_CONVERSION_VALUE)   "
                        + "DIRECT_CONVERSION_VALUE, " + " sum(TOTAL_REFERRAL_VALUE) "
                        + "\tREFERRAL_CONVERSION_VALUE, "
                        + " sum(TOTAL_CONVERSION_VALUE)+sum(TOTAL_REFERRAL_VALUE) TOTAL_CONVERSION_VALUE, "
                        + " sum(TOTAL_MSGS_READ)  " + "\t\tTOTAL_MSGS_READ, "
                        + " sum(TOTAL_UNSUBSCRIBES)   " + "\tTOTAL_UNSUBSCRIBES ";

                // CAMPAIGN_MASTER is joined although nothing is selected from it, because the
                // company condition appended at the end of getSql refers to it.
                sqlFrom = " from CAMPAIGN_V, MSG_DAY_AGG, CONVERSATION_MASTER, CAMPAIGN_MASTER ";

                // The conversation id is the first placeholder; the restricted branch below adds
                // the user id as the second.
                sqlWhere = " where MSG_DAY_AGG.CAMPAIGN_ID = CAMPAIGN_V.CAMPAIGN_ID "
                        + " and CAMPAIGN_V.CONVERSATION_ID = CONVERSATION_MASTER.CONVERSATION_ID "
                        + " and CAMPAIGN_V.STATUS_CODE != 9999 "
                        + " and CAMPAIGN_V.CONVERSATION_ID = ? " + " AND CAMPAIGN_MASTER.CAMPAIGN_ID = CAMPAIGN_V.CAMPAIGN_ID";
                // Restricted users see only campaigns whose conversation's department is linked to
                // them in DEPARTMENT_DETAIL.
                if (!accessToAllDepartments)
                {
                    sqlFrom = sqlFrom + ", DEPARTMENT_DETAIL ";
                    sqlWhere = sqlWhere
                            + " and DEPARTMENT_DETAIL.DEPARTMENT_ID = CONVERSATION_MASTER.DEPARTMENT_ID and "
                            + " DEPARTMENT_DETAIL.USER_ID = ?";
                }
                // Every non-aggregated select column, TOTAL_MSGS_SENT_IL included, must be listed
                // here. NAME in the ORDER BY is the campaign name, since the conversation name is
                // aliased CONV_NAME.
                sqlLast =
                        " group by MSG_DAY_AGG.CAMPAIGN_ID, "
                                + " CAMPAIGN_V.NAME, " + " CONVERSATION_MASTER.NAME, "
                                + " CAMPAIGN_V.EXPIRATION_DATE, "
                                + " CAMPAIGN_V.STATUS_CODE, "
                                + " CAMPAIGN_V.TOTAL_MSGS_SENT_IL " + " order by NAME ";
            } else
            {
                // The counters come from sqlSumMeasurement, so this form also returns the SMS and
                // undelivered totals.
                sqlSelect =

                "select MSG_DAY_AGG.CAMPAIGN_ID, " + "CAMPAIGN_MASTER.NAME as NAME, "
                        + "CONVERSATION_MASTER.NAME as CONV_NAME, "
                        + " CAMPAIGN_MASTER.EXPIRATION_DATE as EXP_DATE, "
                        + " CAMPAIGN_MASTER.STATUS_CODE as STATUS_CODE, "
                        + sqlSumMeasurement;

                sqlFrom = " from CAMPAIGN_MASTER, MSG_DAY_AGG,CONVERSATION_MASTER ";

                // Same single conversation-id placeholder as the instance-log form, so
                // setParameters does not need to know which form was built.
                sqlWhere = " where MSG_DAY_AGG.CAMPAIGN_ID = CAMPAIGN_MASTER.CAMPAIGN_ID "
                        + "and CONVERSATION_MASTER.CONVERSATION_ID=CAMPAIGN_MASTER.CONVERSATION_ID "
                        + " and CAMPAIGN_MASTER.STATUS_CODE != 9999 "
                        + " and CAMPAIGN_MASTER.CONVERSATION_ID = ?";
                // In this form the department comes from CAMPAIGN_MASTER rather than from the
                // conversation.
                if (!accessToAllDepartments)
                {
                    sqlFrom = sqlFrom + ", DEPARTMENT_DETAIL ";
                    sqlWhere = sqlWhere
                            + " and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID and "
                            + " DEPARTMENT_DETAIL.USER_ID = ?";
                }
                sqlLast =
                        " group by MSG_DAY_AGG.CAMPAIGN_ID, "
                                + "CAMPAIGN_MASTER.NAME, "
                                + " CONVERSATION_MASTER.NAME, "
                                + " CAMPAIGN_MASTER.EXPIRATION_DATE, "
                                + " CAMPAIGN_MASTER.STATUS_CODE "
                                + " order by NAME";
            }
            break;
        case CAMPAIGNS :
            if (fetchInstanceLog && Database.getType() == Database.ORACLE)
            {
                sqlSelect = " select MSG_DAY_AGG.CAMPAIGN_ID, " + " CAMPAIGN_V.NAME, "
                        + " CAMPAIGN_V.CONV_NAME as CONV_NAME, "
                        + " CAMPAIGN_V.EXPIRATION_DATE as EXP_DATE, "
                        + " CAMPAIGN_V.STATUS_CODE as STATUS_CODE, "
                        + " CAMPAIGN_V.TOTAL_MSGS_SENT_IL TOTAL_MSGS_SENT, "
                        + " sum(TOTAL_MSGS_SENT)  "
                        + "\t\tTOTAL_MSGS_SENT_PREV, "
                        + " sum(nvl(TOTAL_BOUNCES,0))+CAMPAIGN_V.TOTAL_MSGS_SENT_IL-sum(nvl(TOTAL_MSGS_SENT,0)) TOTAL_BOUNCES, "
                        + " sum(TOTAL_MSGS_CLICKED)   "
                        + "\tTOTAL_MSGS_CLICKED, "
                        + " sum(TOTAL_LINKS_CLICKED)  "
                        + "\tTOTAL_LINKS_CLICKED, "
                        + " sum(TOTAL_OFFERS_CONVERTED) DIRECT_MESSAGES_CONVERTED, "
                        + " sum(TOTAL_OFFERS_REFERRED)"
                        + "\tREFERRAL_MESSAGES_CONVERTED, "
                        + " sum(TOTAL_OFFERS_CONVERTED)+sum(TOTAL_OFFERS_REFERRED) TOTAL_MESSAGES_CONVERTED, "
                        + " sum(TOTAL_CLICK_VALUE)" + "\t\tTOTAL_CLICK_VALUE, "
                        + " sum(TOTAL_CONVERSION_VALUE) "
                        + "DIRECT_CONVERSION_VALUE, " + " sum(TOTAL_REFERRAL_VALUE) "
                        + "\tREFERRAL_CONVERSION_VALUE, "
                        + " sum(TOTAL_CONVERSION_VALUE)+sum(TOTAL_REFERRAL_VALUE) TOTAL_CONVERSION_VALUE, "
                        + " sum(TOTAL_MSGS_READ)  " + "\t\tTOTAL_MSGS_READ, "
                        + " sum(TOTAL_UNSUBSCRIBES)   " + "\tTOTAL_UNSUBSCRIBES ";

                // sqlLast is built in steps: the base GROUP BY now, DEPARTMENT_MASTER.NAME when it
                // is selected, and the ORDER BY strictly last so it follows every grouping column.
                sqlLast = " group by MSG_DAY_AGG.CAMPAIGN_ID, " + " CAMPAIGN_V.NAME, "
                        + " CAMPAIGN_V.CONV_NAME, "
                        + " CAMPAIGN_V.EXPIRATION_DATE, "
                        + " CAMPAIGN_V.STATUS_CODE, "
                        + " CAMPAIGN_V.TOTAL_MSGS_SENT_IL ";

                // With full access no placeholder is added, so setParameters starts the date
                // bindings at index 1; a restricted user's id takes index 1 instead.
                if (accessToAllDepartments)
                {
                    sqlSelect = sqlSelect + ", DEPARTMENT_MASTER.NAME as DEPTNAME ";
                    sqlFrom = " from MSG_DAY_AGG, CAMPAIGN_V, CONVERSATION_MASTER, DEPARTMENT_MASTER, CAMPAIGN_MASTER ";
                    sqlWhere += " where MSG_DAY_AGG.CAMPAIGN_ID = CAMPAIGN_V.CAMPAIGN_ID "
                            + " and CONVERSATION_MASTER.CONVERSATION_ID = CAMPAIGN_V.CONVERSATION_ID "
                            + " and CAMPAIGN_V.STATUS_CODE != 9999"
                            + " and DEPARTMENT_MASTER.DEPARTMENT_ID = CONVERSATION_MASTER.DEPARTMENT_ID "
                            + " AND CAMPAIGN_MASTER.CAMPAIGN_ID = CAMPAIGN_V.CAMPAIGN_ID ";
                    sqlLast = sqlLast + ", DEPARTMENT_MASTER.NAME ";
                } else
                {
                    // No DEPARTMENT_MASTER is joined here, so restricted users get no DEPTNAME
                    // column.
                    sqlFrom = " from MSG_DAY_AGG, CAMPAIGN_V, CONVERSATION_MASTER, DEPARTMENT_DETAIL, CAMPAIGN_MASTER ";
                    sqlWhere = " where MSG_DAY_AGG.CAMPAIGN_ID = CAMPAIGN_V.CAMPAIGN_ID "
                            + " and CONVERSATION_MASTER.CONVERSATION_ID = CAMPAIGN_V.CONVERSATION_ID "
                            + " and CAMPAIGN_V.STATUS_CODE != 9999 "
                            + " and DEPARTMENT_DETAIL.DEPARTMENT_ID = CONVERSATION_MASTER.DEPARTMENT_ID and "
                            + " DEPARTMENT_DETAIL.USER_ID = ?"
                            + " AND CAMPAIGN_MASTER.CAMPAIGN_ID = CAMPAIGN_V.CAMPAIGN_ID ";
                }

                sqlLast = sqlLast + " order by NAME ";
            } else
            {
                // The select list is built in pieces so DEPTNAME, when present, sits between NAME
                // and CONV_NAME and every column keeps its trailing comma before
                // sqlSumMeasurement.
                sqlSelect = "select MSG_DAY_AGG.CAMPAIGN_ID, "
                        + "CAMPAIGN_MASTER.NAME as NAME,";

                if (accessToAllDepartments)
                {
                    sqlSelect = sqlSelect + " DEPARTMENT_MASTER.NAME as DEPTNAME, ";
                }

                sqlSelect = sqlSelect + " CONVERSATION_MASTER.NAME as CONV_NAME, "
                        + " CAMPAIGN_MASTER.EXPIRATION_DATE as EXP_DATE, "
                        + " CAMPAIGN_MASTER.STATUS_CODE as STATUS_CODE, "
                        + sqlSumMeasurement;

                sqlFrom = " from CAMPAIGN_MASTER, MSG_DAY_AGG," + "CONVERSATION_MASTER ";
                // The FROM list and WHERE text change together: DEPARTMENT_MASTER with a join
                // condition for full access, DEPARTMENT_DETAIL with a user-id placeholder
                // otherwise.
                if (accessToAllDepartments)
                {
                    sqlFrom = sqlFrom + ", DEPARTMENT_MASTER ";
                    sqlWhere = " where MSG_DAY_AGG.CAMPAIGN_ID = CAMPAIGN_MASTER.CAMPAIGN_ID "
                            + "and CONVERSATION_MASTER.CONVERSATION_ID=CAMPAIGN_MASTER.CONVERSATION_ID "
                            + " and CAMPAIGN_MASTER.STATUS_CODE != 9999 "
                            + " and CAMPAIGN_MASTER.DEPARTMENT_ID = DEPARTMENT_MASTER.DEPARTMENT_ID ";
                } else
                {
                    sqlFrom = sqlFrom + ", DEPARTMENT_DETAIL ";
                    sqlWhere = " where MSG_DAY_AGG.CAMPAIGN_ID = CAMPAIGN_MASTER.CAMPAIGN_ID "
                            + "and CONVERSATION_MASTER.CONVERSATION_ID=CAMPAIGN_MASTER.CONVERSATION_ID "
                            + " and CAMPAIGN_MASTER.STATUS_CODE != 9999 "
                            + " and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID and "
                            + " DEPARTMENT_DETAIL.USER_ID = ?";
                }

                // The GROUP BY mirrors the optional DEPTNAME column; with DEPARTMENT_MASTER.NAME
                // selected but not grouped the statement would not be valid SQL.
                sqlLast = " group by MSG_DAY_AGG.CAMPAIGN_ID, " + "CAMPAIGN_MASTER.NAME, ";
                if (accessToAllDepartments)
                {
                    sqlLast = sqlLast + "DEPARTMENT_MASTER.NAME, ";
                }
                sqlLast = sqlLast + " CONVERSATION_MASTER.NAME, "
                        + " CAMPAIGN_MASTER.EXPIRATION_DATE, "
                        + " CAMPAIGN_MASTER.STATUS_CODE " + " order by NAME";

            }
            break;
        case CONVERSATIONS :

            // Conversation totals take the sent count from CONVERSATION_V while the name comes
            // from CAMPAIGN_V.
            if (fetchInstanceLog && Database.getType() == Database.ORACLE)
            {
                sqlSelect = " select CAMPAIGN_V.CONVERSATION_ID, "
                        + " CAMPAIGN_V.CONV_NAME as NAME, "
                        + " CONVERSATION_V.TOTAL_MSGS_SENT_IL TOTAL_MSGS_SENT, "
                        + " sum(TOTAL_MSGS_SENT)  "
                        + "\t\tTOTAL_MSGS_SENT_PREV, "
                        + " sum(nvl(TOTAL_BOUNCES,0))+CONVERSATION_V.TOTAL_MSGS_SENT_IL-sum(nvl(TOTAL_MSGS_SENT,0)) TOTAL_BOUNCES, "
                        + " sum(TOTAL_MSGS_CLICKED)   "
                        + "\tTOTAL_MSGS_CLICKED, "
                        + " sum(TOTAL_LINKS_CLICKED)  "
                        + "\tTOTAL_LINKS_CLICKED, "
                        + " sum(TOTAL_OFFERS_CONVERTED)"
                        + "\tDIRECT_MESSAGES_CONVERTED, "
                        + " sum(TOTAL_OFFERS_REFERRED)"
                        + "\tREFERRAL_MESSAGES_CONVERTED,  "
                        + " sum(TOTAL_OFFERS_CONVERTED)+sum(TOTAL_OFFERS_REFERRED) TOTAL_MESSAGES_CONVERTED, "
                        + " sum(TOTAL_CLICK_VALUE)" + "\t\tTOTAL_CLICK_VALUE,  "
                        + " sum(TOTAL_CONVERSION_VALUE)" + "\tDIRECT_CONVERSION_VALUE, "
                        + " sum(TOTAL_REFERRAL_VALUE) "
                        + "\tREFERRAL_CONVERSION_VALUE, "
                        + " sum(TOTAL_CONVERSION_VALUE)+sum(TOTAL_REFERRAL_VALUE) TOTAL_CONVERSION_VALUE, "
                        + " sum(TOTAL_MSGS_READ)  " + "\t\tTOTAL_MSGS_READ, "
                        + " sum(TOTAL_UNSUBSCRIBES)   " + "\tTOTAL_UNSUBSCRIBES";

                sqlLast = " group by CAMPAIGN_V.CONVERSATION_ID, "
                        + "CAMPAIGN_V.CONV_NAME, " + "CONVERSATION_V.TOTAL_MSGS_SENT_IL ";

                // The department is joined through CAMPAIGN_MASTER and its name is grouped on, so
                // a conversation whose campaigns belong to several departments yields one row per
                // department.
                if (accessToAllDepartments)
                {
                    sqlSelect = sqlSelect + ", DEPARTMENT_MASTER.NAME as DEPTNAME ";
                    sqlFrom = " from MSG_DAY_AGG , CAMPAIGN_V, CONVERSATION_V, CAMPAIGN_MASTER, DEPARTMENT_MASTER ";
                    sqlWhere += " where MSG_DAY_AGG.CAMPAIGN_ID = CAMPAIGN_V.CAMPAIGN_ID "
                            + " and CAMPAIGN_V.CONVERSATION_ID = CONVERSATION_V.CONVERSATION_ID "
                            + " and CAMPAIGN_MASTER.CAMPAIGN_ID = MSG_DAY_AGG.CAMPAIGN_ID "
                            + " and DEPARTMENT_MASTER.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID ";
                    sqlLast = sqlLast + ", DEPARTMENT_MASTER.NAME ";
                } else
                {
                    sqlFrom = " from MSG_DAY_AGG , CAMPAIGN_V, CONVERSATION_V, CAMPAIGN_MASTER, DEPARTMENT_DETAIL ";
                    sqlWhere = " where MSG_DAY_AGG.CAMPAIGN_ID = CAMPAIGN_V.CAMPAIGN_ID "
                            + " and CAMPAIGN_V.CONVERSATION_ID = CONVERSATION_V.CONVERSATION_ID "
                            + " and CAMPAIGN_MASTER.CAMPAIGN_ID = MSG_DAY_AGG.CAMPAIGN_ID "
                            + " and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID and "
                            + " DEPARTMENT_DETAIL.USER_ID = ?";
                }

                // Appended after the optional department column so the ORDER BY stays last.
                sqlLast = sqlLast + " order by NAME ";
            } else
            {
                // Unlike the campaign reports, this type adds no status exclusion of its own; in
                // this form the date switch adds one whenever a date mode is set.
                sqlSelect = "select CAMPAIGN_MASTER.CONVERSATION_ID, "
                        + "CONVERSATION_MASTER.NAME as NAME,";
                if (accessToAllDepartments)
                {
                    sqlSelect = sqlSelect + " DEPARTMENT_MASTER.NAME as DEPTNAME, ";
                }
                sqlSelect = sqlSelect + sqlSumMeasurement;

                // CAMPAIGN_MASTER links each aggregate row to its conversation and department and
                // is also what the company condition filters on.
                sqlFrom = " from CONVERSATION_MASTER, CAMPAIGN_MASTER, MSG_DAY_AGG ";
                if (accessToAllDepartments)
                {
                    sqlFrom = sqlFrom + ", DEPARTMENT_MASTER ";
                    sqlWhere = " where MSG_DAY_AGG.CAMPAIGN_ID = CAMPAIGN_MASTER.CAMPAIGN_ID"
                            + " and CAMPAIGN_MASTER.CONVERSATION_ID =  CONVERSATION_MASTER.CONVERSATION_ID"
                            + " and CAMPAIGN_MASTER.DEPARTMENT_ID = DEPARTMENT_MASTER.DEPARTMENT_ID ";
                } else
                {
                    sqlFrom = sqlFrom + ", DEPARTMENT_DETAIL ";
                    sqlWhere = " where MSG_DAY_AGG.CAMPAIGN_ID = CAMPAIGN_MASTER.CAMPAIGN_ID"
                            + " and CAMPAIGN_MASTER.CONVERSATION_ID =  CONVERSATION_MASTER.CONVERSATION_ID"
                            + " and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID and "
                            + " DEPARTMENT_DETAIL.USER_ID = ?";
                }

                // DEPARTMENT_MASTER.NAME joins the GROUP BY only when it was added to the select
                // list above.
                sqlLast = " group by CAMPAIGN_MASTER.CONVERSATION_ID, "
                        + "CONVERSATION_MASTER.NAME ";
                if (accessToAllDepartments)
                {
                    sqlLast = sqlLast + ", DEPARTMENT_MASTER.NAME ";
                }

                sqlLast = sqlLast + " order by NAME";
            }
            break;
        // A single row of sums for one message: there is no GROUP BY, so it covers every matching
        // day. One form serves both settings of the instance-log switch.
        case MESG_SUMMARY :
            sqlSelect = "select " + sqlSumMeasurement;
            sqlFrom = " from MSG_DAY_AGG";
            sqlWhere = " where MSG_DAY_AGG.MESSAGE_ID = ?";
            if (!accessToAllDepartments)
            {
                sqlFrom += ", CAMPAIGN_MASTER, " + " DEPARTMENT_DETAIL ";
                sqlWhere += " and CAMPAIGN_MASTER.CAMPAIGN_ID = MSG_DAY_AGG.CAMPAIGN_ID "
                        + " and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID and "
                        + " DEPARTMENT_DETAIL.USER_ID = ?";
            } else
            {
                // CAMPAIGN_MASTER is joined even with full access, because the company condition
                // and the non-instance-log status condition refer to it.
                sqlFrom += ", CAMPAIGN_MASTER ";
                sqlWhere += " and CAMPAIGN_MASTER.CAMPAIGN_ID = MSG_DAY_AGG.CAMPAIGN_ID ";
            }
            break;
        case CAMP_SEGMENT :
            // Segment totals for one campaign: the campaign id comes first, then the user id when
            // restricted.
            if (fetchInstanceLog && Database.getType() == Database.ORACLE)
            {
                sqlSelect = " select MSG_DAY_AGG.SEGMENT_ID, "
                        + " SEGMENT_V.NAME as NAME, "
                        + " SEGMENT_V.TOTAL_MSGS_SENT_IL TOTAL_MSGS_SENT , "
                        + " sum(TOTAL_MSGS_SENT)"
                        + "\t\t\tTOTAL_MSGS_SENT_PREV, "
                        + " sum(nvl(TOTAL_BOUNCES,0))+SEGMENT_V.TOTAL_MSGS_SENT_IL-sum(nvl(TOTAL_MSGS_SENT,0)) TOTAL_BOUNCES, "
                        + " sum(TOTAL_MSGS_CLICKED)   "
                        + "\tTOTAL_MSGS_CLICKED, "
                        + " sum(TOTAL_LINKS_CLICKED)  "
                        + "\tTOTAL_LINKS_CLICKED, "
                        + " sum(TOTAL_OFFERS_CONVERTED)"
                        + "\tDIRECT_MESSAGES_CONVERTED, "
                        + " sum(TOTAL_OFFERS_REFERRED)"
                        + "\tREFERRAL_MESSAGES_CONVERTED, "
                        + " sum(TOTAL_OFFERS_CONVERTED)+sum(TOTAL_OFFERS_REFERRED) TOTAL_MESSAGES_CONVERTED, "
                        + " sum(TOTAL_CLICK_VALUE)" + "\t\tTOTAL_CLICK_VALUE, "
                        + " sum(TOTAL_CONVERSION_VALUE)"
                        + "\tDIRECT_CONVERSION_VALUE, " + " sum(TOTAL_REFERRAL_VALUE) "
                        + "\tREFERRAL_CONVERSION_VALUE, "
                        + " sum(TOTAL_CONVERSION_VALUE)+sum(TOTAL_REFERRAL_VALUE) TOTAL_CONVERSION_VALUE, "
                        + " sum(TOTAL_MSGS_READ)  " + "\t\tTOTAL_MSGS_READ, "
                        + " sum(TOTAL_UNSUBSCRIBES)   " + "\tTOTAL_UNSUBSCRIBES ";

                sqlFrom = " from SEGMENT_V, MSG_DAY_AGG ";

                // Joining on both segment and campaign keeps each segment's view row tied to this
                // campaign.
                sqlWhere = " where MSG_DAY_AGG.SEGMENT_ID = SEGMENT_V.SEGMENT_ID "
                        + " and MSG_DAY_AGG.CAMPAIGN_ID = SEGMENT_V.CAMPAIGN_ID "
                        + " and MSG_DAY_AGG.CAMPAIGN_ID = ? "
                        + " and MSG_DAY_AGG.SEGMENT_ID > 0";

                // Restricted users reach DEPARTMENT_DETAIL through the campaign's department.
                if (!accessToAllDepartments)
                {
                    sqlFrom = sqlFrom + ", CAMPAIGN_MASTER, " + " DEPARTMENT_DETAIL ";
                    sqlWhere +=
                            " and CAMPAIGN_MASTER.CAMPAIGN_ID = MSG_DAY_AGG.CAMPAIGN_ID "
                                    + " and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID and "
                                    + " DEPARTMENT_DETAIL.USER_ID = ?";

                } else
                {
                    sqlFrom = sqlFrom + ", CAMPAIGN_MASTER ";
                    sqlWhere += " and CAMPAIGN_MASTER.CAMPAIGN_ID = MSG_DAY_AGG.CAMPAIGN_ID ";
                }

                // The view's sent count is grouped because it is selected unaggregated.
                sqlLast =
                        " group by MSG_DAY_AGG.SEGMENT_ID, " + "SEGMENT_V.NAME, "
                                + "SEGMENT_V.TOTAL_MSGS_SENT_IL "
                                + " order by NAME ";
            } else
            {
                sqlSelect = "select MSG_DAY_AGG.SEGMENT_ID, "
                        + "SEGMENT_MASTER.NAME as NAME," + sqlSumMeasurement;

                sqlFrom = " from SEGMENT_MASTER, MSG_DAY_AGG ";

                // Segment id 0 rows are left out by the SEGMENT_ID > 0 condition.
                sqlWhere = " where MSG_DAY_AGG.SEGMENT_ID = SEGMENT_MASTER.SEGMENT_ID"
                        + " and MSG_DAY_AGG.CAMPAIGN_ID = ?"
                        + " and MSG_DAY_AGG.SEGMENT_ID > 0";

                if (!accessToAllDepartments)
                {
                    sqlFrom = sqlFrom + ", CAMPAIGN_MASTER, " + " DEPARTMENT_DETAIL ";
                    sqlWhere +=
                            " and CAMPAIGN_MASTER.CAMPAIGN_ID = MSG_DAY_AGG.CAMPAIGN_ID "
                                    + " and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID and "
                                    + " DEPARTMENT_DETAIL.USER_ID = ?";

                } else
                {
                    sqlFrom = sqlFrom + ", CAMPAIGN_MASTER ";
                    sqlWhere += " and CAMPAIGN_MASTER.CAMPAIGN_ID = MSG_DAY_AGG.CAMPAIGN_ID ";
                }

                // One row per segment, ordered by segment name.
                sqlLast = " group by MSG_DAY_AGG.SEGMENT_ID, "
                        + "SEGMENT_MASTER.NAME " + " order by NAME";
            }
            break;
        case SEG_SUMMARY :
            // Totals for one segment of one campaign: campaign and segment ids are the first two
            // placeholders, with the user id third when restricted.
            if (fetchInstanceLog && Database.getType() == Database.ORACLE)
            {
                sqlSelect = " select MSG_DAY_AGG.SEGMENT_ID, "
                        + " SEGMENT_V.NAME\t\tNAME, "
                        + " SEGMENT_V.TOTAL_MSGS_SENT_IL\tTOTAL_MSGS_SENT, "
                        + " sum(TOTAL_MSGS_SENT)  "
                        + "\t\tTOTAL_MSGS_SENT_PREV, "
                        + " sum(nvl(TOTAL_BOUNCES,0))+SEGMENT_V.TOTAL_MSGS_SENT_IL-sum(nvl(TOTAL_MSGS_SENT,0)) TOTAL_BOUNCES, "
                        + " sum(TOTAL_MSGS_CLICKED)   "
                        + "\tTOTAL_MSGS_CLICKED, "
                        + " sum(TOTAL_LINKS_CLICKED)  "
                        + "\tTOTAL_LINKS_CLICKED, "
                        + " sum(TOTAL_OFFERS_CONVERTED)"
                        + "\tDIRECT_MESSAGES_CONVERTED, "
                        + " sum(TOTAL_OFFERS_REFERRED)"
                        + "\tREFERRAL_MESSAGES_CONVERTED, "
                        + " sum(TOTAL_OFFERS_CONVERTED)+sum(TOTAL_OFFERS_REFERRED) TOTAL_MESSAGES_CONVERTED, "
                        + " sum(TOTAL_CLICK_VALUE)" + "\t\tTOTAL_CLICK_VALUE, "
                        + " sum(TOTAL_CONVERSION_VALUE) "
                        + "DIRECT_CONVERSION_VALUE, " + " sum(TOTAL_REFERRAL_VALUE) "
                        + "\tREFERRAL_CONVERSION_VALUE, "
                        + " sum(TOTAL_CONVERSION_VALUE)+sum(TOTAL_REFERRAL_VALUE) TOTAL_CONVERSION_VALUE, "
                        + " sum(TOTAL_MSGS_READ)  " + "\t\tTOTAL_MSGS_READ, "
                        + " sum(TOTAL_UNSUBSCRIBES)   " + "\tTOTAL_UNSUBSCRIBES ";

                sqlFrom = " from SEGMENT_V, MSG_DAY_AGG  ";

                sqlWhere = " where MSG_DAY_AGG.SEGMENT_ID = SEGMENT_V.SEGMENT_ID "
                        + " and MSG_DAY_AGG.CAMPAIGN_ID = SEGMENT_V.CAMPAIGN_ID "
                        + " and MSG_DAY_AGG.CAMPAIGN_ID = ? "
                        + " and MSG_DAY_AGG.SEGMENT_ID = ? ";

                if (!accessToAllDepartments)
                {
                    sqlFrom = sqlFrom + ", CAMPAIGN_MASTER, " + " DEPARTMENT_DETAIL ";
                    sqlWhere +=
                            " and CAMPAIGN_MASTER.CAMPAIGN_ID = MSG_DAY_AGG.CAMPAIGN_ID "
                                    + " and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID and "
                                    + " DEPARTMENT_DETAIL.USER_ID = ?";
                } else
                {
                    sqlFrom = sqlFrom + ", CAMPAIGN_MASTER ";
                    sqlWhere += " and CAMPAIGN_MASTER.CAMPAIGN_ID = MSG_DAY_AGG.CAMPAIGN_ID ";
                }

                // Grouped by segment but not ordered, since the bound segment id matches one
                // segment.
                sqlLast =
                        " group by MSG_DAY_AGG.SEGMENT_ID, " + "SEGMENT_V.NAME, "
                                + " SEGMENT_V.TOTAL_MSGS_SENT_IL ";
            } else
            {
                // No GROUP BY in this form, so it returns one row of sums without the segment id
                // or name.
                sqlSelect = "select " + sqlSumMeasurement;
                sqlFrom = " from SEGMENT_MASTER, MSG_DAY_AGG ";
                sqlWhere = " where MSG_DAY_AGG.SEGMENT_ID = SEGMENT_MASTER.SEGMENT_ID"
                        + " and MSG_DAY_AGG.CAMPAIGN_ID = ? and MSG_DAY_AGG.SEGMENT_ID = ?";
                if (!accessToAllDepartments)
                {
                    sqlFrom += ", CAMPAIGN_MASTER, " + " DEPARTMENT_DETAIL ";
                    sqlWhere += " and CAMPAIGN_MASTER.CAMPAIGN_ID = MSG_DAY_AGG.CAMPAIGN_ID "
                            + " and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID and "
                            + " DEPARTMENT_DETAIL.USER_ID = ?";
                } else
                {
                    sqlFrom += ", CAMPAIGN_MASTER ";
                    sqlWhere += " and CAMPAIGN_MASTER.CAMPAIGN_ID = MSG_DAY_AGG.CAMPAIGN_ID ";
                }
            }
            break;
        case SEG_MESSAGE :
            // Per-message totals within a segment: the same two leading placeholders as
            // SEG_SUMMARY, which is why setParameters handles both kinds in one case.
            if (fetchInstanceLog && Database.getType() == Database.ORACLE)
            {
                sqlSelect = " select MSG_DAY_AGG.MESSAGE_ID, "
                        + " SEGMENT_MESSAGE_V.MSG_NAME NAME, "
                        + " SEGMENT_MESSAGE_V.TOTAL_MSGS_SENT_IL TOTAL_MSGS_SENT, "
                        + " sum(TOTAL_MSGS_SENT)     "
                        + "\t\tTOTAL_MSGS_SENT_PREV, "
                        + " sum(nvl(TOTAL_BOUNCES,0))+SEGMENT_MESSAGE_V.TOTAL_MSGS_SENT_IL-sum(nvl(TOTAL_MSGS_SENT,0))   "
                        + "TOTAL_BOUNCES, "
                        + " sum(TOTAL_MSGS_CLICKED)   "
                        + "\tTOTAL_MSGS_CLICKED, "
                        + " sum(TOTAL_LINKS_CLICKED)  "
                        + "\tTOTAL_LINKS_CLICKED, "
                        + " sum(TOTAL_OFFERS_CONVERTED)"
                        + "\tDIRECT_MESSAGES_CONVERTED, sum(TOTAL_OFFERS_REFERRED)"
                        + "\tREFERRAL_MESSAGES_CONVERTED, "
                        + " sum(TOTAL_OFFERS_CONVERTED)+sum(TOTAL_OFFERS_REFERRED) TOTAL_MESSAGES_CONVERTED, "
                        + " sum(TOTAL_CLICK_VALUE)   " + "\tTOTAL_CLICK_VALUE, "
                        + " sum(TOTAL_CONVERSION_VALUE)"
                        + "\tDIRECT_CONVERSION_VALUE, " + " sum(TOTAL_REFERRAL_VALUE) "
                        + "\tREFERRAL_CONVERSION_VALUE, "
                        + " sum(TOTAL_CONVERSION_VALUE)+sum(TOTAL_REFERRAL_VALUE) TOTAL_CONVERSION_VALUE,"
                        + " sum(TOTAL_MSGS_READ)  " + "\t\tTOTAL_MSGS_READ, "
                        + " sum(TOTAL_UNSUBSCRIBES)   " + "\tTOTAL_UNSUBSCRIBES ";
                sqlFrom = " from SEGMENT_MESSAGE_V, MSG_DAY_AGG ";

                // The view is matched on both message and segment, so each row's
                // TOTAL_MSGS_SENT_IL belongs to that message in that segment.
                sqlWhere = " where MSG_DAY_AGG.MESSAGE_ID = SEGMENT_MESSAGE_V.MESSAGE_ID "
                        + " and MSG_DAY_AGG.SEGMENT_ID = SEGMENT_MESSAGE_V.SEGMENT_ID "
                        + " and MSG_DAY_AGG.CAMPAIGN_ID = ? "
                        + " and MSG_DAY_AGG.SEGMENT_ID = ? ";

                if (!accessToAllDepartments)
                {
                    sqlFrom = sqlFrom + ", CAMPAIGN_MASTER, " + " DEPARTMENT_DETAIL ";
                    sqlWhere +=
                            " and CAMPAIGN_MASTER.CAMPAIGN_ID = MSG_DAY_AGG.CAMPAIGN_ID "
                                    + " and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID and "
                                    + " DEPARTMENT_DETAIL.USER_ID = ?";
                } else
                {
                    sqlFrom = sqlFrom + ", CAMPAIGN_MASTER ";
                    sqlWhere += " and CAMPAIGN_MASTER.CAMPAIGN_ID = MSG_DAY_AGG.CAMPAIGN_ID ";
                }

                // Grouped by message id, name and the view's sent count, then ordered by message
                // name.
                sqlLast =
                        " group by MSG_DAY_AGG.MESSAGE_ID, "
                                + "SEGMENT_MESSAGE_V.MSG_NAME, "
                                + "SEGMENT_MESSAGE_V.TOTAL_MSGS_SENT_IL "
                                + " order by NAME ";
            } else
            {
                sqlSelect = "select MSG_DAY_AGG.MESSAGE_ID, "
                        + "MESSAGE_MASTER.NAME NAME, " + sqlSumMeasurement;
                sqlFrom = " from MESSAGE_MASTER, MSG_DAY_AGG ";

                // Campaign id, then segment id, are bound in that order.
                sqlWhere = " where MSG_DAY_AGG.MESSAGE_ID = MESSAGE_MASTER.MESSAGE_ID"
                        + " and MSG_DAY_AGG.CAMPAIGN_ID = ? and SEGMENT_ID = ?";

                if (!accessToAllDepartments)
                {
                    sqlFrom = sqlFrom + ", CAMPAIGN_MASTER, " + " DEPARTMENT_DETAIL ";
                    sqlWhere +=
                            " and CAMPAIGN_MASTER.CAMPAIGN_ID = MESSAGE_MASTER.CAMPAIGN_ID "
                                    + " and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID and "
                                    + " DEPARTMENT_DETAIL.USER_ID = ?";
                } else
                {
                    sqlFrom = sqlFrom + ", CAMPAIGN_MASTER ";
                    sqlWhere += " and CAMPAIGN_MASTER.CAMPAIGN_ID = MSG_DAY_AGG.CAMPAIGN_ID ";
                }

                sqlLast = " group by MSG_DAY_AGG.MESSAGE_ID, "
                        + "MESSAGE_MASTER.NAME" + " order by NAME";
            }
            break;
        default :
            break;
        }

        // Date conditions come after the type's own placeholders, so their ? marks follow the user
        // id. The non-instance-log form also excludes campaigns with status code 9999 on
        // CAMPAIGN_MASTER; the instance-log form adds only the date condition.
        switch (timeType)
        {
        case 1 :
            if (fetchInstanceLog && Database.getType() == Database.ORACLE)
            {
                // Mode 1 compares STAT_DAY for equality with one date; setParameters binds toDate,
                // which setTimeParam makes equal to fromDate.
                sqlWhere += " and MSG_DAY_AGG.STAT_DAY = ?";
            } else
            {
                sqlWhere += " and CAMPAIGN_MASTER.STATUS_CODE != 9999"
                        + " and MSG_DAY_AGG.STAT_DAY = ?";
            }
            break;
        case 2 :
            if (fetchInstanceLog && Database.getType() == Database.ORACLE)
            {
                // Half-open range: a row dated exactly toDate is not counted.
                sqlWhere +=
                        " and MSG_DAY_AGG.STAT_DAY >= ? and MSG_DAY_AGG.STAT_DAY < ?";
            } else
            {
                sqlWhere +=
                        " and CAMPAIGN_MASTER.STATUS_CODE != 9999"
                                + " and "
                                + " MSG_DAY_AGG.STAT_DAY >= ? and MSG_DAY_AGG.STAT_DAY < ?";
            }
            break;
        case 3 :
            if (fetchInstanceLog && Database.getType() == Database.ORACLE)
            {
                // Modes 2, 3 and 4 produce the same condition in the instance-log form.
                sqlWhere += " and MSG_DAY_AGG.STAT_DAY >= ? and MSG_DAY_AGG.STAT_DAY < ? ";
            } else
            {
                sqlWhere +=
                        " and CAMPAIGN_MASTER.STATUS_CODE != 9999"
                                + " and "
                                + " MSG_DAY_AGG.STAT_DAY >= ? and MSG_DAY_AGG.STAT_DAY < ? ";
            }
            break;
        case 4 :
            if (fetchInstanceLog && Database.getType() == Database.ORACLE)
            {
                sqlWhere += " and MSG_DAY_AGG.STAT_DAY >= ? and MSG_DAY_AGG.STAT_DAY < ? ";
            } else
            {
                // This text differs from modes 2 and 3 only in leaving STAT_DAY unqualified.
                sqlWhere +=
                        " and CAMPAIGN_MASTER.STATUS_CODE != 9999"
                                + " and "
                                + "STAT_DAY >= ? and STAT_DAY < ? ";
            }
            break;
        default :
            break;
        }
        // Added to every query after the date conditions. The id is concatenated into the text
        // rather than bound, so it takes no placeholder and does not shift the indexes
        // setParameters uses. Every report kind's FROM list includes CAMPAIGN_MASTER, which this
        // condition needs.
        sqlWhere += " and CAMPAIGN_MASTER.COMPANY_ID = " + getCompanyId();
        // Logs the full statement before it is returned.
        Debug.RP.println("Executing Sql Statement : \n\t" + sqlSelect + sqlFrom
                + sqlWhere + sqlLast);
        return (sqlSelect + sqlFrom + sqlWhere + sqlLast);
    }

    /**
     * Binds the placeholders getSql produced, in the same order: the type's ids, then the user id
     * when access is restricted, then the dates starting at timeParam. Example: SEG_MESSAGE for a
     * restricted user binds campaign at 1, segment at 2, user at 3, and a date range at 4 and 5.
     */
    protected void setParameters(PreparedStatement pstmt) throws SQLException
    {
        // The next free index for the dates. The default of 2 fits kinds with one leading id and
        // full access; the cases below change it where that does not hold.
        int timeParam = 2;

        switch (type)
        {
        case CONV_CAMPAIGN :
            // The conversation id fills the single id placeholder.
            pstmt.setLong(1, convId);
            if (!accessToAllDepartments)
            {
                pstmt.setLong(2, userId);
                timeParam = 3;
            }
            break;
        case CAMPAIGNS :
            // CAMPAIGNS has no id placeholder, so a restricted user's id is first and the dates
            // start at 2; with full access the dates start at 1.
            if (!accessToAllDepartments)
            {
                pstmt.setLong(1, userId);
            } else
            {
                timeParam = 1;
            }
            break;
        case CONVERSATIONS :
            // Same layout as CAMPAIGNS: no id, only the optional user id.
            if (!accessToAllDepartments)
            {
                pstmt.setLong(1, userId);
            } else
            {
                timeParam = 1;
            }
            break;
        case MESG_SUMMARY :
            // The message id is first; a restricted user's id follows at 2.
            pstmt.setLong(1, mesgId);
            if (!accessToAllDepartments)
            {
                pstmt.setLong(2, userId);
                timeParam = 3;
            }
            break;
        case CAMP_SEGMENT :
            // The campaign id is first; a restricted user's id follows at 2.
            pstmt.setLong(1, campId);
            if (!accessToAllDepartments)
            {
                pstmt.setLong(2, userId);
                timeParam = 3;
            }
            break;
        case SEG_SUMMARY :
        case SEG_MESSAGE :
            // Campaign, then segment, matching the order of the two ? marks in both query forms.
            pstmt.setLong(1, campId);
            pstmt.setLong(2, segId);
            if (!accessToAllDepartments)
            {
                pstmt.setLong(3, userId);
                timeParam = 4;
            } else
            {
                timeParam = 3;
            }
            break;
        default :
            // Other kinds bind no ids and leave timeParam at 2.
            break;

        }
        // Mode 1 has one date placeholder and binds toDate; modes 2 to 4 bind fromDate and toDate
        // as the lower and upper bounds. Mode 0 binds nothing, matching getSql adding no date
        // condition.
        switch (timeType)
        {
        case 1 :
            pstmt.setTimestamp(timeParam, toDate);
            break;
        case 2 :
        case 3 :
        case 4 :
            pstmt.setTimestamp(timeParam, fromDate);
            pstmt.setTimestamp(timeParam + 1, toDate);
            break;
        default :
            break;
        }
    }

    /**
     * Rows from the campaign kinds become CampaignDataObject, which filterResults relies on when
     * it casts; CONVERSATIONS rows become ConversationSubscribeDataObject and every other kind the
     * base ConversationDataObject. Both specific types are assignable to ConversationDataObject.
     */
    public void addObject(ResultSet i_rs) throws SQLException
    {
        ConversationDataObject obj = null;

        if (type == CAMPAIGNS || type == CONV_CAMPAIGN)
        {
            obj = new CampaignDataObject(i_rs);
        } else if (type == CONVERSATIONS)
        {
            obj = new ConversationSubscribeDataObject(i_rs);
        } else
        {
            obj = new ConversationDataObject(i_rs);
        }

        // Rows are appended in result-set order, which for most kinds follows the query's ORDER BY
        // NAME.
        list.addElement(obj);
    }

    /**
     * Returns the time type derived by setTimeParam.
     */
    public int getTimeParam()
    {
        // The value is the date mode 0 to 4 used by getSql and setParameters, not the scale passed
        // to setTimeParam.
        return timeType;
    }

    /**
     * Sets the timeParam attribute of the MsgAggDataList object
     * 
     * @param i_timeScale
     *            int
     * @param customStartDate
     *            Date
     * @param customEndDate
     *            Date
     */
    public void setTimeParam(int i_timeScale, Date customStartDate, Date customEndDate)
    {
        // ReportDate turns the scale and the optional custom dates into a from/to pair; both are
        // copied into Timestamps for JDBC binding.
        ReportDate date = new ReportDate(i_timeScale, customStartDate, customEndDate);
        fromDate = new Timestamp(date.from().getTime());
        toDate = new Timestamp(date.to().getTime());

        // Scales 1 and 2 become an exact-day match; 7 and 11 map to mode 3, 8 and 12 to mode 4,
        // and any other scale to mode 2. Modes 2 to 4 all bind the range from fromDate to toDate.
        switch (i_timeScale)
        {
        case 1 :
        case 2 :
            timeType = 1;
            // Mode 1 binds toDate, so it is overwritten with the start date and the single-day
            // match uses the start of the period.
            toDate = fromDate;
            break;
        case 7 :
        case 11 :
            timeType = 3;
            break;
        case 8 :
        case 12 :
            timeType = 4;
            break;
        default :
            timeType = 2;
            break;
        }
    }
}
