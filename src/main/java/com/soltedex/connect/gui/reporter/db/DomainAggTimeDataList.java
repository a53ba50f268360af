/*
 * Builds a per-domain report of summed mail counters from DOMAIN_DAY_AGG, optionally narrowed to a
 * campaign, conversation, message or segment, to a date range, and to the departments the current
 * user may see. Each constructor sets the filter fields, the date range and the user, then calls
 * loadList. getSql assembles the statement from getBaseSql, and setParameters binds values through
 * setBaseParameters in exactly the order getBaseSql emits placeholders, so the two must change
 * together. Each result row becomes a ConversationDataObject in addObject.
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

public class DomainAggTimeDataList extends DataList
{
	private long domainId , campId , convId , msgId, segId;
	/**
	 * Domain id standing for all domains flagged DISPLAY_IND 'N', reported together as one
	 * 'Others' entry.
	 */
	private static final long Others = -1;	
	private long userId;	
	private boolean accessToAllDepartments;
	
	private Timestamp fromDate;
	private Timestamp toDate;
	
	private int type;
	private int timeType;
	
	/**
	 * Report kinds held in type; they decide which joins, filters and bind values getBaseSql and
	 * setBaseParameters use.
	 */
	public static final int DOMAIN	= 0;
	public static final int DOMAIN_SUMMARY	= 1;
	public static final int CAMPAIGN_DOMAIN	= 2;  	
	public static final int CONV_DOMAIN= 3;
	public static final int MSG_DOMAIN	= 4;
	public static final int SEG_DOMAIN	= 5;
	
	
	public static final int SUMMARY_DOMAIN	= 1;
	public static final int SUMMARY_CAMPAIGN	= 2;  	
	public static final int SUMMARY_CONV= 3;
	public static final int SUMMARY_MSG	= 4;
	public static final int SUMMARY_SEG	= 5;

	/**
	 * Sums of the eight counters, each aliased to its source column name so every query variant
	 * exposes the same field names; getBaseSql appends this after its leading columns.
	 */
	static String sqlSum = " sum(TOTAL_MSGS_SENT) TOTAL_MSGS_SENT, sum(TOTAL_MSGS_CLICKED)  TOTAL_MSGS_CLICKED, sum(TOTAL_LINKS_SENT)  TOTAL_LINKS_SENT, sum(TOTAL_LINKS_CLICKED)  TOTAL_LINKS_CLICKED, sum(TOTAL_MSGS_READ)  TOTAL_MSGS_READ, sum(TOTAL_BOUNCES)  TOTAL_BOUNCES, sum(TOTAL_UNSUBSCRIBES) TOTAL_UNSUBSCRIBES,  sum(TOTAL_UNDELIVERED) TOTAL_UNDELIVERED ";

	// no campaign or conversation
	public DomainAggTimeDataList( int i_type, long id,  int i_timeScale, Date customStartDate, Date customEndDate )
	{
		domainId = 0;
		campId = 0;
		convId = 0;
		msgId = 0;
		segId = 0;		
		fromDate = null;
		toDate = null;	
		timeType = 0;
		type = i_type;
		
		// Only CAMPAIGN_DOMAIN and CONV_DOMAIN read id; for DOMAIN or any other type it is ignored
		// and all domains are reported.
		if ( type == CAMPAIGN_DOMAIN )
		{
			campId = id;
		}
		else if ( type == CONV_DOMAIN )
		{
			convId = id;
		}

		setTimeParam( i_timeScale, customStartDate, customEndDate );
		
		// by default.. get competent user.
		setUser( CRMRuntime.getInstance().getUser() );
		
		// loadList comes last because the query text and bind values are derived from the fields
		// set above.
		loadList();
	}
		
	// Campaign
	public DomainAggTimeDataList( int i_type, long cId, long id, int i_timeScale, Date customStartDate, Date customEndDate )
	{
		domainId = 0;
		campId = 0;
		convId = 0;
		msgId = 0;
		segId = 0;
		// type is fixed to CAMPAIGN_DOMAIN whatever i_type is; i_type only decides whether id is a
		// message id or a segment id, and any other value leaves both 0 so the whole campaign is
		// reported.
		type = CAMPAIGN_DOMAIN;
		fromDate = null;
		toDate = null;	
		timeType = 0;
		
		campId = cId;	
		if ( i_type == MSG_DOMAIN )
		{
			msgId = id;
		}
		else if ( i_type == SEG_DOMAIN )
		{
			segId = id;
		}		
		
		setTimeParam( i_timeScale, customStartDate, customEndDate );

		// by default.. get competent user.
		setUser( CRMRuntime.getInstance().getUser() );
		
		loadList();
	}
	
	// Domain Summary
	public DomainAggTimeDataList( int i_type, int i_subType, long id, long subId,  int i_timeScale, Date customStartDate, Date customEndDate )
	{
		domainId = 0;
		campId = 0;
		convId = 0;
		msgId = 0;
		segId = 0;
		// A summary of one domain, or of the 'Others' group when id is -1; subId narrows it to a
		// campaign or a conversation by i_subType, and any other subtype adds no narrowing. i_type
		// is not read.
		type = DOMAIN_SUMMARY;
		fromDate = null;
		toDate = null;	
		timeType = 0;

		domainId = id;
		switch ( i_subType )
		{
			case  CAMPAIGN_DOMAIN:
				campId = subId;
				break;
			case CONV_DOMAIN:
				convId = subId;
				break;
			default:
				break;
		}
	
		setTimeParam( i_timeScale, customStartDate, customEndDate );
		
		// by default.. get competent user.
		setUser( CRMRuntime.getInstance().getUser() );	
		
		loadList();
	}
	
	// Domain + Campaign Summary
	public DomainAggTimeDataList( int i_type, int i_subType, long id, long cId, long subId,  int i_timeScale, Date customStartDate, Date customEndDate )
	{
		domainId = 0;
		campId = 0;
		convId = 0;
		msgId = 0;
		segId = 0;
		// Summary of one domain within campaign cId, further narrowed to a message or a segment
		// when i_subType is MSG_DOMAIN or SEG_DOMAIN.
		type = DOMAIN_SUMMARY;
		fromDate = null;
		toDate = null;	
		timeType = 0;
		domainId = id;
		campId = cId;
		switch ( i_subType )
		{
			case  MSG_DOMAIN:
				msgId = subId;
				break;
			case SEG_DOMAIN :
				segId = subId;
				break;
			default:
				break;
		}
		
		setTimeParam( i_timeScale, customStartDate, customEndDate );
		
		// by default.. get competent user.
		setUser( CRMRuntime.getInstance().getUser() );	
		
		loadList();
	}

	private void setUser(UserRow user)
	{
		// userId reaches the query only when the user lacks access to all departments, as the bind
		// value for DEPARTMENT_DETAIL.USER_ID.
		setUserID(user.getID());
		setAccessToAllDepartments(user.hasAccessToAllDepartments());
	}

	public void setUserID(long userId)
	{
		this.userId = userId;
	}

	public void setAccessToAllDepartments(boolean accessible)
	{
		accessToAllDepartments=accessible;
	}	
		
	public int getTimeParam()
	{
		return timeType;
	}
	
	private void setTimeParam( int i_timeScale, Date customStartDate, Date customEndDate )
	{
		timeType = i_timeScale;
		
		// A scale of 0 means no date filter: fromDate and toDate stay null and neither getBaseSql
		// nor setBaseParameters adds the STAT_DAY range.
		if ( i_timeScale != 0 )
		{
			ReportDate date = new ReportDate ( i_timeScale, customStartDate, customEndDate );
			
			fromDate = new Timestamp( date.from().getTime() );	
			toDate = new Timestamp( date.to().getTime() );	
		}
		
	}
	
	protected String getSql() 
	{
		String sql = getBaseSql("Y");
		String sqlSum = "";
		
		// For the listing kinds, displayed domains (DISPLAY_IND 'Y', one row each) are unioned
		// with a second query that folds every hidden domain into a single row with DOMAIN_ID -1
		// and NAME 'Others'; a summary is one query.
		switch ( type )
		{
			case CAMPAIGN_DOMAIN:
			case CONV_DOMAIN:
			case DOMAIN:
				sql += "\n union \n";
				
				sqlSum =  getBaseSql("N");
				sql += sqlSum;		
				break;				
			case DOMAIN_SUMMARY:
			default:
				break;
		}		
		
		// In the listing queries column 2 is NAME, so rows are sorted by domain name.
		sql += " order by 2";  // for domain name
		Debug.RP.println("Executing Sql Statement : \n\t" + sql );
		return sql;	
	}
	
	private String getBaseSql(String display_ind) 
	{
		String sqlSelect = "";
		String sqlFrom = "";
		String sqlWhere = "";
		String sqlLast = "";
		String idField = null;	

		// 'Y' selects real domain ids and names; 'N' substitutes the constants -1 and 'Others' so
		// the hidden domains aggregate into one row.
		sqlSelect = "select " + (display_ind.equals("Y") ? "DOMAIN_DAY_AGG.DOMAIN_ID, DOMAIN_MASTER.NAME" : "-1 as DOMAIN_ID, 'Others'") +
	  				" as NAME,";		
	  					  												
		sqlFrom = " from DOMAIN_DAY_AGG, DOMAIN_MASTER";
		sqlLast = " group by "+(display_ind.equals("Y") ? "DOMAIN_DAY_AGG.DOMAIN_ID, DOMAIN_MASTER.NAME" : Database.isMsSql() || Database.isMySql() ? "COALESCE('Others',DOMAIN_MASTER.NAME)":"'Others'");
        idField    = "DOMAIN_DAY_AGG.DOMAIN_ID = DOMAIN_MASTER.DOMAIN_ID and "+
                     "DOMAIN_MASTER.DISPLAY_IND = '"+display_ind+"' ";
		
		switch ( type )
		{
			case CAMPAIGN_DOMAIN:
				idField += " and CAMPAIGN_MASTER.CAMPAIGN_ID = ?";	
				
				if ( msgId != 0 )
				{
					idField += " and DOMAIN_DAY_AGG.MESSAGE_ID = ?";	
				}
				else if ( segId != 0 )
				{
					idField += " and DOMAIN_DAY_AGG.SEGMENT_ID = ?";	
				}				
				
				break;				

			case CONV_DOMAIN:
				idField += " and CAMPAIGN_MASTER.CONVERSATION_ID = ?" +
					" and CAMPAIGN_MASTER.CONVERSATION_ID = CONVERSATION_MASTER.CONVERSATION_ID" ;			
	
				sqlFrom += ", CONVERSATION_MASTER";
								
				break;
								
			case DOMAIN:
				// do nothing -- all domains
				break;
				
			// summary report
			case DOMAIN_SUMMARY:
				// The summary select keeps only the sums; its domain filter takes a bind value
				// unless domainId is Others, where a subquery picks every hidden domain and
				// nothing is bound.
				sqlSelect = "select ";
				idField = "DOMAIN_DAY_AGG.DOMAIN_ID = DOMAIN_MASTER.DOMAIN_ID and ";				
				if (domainId == Others)
					idField +=  "DOMAIN_DAY_AGG.DOMAIN_ID in (select DOMAIN_ID from DOMAIN_MASTER where DISPLAY_IND='N')";
				else
					idField += "DOMAIN_DAY_AGG.DOMAIN_ID = ?";
					
				if ( campId != 0 )
				{
					idField += " and DOMAIN_DAY_AGG.CAMPAIGN_ID = ?";	
				}
				else if ( convId != 0 )
				{
					sqlFrom += ", CONVERSATION_MASTER";
					idField += " and CAMPAIGN_MASTER.CONVERSATION_ID = ?" +
								" and CAMPAIGN_MASTER.CONVERSATION_ID = CONVERSATION_MASTER.CONVERSATION_ID" ;			
				}
				
				if ( msgId != 0 )
				{
					idField += " and DOMAIN_DAY_AGG.MESSAGE_ID = ?";	
				}
				else if ( segId != 0 )
				{
					idField += " and DOMAIN_DAY_AGG.SEGMENT_ID = ?";	
				}				
				
				sqlLast = " group by "+(domainId != Others ? "DOMAIN_DAY_AGG.DOMAIN_ID, DOMAIN_MASTER.NAME" : Database.isMsSql() || Database.isMySql() ? Database.getSQLFunction().getNVL("'Others'","DOMAIN_MASTER.NAME") :"'Others'"		);			
				
				break;							
			default:
				break;
		}
		
		if ( timeType != 0 )
		{
			// Half-open range: a STAT_DAY equal to toDate is excluded.
			idField += " and DOMAIN_DAY_AGG.STAT_DAY >= ? and DOMAIN_DAY_AGG.STAT_DAY < ?";
		}
		
		// Filters on CAMPAIGN_MASTER need that table joined to DOMAIN_DAY_AGG: with all-department
		// access it is joined only when a campaign or conversation is involved, otherwise it is
		// always joined along with DEPARTMENT_DETAIL to keep campaigns of the user's departments.
		if ( accessToAllDepartments )
		{
			if ( type == CAMPAIGN_DOMAIN || type == CONV_DOMAIN  || campId != 0 || convId != 0 )
			{
				idField += " and CAMPAIGN_MASTER.CAMPAIGN_ID = DOMAIN_DAY_AGG.CAMPAIGN_ID ";
				sqlFrom += ", CAMPAIGN_MASTER ";
			}
			sqlWhere = " where " + idField;				
		}
		else
		{
			// lookup in Department_details
			sqlFrom += ", CAMPAIGN_MASTER, DEPARTMENT_DETAIL " ;
			sqlWhere = " where " + idField + 
				" and " + " CAMPAIGN_MASTER.CAMPAIGN_ID = DOMAIN_DAY_AGG.CAMPAIGN_ID " +
						" and DEPARTMENT_DETAIL.DEPARTMENT_ID = CAMPAIGN_MASTER.DEPARTMENT_ID and " +
				" DEPARTMENT_DETAIL.USER_ID = ? ";	
		}
		
		// This is the static sqlSum field, since this method declares no local of that name.
		sqlSelect += sqlSum;

		// filter by company
		sqlWhere += " and DOMAIN_MASTER.COMPANY_ID = "+getCompanyId();
		
		Debug.RP.println("Executing Sql Statement : \n\t" + sqlSelect + sqlFrom + sqlWhere + sqlLast );
		return sqlSelect + sqlFrom + sqlWhere + sqlLast;		
	}

	protected void setParameters(PreparedStatement pstmt) throws SQLException
	{
		// Example for CAMPAIGN_DOMAIN with a message id, a time scale and no all-department
		// access: the first half binds 1 campaign, 2 message, 3 fromDate, 4 toDate, 5 userId; the
		// returned 5 makes the union half bind 6 to 10 in the same order.
		int param = setBaseParameters( pstmt, 0 );
		
		switch ( type )
		{
			case CAMPAIGN_DOMAIN:
			case CONV_DOMAIN:
			case DOMAIN:
				// The union half repeats the same placeholders, so the base values are bound again
				// starting after the first half's last index.
				param = setBaseParameters( pstmt, param );
				break;
				
			case DOMAIN_SUMMARY:
				// already set
				break;
			default:
				break;
		}
	}

	/**
	 * Binds this query's values after index parameter and returns the last index used; the order
	 * ids, date range, user mirrors the order in which getBaseSql appends placeholders.
	 */
	private int setBaseParameters(PreparedStatement pstmt, int parameter) throws SQLException
	{
		int param = parameter;
		
		switch ( type )
		{
			case CAMPAIGN_DOMAIN:
				param++;
				pstmt.setLong( param, campId );  
					
				if ( msgId != 0 )
				{
					param++;
					pstmt.setLong( param, msgId );
				}
				else if ( segId != 0 )
				{
					param++;
					pstmt.setLong( param, segId );
				}
			
				break;				

			case CONV_DOMAIN:
				param++;
				pstmt.setLong( param, convId );
				break;
				
			case DOMAIN_SUMMARY:
				// Nothing is bound for Others, matching the subquery getBaseSql uses in that case.
				if ( domainId != Others )
				{
					param++;
					pstmt.setLong( param, domainId );
				}
				
				if ( campId != 0 )
				{
					param++;
					pstmt.setLong( param, campId );  
				}
				else if ( convId != 0 )
				{
					param++;
					pstmt.setLong( param, convId );
				}
	
				if ( msgId != 0 )
				{
					param++;
					pstmt.setLong( param, msgId );
				}
				else if ( segId != 0 )
				{
					param++;
					pstmt.setLong( param, segId );
				}
			
				break;	
			case DOMAIN:
				// done
				break;
		}

		if ( timeType != 0 )
		{
			param++;
			pstmt.setTimestamp(param, fromDate);	
			param++;
			pstmt.setTimestamp(param, toDate);	
		}
		
		if ( !accessToAllDepartments )
		{
			param++;
			pstmt.setLong( param, userId );
		}	
		return param;
	}
	
	public void addObject( ResultSet i_rs ) throws SQLException
	{
		// Every row, whatever the report kind, is kept as a ConversationDataObject in the
		// inherited list.
		ConversationDataObject obj = new ConversationDataObject( i_rs );
		list.addElement(obj);
	} 
}
