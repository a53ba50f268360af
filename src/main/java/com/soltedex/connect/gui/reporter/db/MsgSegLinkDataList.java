/*
 * Builds, binds and loads link-click and conversion report rows from MSG_SEG_LINK_AGG, each
 * wrapped in a LinkDataObject. The query type passed to loadList(int) picks the joins and id
 * filters, accessToAllDepartments adds a department join keyed by the user id, and setTimeParam
 * picks the date filter. getSql and setParameters branch on the same type, department flag and
 * timeType, so the order of their placeholders must stay in step. After loading, each row is given
 * its percentage of the total clicks.
 */
package com.soltedex.connect.gui.reporter.db;

import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.DataList;
import com.soltedex.connect.common.db.DataObject;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.reporter.ReportDate;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

public class MsgSegLinkDataList extends DataList {
  /**
   * The five ids are bound as statement parameters according to type; an id not passed to a
   * constructor stays 0.
   */
  private long campId = 0;

  private long convId = 0;

  private long msgId = 0;

  private long segId = 0;

  private long linkId = 0;

  private long userId = 0;

  /**
   * When false, every query variant joins DEPARTMENT_DETAIL and binds userId to one extra
   * placeholder placed just before the date placeholders.
   */
  private boolean accessToAllDepartments = true;

  /**
   * Query variants stored in type by loadList(int); LINK_MESSAGE and LINK_SEGMENT are built by
   * separate helpers that group by message or segment name rather than by link.
   */
  public final static int ALL_LINK = 1;

  public final static int CONV_LINK = 2;

  public final static int CAMP_LINK = 3;

  public final static int MESG_LINK = 4;

  public final static int SEG_LINK = 5;

  public final static int LINK_MESSAGE = 6;

  public final static int LINK_SEGMENT = 7;

  /**
   * Stays 0 until loadList(int) sets it; 0 matches no case, so getSql and setParameters reach
   * their default branches.
   */
  private int type = 0;

  // 1 = single day, 2/3/4 = date range
  private int timeType = 0;

  /**
   * Set only by setTimeParam; while timeType is still 0, neither date is used, because no date
   * condition is added.
   */
  private Timestamp fromDate = null;

  private Timestamp toDate = null;

  /**
   * Shared aggregate columns for all three SELECT builders; each total is the sum of its direct
   * and referral parts, e.g. 5 converted plus 3 referred gives TOTAL_MESSAGES_CONVERTED 8.
   */
  private final static String sqlSumMeasurement = " sum(TOTAL_OFFERS_CONVERTED) DIRECT_MESSAGES_CONVERTED, sum(TOTAL_OFFERS_REFERRED) REFERRAL_MESSAGES_CONVERTED, "
      + " sum(TOTAL_OFFERS_CONVERTED)+sum(TOTAL_OFFERS_REFERRED) TOTAL_MESSAGES_CONVERTED, sum(TOTAL_LINKS_CLICKED)   TOTAL_LINKS_CLICKED, sum(TOTAL_CLICK_VALUE)   TOTAL_CLICK_VALUE, "
      + " sum(TOTAL_CONVERSION_VALUE) DIRECT_CONVERSION_VALUE, sum(TOTAL_REFERRAL_VALUE) REFERRAL_CONVERSION_VALUE, sum(TOTAL_CONVERSION_VALUE)+sum(TOTAL_REFERRAL_VALUE) TOTAL_CONVERSION_VALUE ";

  /**
   * Every constructor takes the user id and department access from the current CRMRuntime user, so
   * this works only once that user is available.
   */
  public MsgSegLinkDataList() {
    setUser(CRMRuntime.getInstance().getUser());
  } // end constructor

  public MsgSegLinkDataList(long i_conversationId) {
    convId = i_conversationId;
    setUser(CRMRuntime.getInstance().getUser());
  } // end constructor

  public MsgSegLinkDataList(long i_conversationId, long i_campaignId) {
    convId = i_conversationId;
    campId = i_campaignId;
    setUser(CRMRuntime.getInstance().getUser());
  } // end constructor

  public MsgSegLinkDataList(long i_conversationId, long i_campaignId,
      long i_msgId) {
    convId = i_conversationId;
    campId = i_campaignId;
    msgId = i_msgId;
    setUser(CRMRuntime.getInstance().getUser());
  } // end constructor

  public MsgSegLinkDataList(long i_conversationId, long i_campaignId,
      long i_msgId, long i_segId) {
    convId = i_conversationId;
    campId = i_campaignId;
    msgId = i_msgId;
    segId = i_segId;
    setUser(CRMRuntime.getInstance().getUser());
  } // end constructor

  /**
   * Ids fill in the order conversation, campaign, message, segment, link; which of them are used
   * depends on the query type chosen later.
   */
  public MsgSegLinkDataList(long i_conversationId, long i_campaignId,
      long i_msgId, long i_segId, long i_linkId) {
    convId = i_conversationId;
    campId = i_campaignId;
    msgId = i_msgId;
    segId = i_segId;
    linkId = i_linkId;
    setUser(CRMRuntime.getInstance().getUser());
  } // end constructor

  /**
   * Copies the user's id and department access; either value can be overridden afterwards through
   * the public setters.
   */
  private void setUser(UserRow user) {
    setUserID(user.getID());
    setAccessToAllDepartments(user.hasAccessToAllDepartments());
  } // end setUser

  public void setUserID(long userId) {
    this.userId = userId;
  } // end setUserID

  public void setAccessToAllDepartments(boolean accessible) {
    accessToAllDepartments = accessible;
  } // end setAccessToAllDepartments

  /**
   * type must be set before the inherited loadList() runs, because getSql and setParameters both
   * branch on it.
   */
  public void loadList(int queryType) {
    type = queryType;
    loadList();

    if (size() > 0) {
      LinkDataObject dob = null;
      // The total comes from getSumObject() under the lower-case alias of the TOTAL_LINKS_CLICKED
      // column and is passed to every row, so each row's percentage is relative to the whole list.
      long totalNumOfclicked = getSumObject().getLong("total_links_clicked");
      Debug.RP.println("totalNumOfclicked = " + totalNumOfclicked);
      setToStart();
      while (hasMoreElements()) {
        dob = (LinkDataObject) nextDataObject();
        dob.addPercentOfLinkClicked(totalNumOfclicked);
      }
      // Resets the cursor again so callers start iterating from the first element.
      setToStart();
    }
  } // end loadList

  protected String getSql() {
    String sqlSelect = "";
    String sqlFrom = "";
    String sqlWhere = "";
    String sqlLast = "";

    // Link queries group by link id, name and URL, so each link yields one row with its summed
    // measures.
    sqlSelect = "select MSG_SEG_LINK_AGG.LINK_ID LINK_ID, LINK_MASTER.NAME as NAME,LINK_MASTER.ACTUAL_URL, "+sqlSumMeasurement;
    sqlWhere = " where MSG_SEG_LINK_AGG.LINK_ID = LINK_MASTER.LINK_ID";
    sqlLast = " group by MSG_SEG_LINK_AGG.LINK_ID, LINK_MASTER.NAME,LINK_MASTER.ACTUAL_URL order by NAME";

    // Each case adds its own tables and id placeholders; the number and order of the ? marks added
    // here must match what setParameters binds for the same case.
    switch (type) {
    case ALL_LINK:
      sqlFrom = "  from LINK_MASTER, MSG_SEG_LINK_AGG ";
      // Department filter
      if (!accessToAllDepartments) {
        // Department filtering needs MESSAGE_MASTER and CAMPAIGN_MASTER here, because the link
        // table reaches a department only through message and then campaign.
        sqlFrom += ",MESSAGE_MASTER, " + " CAMPAIGN_MASTER, "
            + "DEPARTMENT_DETAIL ";
        sqlWhere += " and MSG_SEG_LINK_AGG.MESSAGE_ID = MESSAGE_MASTER.MESSAGE_ID "
            + " and CAMPAIGN_MASTER.CAMPAIGN_ID = MESSAGE_MASTER.CAMPAIGN_ID "
            + " and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID and "
            + " DEPARTMENT_DETAIL.USER_ID = ?";
      } // end if
      break;

    case CONV_LINK:
      // CONV_LINK already joins CAMPAIGN_MASTER to reach the conversation, so its department
      // filter only adds DEPARTMENT_DETAIL.
      sqlWhere += " and MSG_SEG_LINK_AGG.MESSAGE_ID = MESSAGE_MASTER.MESSAGE_ID "
          + "and MESSAGE_MASTER.CAMPAIGN_ID = CAMPAIGN_MASTER.CAMPAIGN_ID "
          + "and CAMPAIGN_MASTER.CONVERSATION_ID = ?";
      sqlFrom = " from LINK_MASTER, MESSAGE_MASTER, CAMPAIGN_MASTER, MSG_SEG_LINK_AGG";

      // Department filter
      if (!accessToAllDepartments) {
        sqlFrom += ", DEPARTMENT_DETAIL ";
        sqlWhere += " and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID and "
            + " DEPARTMENT_DETAIL.USER_ID = ?";
      } // end if
      break;

    case CAMP_LINK:
      sqlWhere += " and MSG_SEG_LINK_AGG.MESSAGE_ID = MESSAGE_MASTER.MESSAGE_ID "
          + "and MESSAGE_MASTER.CAMPAIGN_ID = ?";
      sqlFrom = " from LINK_MASTER, MESSAGE_MASTER, MSG_SEG_LINK_AGG";

      // Department filter
      if (!accessToAllDepartments) {
        sqlFrom += ", CAMPAIGN_MASTER, " + " DEPARTMENT_DETAIL ";
        sqlWhere += " and CAMPAIGN_MASTER.CAMPAIGN_ID = MESSAGE_MASTER.CAMPAIGN_ID "
            + " and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID and "
            + " DEPARTMENT_DETAIL.USER_ID = ?";
      } // end if
      break;

    case MESG_LINK:
      sqlWhere += " and MSG_SEG_LINK_AGG.MESSAGE_ID = ?";
      sqlFrom = " from LINK_MASTER, MSG_SEG_LINK_AGG";

      // Department filter
      if (!accessToAllDepartments) {
        sqlFrom += ",MESSAGE_MASTER, " + " CAMPAIGN_MASTER, "
            + " DEPARTMENT_DETAIL";
        sqlWhere += " and MSG_SEG_LINK_AGG.MESSAGE_ID = MESSAGE_MASTER.MESSAGE_ID "
            + " and CAMPAIGN_MASTER.CAMPAIGN_ID = MESSAGE_MASTER.CAMPAIGN_ID "
            + " and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID and "
            + " DEPARTMENT_DETAIL.USER_ID = ?";
      } // end if
      break;

    case SEG_LINK:
      // Segment links reach the campaign through INSTANCE_QUEUE and INTERACTION_MASTER; the two
      // placeholders are bound as campaign id, then segment id.
      sqlWhere +=
      " and MSG_SEG_LINK_AGG.INSTANCE_ID = INSTANCE_QUEUE.INSTANCE_ID"
          + " and INSTANCE_QUEUE.INTERACTION_ID = INTERACTION_MASTER.INTERACTION_ID"
          + " and INTERACTION_MASTER.CAMPAIGN_ID = ? and MSG_SEG_LINK_AGG.SEGMENT_ID = ?";
      sqlFrom = " from LINK_MASTER, INSTANCE_QUEUE, INTERACTION_MASTER, MSG_SEG_LINK_AGG";

      // Department filter
      if (!accessToAllDepartments) {
        sqlFrom += ", CAMPAIGN_MASTER, " + " DEPARTMENT_DETAIL ";
        sqlWhere += " and CAMPAIGN_MASTER.CAMPAIGN_ID = INTERACTION_MASTER.CAMPAIGN_ID "
            + " and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID and "
            + " DEPARTMENT_DETAIL.USER_ID = ?";
      } // end if
      break;

    case LINK_MESSAGE:
      return getLinkMessageSql();

    case LINK_SEGMENT:
      return getLinkSegmentSql();
    default:
      Errors.println(new Exception("Error in Program flow"));
    } // end switch

    // Single-day mode compares STAT_DAY for equality; modes 2 to 4 use the half-open range from <=
    // STAT_DAY < to.
    switch (this.timeType) {
    case 1:
      sqlWhere += " and MSG_SEG_LINK_AGG.STAT_DAY = ? ";
      break;
    case 2:
    case 3:
    case 4:
      sqlWhere += " and MSG_SEG_LINK_AGG.STAT_DAY >= ? and MSG_SEG_LINK_AGG.STAT_DAY < ? ";
      break;
    } // end switch

    // The company id is concatenated as a literal, so it uses no placeholder index.
    sqlWhere += " and LINK_MASTER.COMPANY_ID = " + getCompanyId();

    Debug.RP.println("Executing Sql Statement : \n\t" + sqlSelect + sqlFrom + sqlWhere + sqlLast);

    return sqlSelect + sqlFrom + sqlWhere + sqlLast;
  } // end getSql

  protected void setParameters(PreparedStatement pstmt) throws SQLException {
    // timeParam ends as the index of the first date placeholder, one past the id and user
    // placeholders; e.g. CAMP_LINK with department filtering binds campId at 1, userId at 2, so
    // the dates go to 3 and 4.
    int timeParam = 2;

    switch (type) {
    case ALL_LINK:
      if (!accessToAllDepartments) {
        pstmt.setLong(1, userId); // Department related
        timeParam = 2;
      } else {
        timeParam = 1;
      } // end if

      break;

    // Without department filtering, only the conversation id is bound, so timeParam keeps its
    // initial 2.
    case CONV_LINK:
      pstmt.setLong(1, convId); // Conversation Id
      if (!accessToAllDepartments) {
        pstmt.setLong(2, userId); // Department related
        timeParam = 3;
      } // end if
      break;

    case CAMP_LINK:
      pstmt.setLong(1, campId); // Campaign Id
      if (!accessToAllDepartments) {
        pstmt.setLong(2, userId); // Department related
        timeParam = 3;
      } // end if
      break;

    case MESG_LINK:
      pstmt.setLong(1, msgId); // Message Id
      if (!accessToAllDepartments) {
        pstmt.setLong(2, userId); // Department related
        timeParam = 3;
      } // end if
      break;

    case SEG_LINK:
      pstmt.setLong(1, campId); // Campaign Id
      pstmt.setLong(2, segId); // Segment Id
      if (!accessToAllDepartments) {
        pstmt.setLong(3, userId); // Department related
        timeParam = 4;
      } else {
        timeParam = 3;
      } // end if
      break;

    // Order matches getLinkMessageSql: campaign, segment, link, then the optional user
    // placeholder.
    case LINK_MESSAGE:
      pstmt.setLong(1, campId); // Campaign Id
      pstmt.setLong(2, segId); // Segment Id
      pstmt.setLong(3, linkId); // Link Id
      if (!accessToAllDepartments) {
        pstmt.setLong(4, userId); // Department related
        timeParam = 5;
      } else {
        timeParam = 4;
      } // end if
      break;

    case LINK_SEGMENT:
      // Order matches getLinkSegmentSql: message id, then link id.
      pstmt.setLong(1, msgId); // Message Id
      pstmt.setLong(2, linkId); // Link Id
      if (!accessToAllDepartments) {
        pstmt.setLong(3, userId); // Department related
        timeParam = 4;
      } else {
        timeParam = 3;
      } // end if
      break;
    default:
      Errors.println(new Exception("Error in Program flow"));
    } // end switch

    // Time related condition
    switch (this.timeType) {
    case 1:
      // In single-day mode, setTimeParam makes toDate the same value as fromDate, so binding
      // toDate binds the start day.
      pstmt.setTimestamp(timeParam, toDate);
      break;
    case 2:
    case 3:
    case 4:
      pstmt.setTimestamp(timeParam, fromDate);
      pstmt.setTimestamp(timeParam + 1, toDate);
      break;
    } // end switch
  } // end setParameters

  /**
   * Called once per result row; each row becomes a LinkDataObject, which loadList(int) relies on
   * when it casts.
   */
  public void addObject(ResultSet i_rs) throws SQLException {
    DataObject obj = new LinkDataObject(i_rs);
    list.addElement(obj);
  } // end addObject

  private String getLinkSegmentSql() {
    String sqlSelect = "";
    String sqlFrom = "";
    String sqlWhere = "";
    String sqlLast = "";

    // Groups by segment name and keeps only SEGMENT_ID above 0; CAMPAIGN_MASTER is always joined,
    // so the company filter uses its COMPANY_ID.
    sqlSelect = "select SEGMENT_MASTER.NAME as NAME," + sqlSumMeasurement;
    sqlFrom = " from SEGMENT_MASTER, MSG_SEG_LINK_AGG, MESSAGE_MASTER, CAMPAIGN_MASTER ";
    sqlWhere = " where MSG_SEG_LINK_AGG.SEGMENT_ID = SEGMENT_MASTER.SEGMENT_ID and "
        + "MSG_SEG_LINK_AGG.MESSAGE_ID = ? and "
        + "MSG_SEG_LINK_AGG.LINK_ID = ? and MSG_SEG_LINK_AGG.SEGMENT_ID >0 "
        + "and MSG_SEG_LINK_AGG.MESSAGE_ID = MESSAGE_MASTER.MESSAGE_ID  "
        + "and CAMPAIGN_MASTER.CAMPAIGN_ID = MESSAGE_MASTER.CAMPAIGN_ID ";
    // Department filter
    if (!accessToAllDepartments) {
      sqlFrom += ", " + " DEPARTMENT_DETAIL ";
      sqlWhere += " and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID and "
          + " DEPARTMENT_DETAIL.USER_ID = ?";
    } // end if

    sqlLast = " group by SEGMENT_MASTER.NAME order by NAME";

    switch (this.timeType) {
    case 1:
      sqlWhere += " and MSG_SEG_LINK_AGG.STAT_DAY = ? ";
      break;
    case 2:
    case 3:
    case 4:
      sqlWhere += " and MSG_SEG_LINK_AGG.STAT_DAY >= ? and MSG_SEG_LINK_AGG.STAT_DAY < ? ";
      break;
    } // end switch

    sqlWhere += " and CAMPAIGN_MASTER.COMPANY_ID = " + getCompanyId();

    Debug.RP.println("Executing Sql Statement : \n\t" + sqlSelect + sqlFrom + sqlWhere + sqlLast);

    return sqlSelect + sqlFrom + sqlWhere + sqlLast;
  } // end getLinkSegmentSql

  private String getLinkMessageSql() {
    String sqlSelect = "";
    String sqlFrom = "";
    String sqlWhere = "";
    String sqlLast = "";

    // Groups by message name; SEGMENT_ID and LINK_ID are left unqualified, and the company filter
    // goes through CAMPAIGN_MASTER.
    sqlSelect = "select MESSAGE_MASTER.NAME as NAME," + sqlSumMeasurement;
    sqlFrom = " from MESSAGE_MASTER, MSG_SEG_LINK_AGG, CAMPAIGN_MASTER ";
    sqlWhere = " where MSG_SEG_LINK_AGG.MESSAGE_ID = MESSAGE_MASTER.MESSAGE_ID and "
        + "MESSAGE_MASTER.CAMPAIGN_ID = ? and "
        + "SEGMENT_ID = ? and LINK_ID = ? and "
        + "CAMPAIGN_MASTER.CAMPAIGN_ID = MESSAGE_MASTER.CAMPAIGN_ID ";
    // Department filter
    if (!accessToAllDepartments) {
      sqlFrom += ", " + " DEPARTMENT_DETAIL ";
      sqlWhere += " and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID and "
          + " DEPARTMENT_DETAIL.USER_ID = ?";
    } // end if
    sqlLast = " group by MESSAGE_MASTER.NAME order by NAME";

    // Time related condition
    switch (this.timeType) {
    case 1:
      sqlWhere += " and MSG_SEG_LINK_AGG.STAT_DAY = ? ";
      break;
    case 2:
    case 3:
    case 4:
      sqlWhere += " and MSG_SEG_LINK_AGG.STAT_DAY >= ? and MSG_SEG_LINK_AGG.STAT_DAY < ? ";
      break;
    } // end switch
    sqlWhere += " and CAMPAIGN_MASTER.COMPANY_ID = " + getCompanyId();

    Debug.RP.println("Executing Sql Statement : \n\t" + sqlSelect + sqlFrom + sqlWhere + sqlLast);

    return sqlSelect + sqlFrom + sqlWhere + sqlLast;
  } // end getLinkMessageSql

  /**
   * Returns the derived timeType (0 to 4), not the time scale passed to setTimeParam.
   */
  public int getTimeParam() {
    return this.timeType;
  } // end getTimeParam

  /**
   * ReportDate turns the scale and custom dates into a from/to range; the scale then maps to
   * timeType: 1 or 2 gives 1, 7 or 11 gives 3, 8 or 12 gives 4, any other gives 2, e.g. scale 11
   * gives range mode 3.
   */
  public void setTimeParam(int i_timeScale, Date customStartDate,
      Date customEndDate) {
    ReportDate date;

    date = new ReportDate(i_timeScale, customStartDate, customEndDate);
    fromDate = new Timestamp(date.from().getTime());
    toDate = new Timestamp(date.to().getTime());

    switch (i_timeScale) {
    case 1:
    case 2:
      timeType = 1;
      // For single-day mode, the end date ReportDate computed is dropped and the start day is used
      // instead.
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
      break;
    } // end switch
  } // end setTimeParam
} // end class
