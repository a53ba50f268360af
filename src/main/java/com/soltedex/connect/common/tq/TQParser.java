package com.soltedex.connect.common.tq;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.ErrorTypes;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.BadTQException;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.EventNotExistTQException;
import com.soltedex.connect.common.db.SegmentModelRow;
import com.soltedex.connect.common.db.SegmentRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.tq.FullCountThreshold;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 *  Builds up a selection statement using the segment definitions
 * of a segment model.
 */

public class TQParser extends CRMObject
{

// Transaction manager used to run the parse check; released by close().
private TransactionManager tm = null;

private long	   		conversationID 		= 0;
private long	   		campaignID 			= 0;
private long            originalSegmentID   = 0;
private long	   		segmentModelID 		= 0;
private int     		countUpperBound 	= 0;

private boolean 		isRandom 			= false;
private boolean 			parseOnly 			= false;
//zero would be a valid msgSendingMode
private int				msgSendingMode		= -1;
private boolean doCount=true;
	
	public TQParser( 
	long conversationID, 
	long campaignID, 
	int  msgSendingMode 
	)
	{
		this.conversationID = conversationID;
		this.campaignID 	= campaignID;
		
		// With no positive campaign ID, segmentModelID stays 0 and isRandom stays false.
		if (campaignID > 0)
		{
			CampaignRow c= (CampaignRow)CampaignTable.getInstance().getRow(campaignID);
			SegmentModelRow sm = c.getSegmentModel();
			if (sm!= null)
			{
				this.segmentModelID=sm.getID();
				// segment model types 2 and 3 are the random ones
				if (sm.getType()==SegmentModelRow.RANDOM_EQUAL ||
				sm.getType()==SegmentModelRow.RANDOM_CUSTOM) 
				this.isRandom=true;
			}
		}
		tm = Database.getDB().getTransactionManager();
		this.msgSendingMode=msgSendingMode;
	}
	
	public TQParser( 
	long conversationID, 
	long campaignID
	)
	{
		this(conversationID,campaignID,-1);
	}

public TQParser(CampaignRow campaignRow)
{
	this( 
	 campaignRow.getConversationID(),
	 campaignRow.getID()
	);
}

public void finalize()
{
	// This expects close() to have run already, but it still closes as a fallback.
	Debug.assertResourceNull(tm);
	close();
}


public void close()
{
	if (this.tm!=null)
	{
		this.tm.close();
		this.tm=null;
	}
}

public boolean useRandomSegments()
{
	return isRandom;
}

public long getConversationID()
{
	return conversationID;
}

public long getCampaignID()
{
	return campaignID;
}

public long getSegmentModelID()
{
	return segmentModelID;
}

public int getCountUpperBound() { return countUpperBound; }
	
public void setDoCount(boolean on){this.doCount=on;}

/**
 * Derives the RANDOM_ID bound used to estimate counts from the full count
 * threshold and the number of conversations.
 */
public void setCountUpperBound(int conversationCount)
{
   // a conversation count below 1 leaves the bound unchanged, so we don't
   // divide by zero
   if (conversationCount < 1)
   {
	  return;
   }
   // count threshold is how many counted records with a full count is acceptible
   long longCountUpperBound = 
	  Math.round(FullCountThreshold.getInstance().getValueNoCache() * 1000.0 / conversationCount);
	  
   // check for overflow 
   if (longCountUpperBound > Integer.MAX_VALUE)
   {
	  // overflow
	  countUpperBound = Integer.MAX_VALUE;
   } else
   {
	  // For example, a threshold of 50 and 100 conversations gives 50 * 1000 / 100 = 500. The
	  // result is then clamped to the range 10 to 1000.
	  countUpperBound = (int)longCountUpperBound;
   }
        
   // keep it reasonable
   if (countUpperBound > 1000) 
   {
	  countUpperBound = 1000;
   } else if (countUpperBound < 10)
   {
	  countUpperBound = 10; // at least 1 out of 100
   }
}

/**
* Returns true if the count is estimated from a sample restricted by RANDOM_ID.
*/
   
public boolean estimateCount()
{
   // A bound of exactly 1000 means a full count with no RANDOM_ID filter. A bound of 0 means
   // setCountUpperBound never ran.
   return ((countUpperBound > 0) && (countUpperBound < 1000));
}

/**
 *  This is a very specialized method for a specialized case used to 
 * run the SQL so exceptions can be caught.
 * For random segment models a segment query is not run.
 * 
 * Returns true if the query runs.
 * Returns false if a 3003 query parse error or another exception occurs.
 */

public boolean parseableSQL()
{
	return parseableSQL(0);
}

public boolean parseableSQL(long segmentID)
{
	
	String sql = null;
	long   tqCount = 0;
	Statement   st = null;
	ResultSet   rs = null;

	try
	{
		//if they  are using random we exit since all segments will be SQL parsed
		if (segmentID>0 && this.isRandom)  return true; 
		// This flag makes buildSQL add "1 = 0", so the database parses the statement but returns
		// no rows. It stays set for later getSQL calls on this parser.
		parseOnly = true;
		sql = getSQL(campaignID, segmentID, 0);
		st = tm.createStatement();
		rs = st.executeQuery(sql);
		if (rs.next())
		{
			tqCount = rs.getLong(1);
		}
		Debug.TQV.println("Parsed OK:\n " + sql);
	}
	catch (SQLException ex)
	{
		if (Database.getErrorType(ex) == ErrorTypes.DB_INVALID_SQL)
		{
			Errors.println(""+ex+": could not parse query:\n" +sql);
			return false;
		}
		else
		{
			Errors.println(""+ex+": SQLException during query parse:\n " + sql);
			return false;
		}
	}
	catch (EventNotExistTQException ex) 
	{
			// A query that names a missing event still counts as parseable.
			return true;
	}
	catch (BadTQException ex) 
	{
			Errors.println(""+ex+": BadTQException during query parse:\n " + sql);
			return false; 
	}
	catch (Exception ex)
	{
		Errors.println(""+ex+": Exception during query parse:\n " + sql);
		return false; 
	}
	finally
	{
		// These run on every return path, including the early return for random models.
		Database.close(rs);
		tm.releaseStatement(st);
	}
	
	return true;
	
	}
	public String getSQL(long campaignID,long segmentID,long filterID)

	throws BadTQException,SQLException
	{

		// Segment ID 2 is resolved to the Left-Overs segment of the
		// campaign's segment model.
		if (segmentID==SegmentRow.ALL_SEGMENTS_EXCLUDE_LEFTOVER)
		{
			CampaignRow c= (CampaignRow)CampaignTable.getInstance().getRow(campaignID);
			SegmentModelRow sm =c.getSegmentModel();
			VArray segments =sm.getSegments();
			int i=0;
			SegmentRow LeftOverSegment=null;
			for (i=0;i<segments.size();i++)
			{
				SegmentRow SR= (SegmentRow) segments.elementAt(i);
				if (SR.getName().equals("Left-Overs") ) LeftOverSegment=SR;  
			}
			// buildSQL reads this to drop the Left-Overs audience's own SQL and union only the
			// other segments. If several segments are named Left-Overs, the last one wins.
			this.originalSegmentID=segmentID;
			segmentID=LeftOverSegment.getID();
		}


		VArray   vSQL = new VArray(100);
		TQAudience   tqa = null;
		TQMutualExclusionAnalyzer tqmea = null;
		
		if (segmentID != 0)
		{
			VArray srv = TQSegmentModel.getLowerOrderSegments(segmentID);
			int originalOrder = ((SegmentRow)srv.lastElement()).getOrder();
			// The loop walks backwards, so the segment whose order equals originalOrder is handled
			// first. That creates tqmea before setCompareElement needs it.
			for (int i = srv.size(); --i >= 0; )
			{
				SegmentRow sr = (SegmentRow)srv.elementAt(i);
				if (sr.getOrder() == SegmentRow.LEFT_OVER)
				{
					tqa = new TQAudience(this,msgSendingMode);
				}
				else
				{ 
					tqa = new TQAudience(this, sr.getID(),msgSendingMode);
				}

				// When the requested segment is the left-over one, every lower-order audience is
				// kept without any exclusion analysis.
				if (originalOrder == SegmentRow.LEFT_OVER)
				{
				  vSQL.addElement(tqa);
				  continue;
				}
				//  Check if the Audience object is WHERE clause mutually exclusive
				//  to the requested segment, and do not make it part of the query
				else if (sr.getOrder() == originalOrder)
				{
					tqmea = new TQMutualExclusionAnalyzer(tqa.getTQComponents());
				}
				else 
				{
					tqmea.setCompareElement(tqa.getTQComponents());
				}
				
				if ( !tqmea.isMutuallyExclusive() )
				{
					vSQL.addElement(tqa);
				}
			}
		}
		else
		{			
			// -1 means no sending mode was given, because 0 is a valid mode.
			if (this.msgSendingMode!=-1)
			{
				tqa = new TQAudience(this,this.msgSendingMode);
			}
			else
			{ 
				tqa = new TQAudience(this);
			}
			vSQL.addElement(tqa);
		}
		return this.buildSQL(vSQL);
	}

private String buildSQL(VArray vSQL)
{
	StringBuffer sb = new StringBuffer(4000);
	TQAudience  tqa = null;
	boolean 	   subUnioned = false;
	boolean          needToClose=false;

	if (doCount) sb.append(TQSelectLists.getSelect());
	for (int s = 0; s < vSQL.size(); s++)
	{
		tqa = (TQAudience)vSQL.elementAt(s);
		
		String sql =" ";
		if (s==0 && !doCount)
		{
			sb.append(TQSelectLists.getSelect(tqa.getTQComponents().getSelectTable()));	
		}
		// In the exclude-left-over case, element 0 contributes only the select list, and sql stays
		// blank.
		if (s!=0 || this.originalSegmentID!=SegmentRow.ALL_SEGMENTS_EXCLUDE_LEFTOVER)
		{
			 sql = TQSelectLists.getSelect(tqa.getTQComponents().getSelectTable())+tqa.getSQL();
		}
		subUnioned = tqa.isSubqueryUnioned();

		switch (s)
		{
			case 0:
				// Several audiences, or a unioned subquery, need the CUST_SUBSCRIPTION wrapper.
				// Element 0 then becomes the set that later elements are subtracted from.
				if (vSQL.size() > 1 || subUnioned)
				{
					sb.append("from CUST_SUBSCRIPTION \n");
					sb.append(" where CONVERSATION_ID = " + this.conversationID + " \n");
					sb.append("   and STATUS_CODE = 5 \n");
					if (this.estimateCount()) sb.append(" and RANDOM_ID < " + this.getCountUpperBound() + " \n");
					if (this.parseOnly) sb.append(" and 1 = 0 \n");
					sb.append("   and CUSTOMER_ID in ( \n");
					if(Database.isMySql()) 
					{
						// MySQL needs a derived table here. It is aliased "wrp" at element 1, or
						// "dynt" when closing in the exclude-left-over case.
						sb.append("select * from (\n");
						
						if (this.originalSegmentID==SegmentRow.ALL_SEGMENTS_EXCLUDE_LEFTOVER) needToClose=true;
					}
					
				}
				else
				{
					sb.append(tqa.getSQL());
					// A single plain audience is emitted as is, with no wrapper.
					continue;
				}
			// Case 0 falls through here on purpose.
			default:				
				break;
		}
			
		if (s==1 && this.originalSegmentID!=SegmentRow.ALL_SEGMENTS_EXCLUDE_LEFTOVER)
		{
			if(Database.isMySql()) 
			{
				String aliasedFieldList=TQSelectLists.getSelectFieldListWithAlias(tqa.getTQComponents().
							 getSelectTable(),"wrp");
				// MySQL has no MINUS, so the set difference is written as a tuple "not in" over
				// the aliased fields.
				sb.append (") wrp where (\n"+aliasedFieldList+"\n) not in (");
			} 
			else 
			{
				sb.append (Database.MINUS+" ( \n");
				
			}
		}
		if (s==1 && this.originalSegmentID==SegmentRow.ALL_SEGMENTS_EXCLUDE_LEFTOVER)
		{
			if(Database.isMySql()) ; else sb.append (" ( \n");
		}

		// Elements after the first subtracted one are unioned together inside the MINUS or "not
		// in" group.
		if (s>1) sb.append("union \n");
		if (tqa.isSubqueryUnioned())
		{
			if (Database.isMySql())
			{
				sb.append( " " +sql  + " \n");

			} 
			else 
			{
				sb.append("( " +sql  + ") \n");
			}
		} 
		else 
		{
			sb.append(sql);
		}
	}

	if (vSQL.size()>1) 
	{
		// The first parenthesis closes the MINUS or "not in" group, or the MySQL derived table.
		// The second closes "CUSTOMER_ID in (".
		sb.append(") \n");
		if (needToClose) 
		{
			sb.append(" dynt ");
			needToClose=false;
		}
		sb.append(") \n");
	}
	else 
	if (subUnioned)
	{
		if (needToClose) 
		{
			sb.append(" dynt ");
			needToClose=false;
		}
		sb.append(") \n");
		if(!needToClose && Database.isMySql())
		{
			sb.append("dynt " +") \n");
		}
		
	} else if (parseOnly)
	{
		// Without the wrapper, the false predicate goes at the end of the audience SQL.
		sb.append(" and 1 = 0 \n");
		if (needToClose) 
		{
			sb.append(" dynt ");
			needToClose=false;
		}
	}

	Debug.TQV.println("build sql "+sb );
    return(sb.toString());
}
}
