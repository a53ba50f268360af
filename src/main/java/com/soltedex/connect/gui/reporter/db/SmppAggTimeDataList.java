/*
 * Builds and runs a report query that sums the SMS sent, bounced, unsubscribe and undelivered
 * counts from SMPP_DAY_AGG per SMPP server, optionally narrowed by campaign, conversation,
 * message, segment, date range and the user's departments. Each constructor stores the filter ids
 * and report type, derives the timestamps, reads the current user, then calls loadList. getSql and
 * setParameters must take the same branches in the same order, because setBaseParameters binds the
 * placeholders that getBaseSql writes by position. For the types that add a union, both halves are
 * built and bound twice. Each result row becomes a ConversationDataObject.
 */
package com.soltedex.connect.gui.reporter.db;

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

public class SmppAggTimeDataList extends DataList {

    private long smppServerId = 0;    
    private long campId = 0;
    private long convId = 0;
    private long msgId = 0;
    private long segId = 0;
    /**
     * Sentinel server id for the inactive servers grouped as 'Others'; SUMMARY_SMPP uses it to
     * pick a subquery instead of a bound server id.
     */
    private static final long Others = -1;

    private long userId = 0;
    private boolean accessToAllDepartments = true;
    private Timestamp fromDate = null;
    private Timestamp toDate = null;

    /**
     * Picks the query shape in getBaseSql; the two constant groups overlap in value (SMPP_SUMMARY
     * and SUMMARY_SMPP are both 1, CAMPAIGN_SMPP equals SUMMARY_CAMPAIGN, and so on).
     */
    private int type = 0;
    /**
     * Zero means no date filter; any other value is a ReportDate time scale and adds the STAT_DAY
     * range with two placeholders.
     */
    private int timeType = 0;

    public static final int SMPP = 0;
    public static final int SMPP_SUMMARY = 1;
    public static final int CAMPAIGN_SMPP = 2; 
    public static final int CONV_SMPP = 3;
    public static final int MSG_SMPP = 4; 
    public static final int SEG_SMPP = 5;

    public static final int SUMMARY_SMPP = 1;
    public static final int SUMMARY_CAMPAIGN = 2;
    public static final int SUMMARY_CONV = 3;
    public static final int SUMMARY_MSG = 4;
    public static final int SUMMARY_SEG = 5;
   
    /**
     * Aggregate columns appended to every select, aliased back to the counter column names.
     */
    static String sqlSum = 
                 " sum(TOTAL_SMS_SENT) TOTAL_SMS_SENT, "
                 + "sum(TOTAL_SMS_BOUNCED)  TOTAL_SMS_BOUNCED, "
                 + "sum(TOTAL_SMS_UNSUBSCRIBES) TOTAL_SMS_UNSUBSCRIBES, "  
                 + " sum(TOTAL_SMS_UNDELIVERED) TOTAL_SMS_UNDELIVERED ";

    /**
     * Only CAMPAIGN_SMPP or CONV_SMPP set an id; any other type ignores id. Since CAMPAIGN_SMPP is
     * 2, the stored type then acts as SUMMARY_CAMPAIGN and campId is bound through
     * CAMPAIGN_MASTER.
     */
    public SmppAggTimeDataList (int type, long id, int i_timeScale,
                                         Date i_customFromDate, Date i_customToDate) {
        this.type = type;
        if(type == CAMPAIGN_SMPP) {
            campId = id;
        } else if(type == CONV_SMPP) {
            convId = id;
        }
        setTimeParam(i_timeScale, i_customFromDate, i_customToDate);
        setUser(CRMRuntime.getInstance().getUser());
        loadList();
    }

    /**
     * The stored type is always SUMMARY_CAMPAIGN for campaign cId; type only decides whether id is
     * a message id (MSG_SMPP) or a segment id (SEG_SMPP).
     */
    public SmppAggTimeDataList (int type, long cId, long id, int i_timeScale,
                                         Date i_customFromDate, Date i_customToDate) {
        this.type = SUMMARY_CAMPAIGN;
        campId = cId;
        if(type == MSG_SMPP) {
            msgId = id;
        } else if(type == SEG_SMPP) {
            segId = id;
        }
        setTimeParam(i_timeScale, i_customFromDate, i_customToDate);
        setUser(CRMRuntime.getInstance().getUser());
        loadList();
    }

    /**
     * Builds a SUMMARY_SMPP query for server id, where id -1 selects the 'Others' group; subType
     * decides whether subId is a campaign or conversation id, and type is not read.
     */
    public SmppAggTimeDataList (int type, int subType, long id, long subId, 
                                int i_timeScale, Date i_customFromDate, Date i_customToDate) 
    {
        this.type = SUMMARY_SMPP;
        smppServerId = id;
        switch(subType) {
            case SmppAggTimeDataList.CAMPAIGN_SMPP:
            campId = subId;
            break;
            case SmppAggTimeDataList.CONV_SMPP:
            convId = subId;
            break;
        }
        setTimeParam(i_timeScale, i_customFromDate, i_customToDate);
        setUser(CRMRuntime.getInstance().getUser());
        loadList();  
    }

    /**
     * Same as the previous constructor but always within campaign cId, with subId read as a
     * message or segment id according to subType.
     */
    public SmppAggTimeDataList (int type, int subType, long id, long cId, long subId, 
                                int i_timeScale, Date i_customFromDate, Date i_customToDate)
    {
        this.type = SUMMARY_SMPP;
        smppServerId = id;
        campId = cId;
        switch(subType) {
            case SmppAggTimeDataList.MSG_SMPP:
            msgId = subId;
            break;
            case SmppAggTimeDataList.SEG_SMPP:
            segId = subId;
            break;
        }
        setTimeParam(i_timeScale, i_customFromDate, i_customToDate);
        setUser(CRMRuntime.getInstance().getUser());
        loadList();
    }

    /**
     * Copies the user's id and department access so getBaseSql can add the department join and
     * setBaseParameters can bind the id.
     */
    private void setUser(UserRow user) {
        setUserID(user.getID());
        setAccessToAllDepartments(user.hasAccessToAllDepartments());
    }

    public void setUserID(long aUserID) {
        userId = aUserID;
    }


    public void setAccessToAllDepartments(boolean aBool) {
        accessToAllDepartments = aBool;
    }

    public int getTimeParam() {
        return timeType;
    }

    /**
     * With scale 0 both timestamps stay null and no date clause is added; otherwise the range is
     * bound as STAT_DAY >= from and < to, so the end day is exclusive.
     */
    private void setTimeParam(int i_timeScale, Date i_customFromDate, Date i_customToDate) {
        timeType = i_timeScale;
        if(i_timeScale != 0) {
            ReportDate date = new ReportDate(i_timeScale, i_customFromDate, i_customToDate);
            fromDate = new Timestamp(date.from().getTime());
            toDate = new Timestamp(date.to().getTime());
        }
    }


    protected String getSql() {
        String sql = getBaseSql(1); 
        switch(type) {
            case SMPP:
            case SUMMARY_CAMPAIGN:
            case SUMMARY_CONV:
            // add the inactive servers, grouped as 'Others'
            sql = sql + "\n union \n";
            // The second half matches servers with STATUS_CODE 2 and reports them as id -1 named
            // 'Others'; setParameters binds the same values a second time for it.
            sql = sql + getBaseSql(2);
            break;
        } 
        // Sorts by the second select column, the server name.
        sql = sql + " order by 2";
        Debug.RP.println("Executing SMPP AGG Sql Statement : \n\t" + sql);
        return sql;
    }

    /**
     * active is written into STATUS_CODE = active, and 1 selects real server columns while any
     * other value selects the 'Others' label.
     */
    private String getBaseSql(int active) {
        String sqlSelect = "";
        String sqlFrom = "";
        String sqlWhere = "";
        String sqlLast = "";
        String idField = null;
        sqlSelect = "select " +
               ((active == 1) ? "SMPP_DAY_AGG.SMPPSERVER_ID, SMPP_SERVER_MASTER.NAME" : "-1 as SMPPSERVER_ID, 'Others'") +
           " as NAME,";

        sqlFrom = " from SMPP_DAY_AGG, SMPP_SERVER_MASTER";
        // On SQL-type databases the 'Others' group is ISNULL('Others', NAME), which always yields
        // the constant 'Others'.
        sqlLast = " group by " +
                ((active == 1) ? "SMPP_DAY_AGG.SMPPSERVER_ID, SMPP_SERVER_MASTER.NAME" :
                ((Database.getType() == Database.SQL) ? "ISNULL('Others',SMPP_SERVER_MASTER.NAME)" : "'Others'"));

        idField = "SMPP_DAY_AGG.SMPPSERVER_ID = SMPP_SERVER_MASTER.SMPPSERVER_ID and " +
                  "SMPP_SERVER_MASTER.STATUS_CODE = " + active + " ";

        switch(type) {
            case SUMMARY_SMPP:
                sqlSelect = "select ";
                idField = "SMPP_DAY_AGG.SMPPSERVER_ID = SMPP_SERVER_MASTER.SMPPSERVER_ID and ";
                // For 'Others' the server filter is a subquery over servers whose STATUS_CODE is
                // not 1, so no placeholder is written; setBaseParameters likewise skips the server
                // id.
                if(smppServerId == Others) {
                    idField = idField + "SMPP_DAY_AGG.SMPPSERVER_ID in "
                                      + "(select SMPPSERVER_ID from SMPP_SERVER_MASTER where STATUS_CODE != 1)";
                } else {
                    idField = idField + "SMPP_DAY_AGG.SMPPSERVER_ID = ?";
                }
                // Campaign takes priority over conversation, and message over segment, so at most
                // one placeholder each, in the order setBaseParameters binds them.
                if(campId != 0) {
                    idField = idField + " and SMPP_DAY_AGG.CAMPAIGN_ID = ?";
                } else if(convId != 0) {
                    sqlFrom = sqlFrom + ", CONVERSATION_MASTER";
                    idField = idField + " and CAMPAIGN_MASTER.CONVERSATION_ID = ?" +
                                        " and CAMPAIGN_MASTER.CONVERSATION_ID = CONVERSATION_MASTER.CONVERSATION_ID";
                }  
                if(msgId != 0) {
                    idField = idField + " and SMPP_DAY_AGG.MESSAGE_ID = ?";
                } else if(segId != 0) {
                    idField = idField + " and SMPP_DAY_AGG.SEGMENT_ID = ?";
                }
                sqlLast = " group by " +
                            ((smppServerId != Others) ? "SMPP_DAY_AGG.SMPPSERVER_ID, SMPP_SERVER_MASTER.NAME" :
                            ((Database.getType() == Database.SQL) ? 
                                "ISNULL('Others',SMPP_SERVER_MASTER.NAME)" : "'Others'"));
                break;
            case SUMMARY_CAMPAIGN:
                idField = idField + " and CAMPAIGN_MASTER.CAMPAIGN_ID = ?";
               
                 if(msgId != 0) {
                    idField = idField + " and SMPP_DAY_AGG.MESSAGE_ID = ?";
                } else if(segId != 0) {
                    idField = idField + " and SMPP_DAY_AGG.SEGMENT_ID = ?";
                }
                break;
            case SUMMARY_CONV:
                idField = idField + " and CAMPAIGN_MASTER.CONVERSATION_ID = ?" +
                                    " and CAMPAIGN_MASTER.CONVERSATION_ID = CONVERSATION_MASTER.CONVERSATION_ID";
                sqlFrom = sqlFrom + ", CONVERSATION_MASTER";
                break;
        }

        // Date placeholders come after the id placeholders, matching their position in
        // setBaseParameters.
        if(timeType != 0) {
            idField = idField + " and SMPP_DAY_AGG.STAT_DAY >= ? and SMPP_DAY_AGG.STAT_DAY < ?";
        }

        // With full access, CAMPAIGN_MASTER is joined only when a campaign or conversation filter
        // refers to it. Otherwise it is always joined with DEPARTMENT_DETAIL, limiting rows to the
        // user's departments, and the user id becomes the last placeholder.
        if(accessToAllDepartments) {
            if((type == SUMMARY_CAMPAIGN) || (type == SUMMARY_CONV) || campId != 0 || convId != 0) {
                idField = idField +  " and CAMPAIGN_MASTER.CAMPAIGN_ID = SMPP_DAY_AGG.CAMPAIGN_ID ";
                sqlFrom = sqlFrom +  ", CAMPAIGN_MASTER ";
            }
            sqlWhere = " where " + idField;
        } else {
            sqlFrom = sqlFrom + ", CAMPAIGN_MASTER, DEPARTMENT_DETAIL ";
            sqlWhere = " where " + idField + " and " +
                       " CAMPAIGN_MASTER.CAMPAIGN_ID = SMPP_DAY_AGG.CAMPAIGN_ID " +
                       " and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID and " +
                       " DEPARTMENT_DETAIL.USER_ID = ? ";
        }
        sqlSelect = sqlSelect + sqlSum;
        // The company id is concatenated rather than bound, so it adds no placeholder.
        sqlWhere = sqlWhere + " and SMPP_SERVER_MASTER.COMPANY_ID = " + getCompanyId(); 

    Debug.RP.println("Executing Sql Statement : \n\t" + sqlSelect + sqlFrom + sqlWhere + sqlLast);
    return sqlSelect + sqlFrom + sqlWhere + sqlLast;
    }

    /**
     * The counter carries over into the union's second pass. Example: SUMMARY_CONV with dates and
     * restricted access binds conversation 1, dates 2-3 and user 4, then 5-8 for the union half.
     */
    protected void setParameters(PreparedStatement pstmt) throws SQLException {
        int param = 0;
        param = setBaseParameters(pstmt, param);
        switch(type) {
            case SMPP:
            case SUMMARY_CAMPAIGN:
            case SUMMARY_CONV:
            param = setBaseParameters(pstmt, param);
            break;
        }
    }

    /**
     * Returns the last index used so the next pass continues from it.
     */
    private int setBaseParameters(PreparedStatement pstmt, int parameter) throws SQLException {
        int param = parameter;
        switch (type) {
            case SUMMARY_SMPP:
            if(smppServerId != Others) {
            	param++; pstmt.setLong(param, smppServerId);
            }
            if(campId != 0) {  
                param++; pstmt.setLong(param, campId);
            } else if(convId != 0) {
                param++; pstmt.setLong(param, convId);
            } 
            if(msgId != 0) {
                param++; pstmt.setLong(param, msgId);
            } else if(segId != 0) {
                param++; pstmt.setLong(param, segId);
            } 
            break;
            case SUMMARY_CAMPAIGN:
            param++; pstmt.setLong(param, campId);
            if(msgId != 0) {
                param++; pstmt.setLong(param, msgId);
            } else if(segId != 0) {
                param++; pstmt.setLong(param, segId);
            }
            break;
            case SUMMARY_CONV:
            param++; pstmt.setLong(param, convId);
            break;
        }

        if(timeType != 0) {
            param++; pstmt.setTimestamp(param, fromDate); 
            param++; pstmt.setTimestamp(param, toDate);
        }
        if(!accessToAllDepartments) {
            param++; pstmt.setLong(param, userId);
        }
        return param;
    }

    /**
     * Wraps each result row in a ConversationDataObject and appends it to the inherited list.
     */
    public void addObject(ResultSet i_rs) throws SQLException {
        ConversationDataObject obj = new ConversationDataObject(i_rs);
        list.addElement(obj);
    }
}
