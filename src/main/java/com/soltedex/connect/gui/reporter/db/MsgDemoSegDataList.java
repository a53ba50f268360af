/*
 * Loads demographic breakdown rows from MSG_DEMO_SEG_AGG, summed per attribute name and value, at
 * campaign, message or segment scope. The constructor used sets the scope. Each constructor also
 * reads the current user from CRMRuntime, so a user without access to all departments sees only
 * campaigns of their departments. getSql builds the statement, and setParameters binds its
 * placeholders in the same order. Both read type, the department flag, allDemo and timeType, so
 * any change to the SQL must be matched in the binding. setTimeParam sets the optional date
 * filter; without it, no STAT_DAY condition is added.
 */
package com.soltedex.connect.gui.reporter.db;

import com.soltedex.connect.common.db.DataList;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.reporter.ReportDate;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

public class MsgDemoSegDataList extends DataList{
  
    private long campId = 0;
    private long convId = 0;
    private long mesgId = 0;
    private long segId = 0;   
    private long userId = 0;
    //Defaults to true to show all departments
    private boolean m_accessToAllDepartments = true;
    
    //The demographic ID that we are showing. For all this should be 0.
    private int  demoSelect = 0;
    //if we want to show all demographics (true)
    private boolean allDemo = false;
    
    /**
     * Scope codes stored in type. Only the constructors set type.
     */
    final static int CAMPAIGN  = 1;
    final static int MESSAGE   = 2;
    final static int SEGMENT   = 3;
    private int type = 0;
    
    //timeScale Param types
    private int timeType = 0;

    /**
     * Set only by setTimeParam and bound only when timeType is nonzero, which is also set only
     * there.
     */
    private Timestamp fromDate = null;
    private Timestamp toDate = null;    
    
    /**
     * Campaign scope: the conversation ID is stored, but no SQL built here uses it.
     */
    public MsgDemoSegDataList(long i_conversationId, long i_campaignId, int i_demoSelect)
    {
    	type = CAMPAIGN;
    	convId = i_conversationId;
    	campId = i_campaignId;
    	demoSelect = i_demoSelect;
    	//Get the user object from the current CRMRuntime Information
    	setUser(CRMRuntime.getInstance().getUser());
    }

    /**
     * Message scope: the query filters on the message ID alone, not on the campaign ID.
     */
    public MsgDemoSegDataList(long i_conversationId, long i_campaignId, long i_messageId, int i_demoSelect)
    {
    	type = MESSAGE;
    	convId = i_conversationId;
    	campId = i_campaignId;
    	mesgId = i_messageId;
    	demoSelect = i_demoSelect;
    	//Get the user object from the current CRMRuntime Information
    	setUser(CRMRuntime.getInstance().getUser());
    }
    
    /**
     * Segment scope: filters on both the campaign ID and the segment ID.
     */
    public MsgDemoSegDataList(long i_conversationId, long i_campaignId, long i_messageId, long i_segmentId, int i_demoSelect)
    {
    	type = SEGMENT;
    	convId = i_conversationId;
    	campId = i_campaignId;
    	mesgId = i_messageId;
    	segId = i_segmentId;
    	demoSelect = i_demoSelect;
    	//Get the user object from the current CRMRuntime Information
    	setUser(CRMRuntime.getInstance().getUser());
    }
    
    /** Set User Parameters Setting */
    private void setUser(UserRow user)
    {
       // The user object is dereferenced here, so CRMRuntime must hold a user when the list is
       // constructed.
       setUserID(user.getID());
       setAccessToAllDepartments(user.hasAccessToAllDepartments());
    }
    
    /** Set the user ID Parameter */
    public void setUserID(long userId)
    {
       this.userId = userId;
    }
    
    /** Set the user's access rights */
    public void setAccessToAllDepartments(boolean accessible)
    {
       m_accessToAllDepartments = accessible;
    }

    /**
     * demoSelect 0 means all demographics, which drops the attribute ID condition and its
     * placeholder. allDemo is recomputed on every load, before the inherited loading runs.
     */
    public void loadList()
    {  
      //Determine if are we showing all demographic or a specific one
    	
    	if (demoSelect == 0)
    	{
    	   allDemo = true;
    	}
    	else
    	{
    		allDemo = false;
    	}

    	
      //Call the original loadList
      super.loadList();
    }
    
    protected String getSql()
    {
      // general variables
      String sqlSelect = "";
      String sqlFrom = "";
      String sqlWhere = "";
      String sqlLast = "";

      // set data needed for campaign summary and campaign details
      String sqlMeasurement = " TOTAL_MSGS_SENT, "
         + "    TOTAL_MSGS_CLICKED, "          //for % of email clicked
         + "TOTAL_LINKS_SENT, "
         + "   TOTAL_LINKS_CLICKED, "       //for % of Links Clicked
         + "TOTAL_OFFERS_SENT, "
         + "  TOTAL_OFFERS_CLICKED, "
         + "TOTAL_OFFERS_CONVERTED, "   //for offers and links table
         + "TOTAL_CLICK_VALUE, "
         + "  TOTAL_CONVERSION_VALUE, "
         + "TOTAL_MSGS_READ, "         //for % UNSUBSCRIBES
         + "    TOTAL_UNSUBSCRIBES, "
         + "TOTAL_BOUNCES, "
         + "TOTAL_UNDELIVERED, "
         + "TOTAL_SMS_SENT, " 
         + "  TOTAL_SMS_BOUNCED, "
         + "TOTAL_SMS_UNDELIVERED, "
         + "TOTAL_SMS_UNSUBSCRIBES";
      
      // Converted counts and values are also split into direct and referral parts. For example, 40
      // offers converted plus 10 referred gives TOTAL_MESSAGES_CONVERTED = 50.
      String sqlSumMeasurement = " sum(TOTAL_MSGS_SENT) " + "    TOTAL_MSGS_SENT, " + " sum(TOTAL_MSGS_CLICKED) " + "   TOTAL_MSGS_CLICKED, "          //for % of email clicked
         + "sum(TOTAL_LINKS_CLICKED) " + "  TOTAL_LINKS_CLICKED, "       //for % of Links Clicked
         + "sum(TOTAL_OFFERS_CONVERTED) " + "DIRECT_MESSAGES_CONVERTED, "   //for offers and links table
         + "sum(TOTAL_OFFERS_REFERRED) " + "REFERRAL_MESSAGES_CONVERTED, "
         + " sum(TOTAL_OFFERS_CONVERTED)+sum(TOTAL_OFFERS_REFERRED) " + "TOTAL_MESSAGES_CONVERTED, "   //for offers and links table
         + "sum(TOTAL_CLICK_VALUE) " + "  TOTAL_CLICK_VALUE, " 
         + " sum(TOTAL_CONVERSION_VALUE) " + "DIRECT_CONVERSION_VALUE, "
         + "sum(TOTAL_REFERRAL_VALUE) " + "REFERRAL_CONVERSION_VALUE, " 
         + "sum(TOTAL_CONVERSION_VALUE)+sum(TOTAL_REFERRAL_VALUE) " + "TOTAL_CONVERSION_VALUE, "
         + "sum(TOTAL_MSGS_READ) " + "    TOTAL_MSGS_READ, " + " sum(TOTAL_UNSUBSCRIBES) " + "   TOTAL_UNSUBSCRIBES, " + "sum(TOTAL_BOUNCES) " + "      TOTAL_BOUNCES, " + "sum(TOTAL_UNDELIVERED) " + "      TOTAL_UNDELIVERED, "
         + "sum(TOTAL_SMS_SENT) " + "    TOTAL_SMS_SENT, " + " sum(TOTAL_SMS_BOUNCED) " + "    TOTAL_SMS_BOUNCED, " + " sum(TOTAL_SMS_UNDELIVERED) " + "    TOTAL_SMS_UNDELIVERED, " + " sum(TOTAL_SMS_UNSUBSCRIBES) " + "    TOTAL_SMS_UNSUBSCRIBES";
      
      // SELECT
      sqlSelect = "select MSG_DEMO_SEG_AGG.ATTRIBUTE_VALUE as NAME,ATTRIBUTE_MASTER.NAME as DEMONAME, " + sqlSumMeasurement;   
      
      // FROM
      sqlFrom = " from MSG_DEMO_SEG_AGG,ATTRIBUTE_MASTER";
      
      // WHERE
      String whereCamp = " where MSG_DEMO_SEG_AGG.ATTRIBUTE_ID=ATTRIBUTE_MASTER.ATTRIBUTE_ID and "
         + " MSG_DEMO_SEG_AGG.INSTANCE_ID = INSTANCE_QUEUE.INSTANCE_ID and "
         + "INSTANCE_QUEUE.INTERACTION_ID = INTERACTION_MASTER.INTERACTION_ID and "
         + "INTERACTION_MASTER.CAMPAIGN_ID = ?";    //for campaign demo report
      
      // Placeholder order: campaign scope binds the campaign ID, message scope binds the message
      // ID, and segment scope binds the campaign ID then the segment ID. The user ID follows if
      // departments are restricted, then the attribute ID if one is selected, then one or two
      // dates.
      switch (type)
      {
      // for campaign and subclasses
      case CAMPAIGN:
         // whereCamp joins through INSTANCE_QUEUE and INTERACTION_MASTER, so the FROM list is
         // replaced with one that includes those tables.
         sqlWhere = whereCamp + " and CAMPAIGN_MASTER.CAMPAIGN_ID = INTERACTION_MASTER.CAMPAIGN_ID ";
         //Now we have to check to see if we have access to all departments
         sqlFrom = " from MSG_DEMO_SEG_AGG,ATTRIBUTE_MASTER,INSTANCE_QUEUE, INTERACTION_MASTER, CAMPAIGN_MASTER ";
         if (!m_accessToAllDepartments)
         {
            // Restricts results to campaigns in a department linked to the user, and adds one
            // placeholder bound to userId.
            sqlFrom += "," + " DEPARTMENT_DETAIL ";
            sqlWhere += " and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID and " + " DEPARTMENT_DETAIL.USER_ID = ?";
         }
         break;
      // for message demo
      case MESSAGE:
         // Message scope joins MESSAGE_MASTER directly instead of the instance and interaction
         // tables. CAMPAIGN_MASTER is still reached through MESSAGE_MASTER for the company and
         // department conditions.
         sqlFrom = sqlFrom + ", MESSAGE_MASTER, CAMPAIGN_MASTER ";
         sqlWhere = " where MSG_DEMO_SEG_AGG.ATTRIBUTE_ID=ATTRIBUTE_MASTER.ATTRIBUTE_ID and "
            + "MSG_DEMO_SEG_AGG.MESSAGE_ID = ? " + "and MSG_DEMO_SEG_AGG.MESSAGE_ID = "
            + "MESSAGE_MASTER.MESSAGE_ID "
            + " and CAMPAIGN_MASTER.CAMPAIGN_ID = MESSAGE_MASTER.CAMPAIGN_ID ";
         //Now we have to check to see if we have access to all departments
         if (!m_accessToAllDepartments)
         {
            sqlFrom += "," + " DEPARTMENT_DETAIL ";
            sqlWhere += " and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID and " + " DEPARTMENT_DETAIL.USER_ID = ?";
         }
         break;
         // For segment demo
      case SEGMENT:
         // The segment placeholder comes right after the campaign placeholder from whereCamp, so
         // the two bind at positions 1 and 2.
         sqlWhere = whereCamp + " and MSG_DEMO_SEG_AGG.SEGMENT_ID = ?"
            + " and CAMPAIGN_MASTER.CAMPAIGN_ID = INTERACTION_MASTER.CAMPAIGN_ID ";
         sqlFrom = " from MSG_DEMO_SEG_AGG,ATTRIBUTE_MASTER, INSTANCE_QUEUE, INTERACTION_MASTER, CAMPAIGN_MASTER ";
         if (!m_accessToAllDepartments)
         {
            sqlFrom += "," + " DEPARTMENT_DETAIL ";
            sqlWhere += " and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID and " + " DEPARTMENT_DETAIL.USER_ID = ?";
         }
         break;
      }

      // GROUP BY
      
      if(allDemo)
      {
         sqlLast = " group by ATTRIBUTE_MASTER.NAME,MSG_DEMO_SEG_AGG.ATTRIBUTE_VALUE ";
      }
      else
      {
    	  // Both branches group the same way; a specific demographic only adds this attribute ID
    	  // placeholder.
    	  sqlWhere += " and MSG_DEMO_SEG_AGG.ATTRIBUTE_ID = ?";
    	  sqlLast = " group by ATTRIBUTE_MASTER.NAME,MSG_DEMO_SEG_AGG.ATTRIBUTE_VALUE ";
      }
      
      // timeType 0 adds no date condition. 1 matches a single STAT_DAY, and 2 to 4 use the
      // half-open range from-inclusive to-exclusive.
      switch (timeType) {
      case 1:
        sqlWhere += " and MSG_DEMO_SEG_AGG.STAT_DAY = ? ";
        break;
      case 2:
      case 3:
      case 4:
        sqlWhere += " and MSG_DEMO_SEG_AGG.STAT_DAY >= ? and "
        + "MSG_DEMO_SEG_AGG.STAT_DAY < ? ";
        break;
      }

      // The company ID is concatenated into the text rather than bound, so it uses no placeholder
      // position.
      sqlWhere  += " and CAMPAIGN_MASTER.COMPANY_ID = " + getCompanyId();
        
      Debug.RP.println("Executing Sql Statement : \n\t" + sqlSelect   + sqlFrom + sqlWhere
                                    + sqlLast
      );
      return sqlSelect + sqlFrom + sqlWhere + sqlLast;
    }

    protected void setParameters(PreparedStatement pstmt)
      throws SQLException
    {
     // Holds the next free placeholder index. Segment scope with restricted departments, a chosen
     // demographic and a range binds campId=1, segId=2, userId=3, demoSelect=4, fromDate=5 and
     // toDate=6.
     int demoParamNumber = 2;
      switch (type) {
      case CAMPAIGN:
        pstmt.setLong(1, campId);
        if (!m_accessToAllDepartments) {
          pstmt.setLong(2, userId);
          demoParamNumber = 3;
         }
        break;
      case MESSAGE:
        pstmt.setLong(1, mesgId);
        if (!m_accessToAllDepartments) {
          pstmt.setLong(2, userId);
          demoParamNumber = 3;
         }
        break;
      case SEGMENT:
         pstmt.setLong(1, campId);
        pstmt.setLong(2, segId);
        if (!m_accessToAllDepartments) {
          pstmt.setLong(3, userId);
          demoParamNumber = 4;
        }
        else
        {
        	// Segment scope always uses two placeholders before the optional ones, so the next
        	// free index is 3.
        	demoParamNumber = 3;
        }
        break;
      }
      //if we are not showing all of the demographics
      if (!allDemo)
      {
    	  pstmt.setInt(demoParamNumber, demoSelect);
    	  demoParamNumber++;
      }

     switch (timeType) {
      case 1:
        // setTimeParam set toDate equal to fromDate for this case, so the single day matched is
        // the start of the period.
        pstmt.setTimestamp(demoParamNumber, toDate);
        break;

      case 2:
      case 3:
      case 4:
        pstmt.setTimestamp(demoParamNumber, fromDate);
        pstmt.setTimestamp(demoParamNumber+1, toDate);
        break;

      }
    }

    public void addObject(ResultSet i_rs)
      throws SQLException
    {
      // Each result row becomes a ConversationDataObject, built in the same order as the result
      // set.
      ConversationDataObject obj =
        new ConversationDataObject(i_rs);
      list.addElement(obj);
    }
    
    /**
     * Returns the derived timeType code, not the time scale that was passed in.
     */
    public int getTimeParam(){
      return timeType;
    }
    
    /**
     * The time scale maps to a filter kind. Scales 1 and 2 give a single day, 7 and 11 give 3, 8
     * and 12 give 4, and any other scale gives 2. For example, scale 5 gives type 2, a range from
     * reportDate.from() up to but excluding reportDate.to(). Types 2, 3 and 4 produce the same SQL
     * and bindings and differ only in what getTimeParam returns.
     */
    public void setTimeParam(int i_timeScale, Date customStartDate, Date customEndDate){
      ReportDate reportDate = new ReportDate(i_timeScale, customStartDate, customEndDate);
      fromDate = new Timestamp(reportDate.from().getTime());
      toDate = new Timestamp(reportDate.to().getTime());
      switch (i_timeScale) {
        case 1:
        case 2:
          timeType = 1;
          // The single-day case compares STAT_DAY for equality with the period's start.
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
      }
    }
    
 }

/* ------------------------------------------ End of MsgDemoSegDataList ----------------- */
