/*
 * Data access for the INSTANCE_QUEUE table through a single shared instance. Creation helpers
 * build rows from an interaction. Most finders assemble a SQL where-clause, bind parameters on a
 * DataSelect and pass it to the inherited getRows, getRow or getCount. Scheduler-facing queries
 * pick rows by lifecycle stage: NEW rows ready to target, EXECUTABLE rows due for delivery, and
 * executed or customer-event rows ready to sync. Two methods use raw JDBC through a
 * TransactionManager: one maps instance IDs to conversation default URLs, the other updates
 * priorities in bulk.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.cm.InstanceSyncIntervalSeconds;
import com.soltedex.connect.common.sysparam.tracker.TrackerDefaultLink;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;

public class InstanceQueueTable extends MasterDataTable
{
    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way in.
     */
    private static InstanceQueueTable table = new InstanceQueueTable();

	public static InstanceQueueTable getInstance()
	{
		return table;
	}

	private InstanceQueueTable()
	{
		super("INSTANCE_QUEUE");
	}

    public InstanceQueueRow createRow(InteractionRow interaction)
    {
        // setInteraction fills IDs, dates, priority and curriculum number from the interaction.
        InstanceQueueRow newRow = (InstanceQueueRow) createRow();
        newRow.setInteraction(interaction);

        return newRow;
    }


    public InstanceQueueRow createRow(InteractionRow interaction, SegmentRow segment)
    {
        InstanceQueueRow newRow = (InstanceQueueRow)createRow();
        newRow.setInteraction(interaction);
        // Overrides the segment that setInteraction copied, including the 0 it sets for stage-now
        // interactions; segment must be non-null.
        newRow.setSegmentID(segment.getID());

        return newRow;
    }


	public VArray getExecutable()
	{
        // A row qualifies when it is EXECUTABLE and either due by now or flagged pending, whatever
        // its date. Its interaction must also pass the flag test and be in an active deployment.
        // The NVL turns a NULL FLAGS into 'N', so such interactions pass the not-like test.
        String where = "STATUS_CODE = " + InstanceQueueRow.EXECUTABLE +
                          " and (NEXT_DUE_DATE <= ?       or PENDING_IND = 'Y') ";
        where += " and exists (select 'x' from INTERACTION_MASTER where INTERACTION_ID = CM.INTERACTION_ID and " +
                                 Database.getSQLFunction().getNVL("FLAGS", "'N'") + " not like ";
        where += "'______Y%'"; // excludes interactions with the seventh flag set
        where += " and " + InteractionTable.getInstance().getActiveDeploymentFilterCondition();
        where += ")";

        DataSelect ds = new DataSelect(where);
		// Binds the only placeholder, the NEXT_DUE_DATE cutoff.
		ds.addParam(CRMTime.getCurrentDate());
        // Lowest priority code goes first, then earliest due.
        ds.setOrder("PRIORITY_CODE, NEXT_DUE_DATE");
        ds.setAlias("CM"); // to avoid the ambiguous column error in the sql statement

        return getRows(ds);
	}


	public VArray getPrepable(int maxRows)
	{
        // NEW rows whose effective date has arrived. The interaction filter is the same as in
        // getExecutable.
        String where = "STATUS_CODE = " + InstanceQueueRow.NEW + " and EFFECTIVE_DATE <= ?";
        where += " and exists (select 'x' from INTERACTION_MASTER where INTERACTION_ID = CM.INTERACTION_ID and " +
                                 Database.getSQLFunction().getNVL("FLAGS", "'N'") + " not like ";
        where += "'______Y%'"; // excludes interactions with the seventh flag set
        where += " and " + InteractionTable.getInstance().getActiveDeploymentFilterCondition();
        where += ")";

        DataSelect ds = new DataSelect(where);
        Date now = CRMTime.getCurrentDate();
        ds.addParam(now);
        ds.setOrder("NEXT_DUE_DATE");
        // Caps the batch at maxRows, taken earliest due first.
        ds.setMaxRows(maxRows);
        ds.setAlias("CM");

        return getRows(ds);
	}


	public VArray getByStatus(int status)
	{
        DataSelect ds = new DataSelect("STATUS_CODE = ?");
        ds.addParam(status);
        ds.setOrder("NEXT_DUE_DATE");

        return getRows(ds);
	}


	public VArray getRunning()
	{
		// Every status from scheduled through executed counts as running.
		String where = "STATUS_CODE in (" + InstanceQueueRow.EXECUTABLE + ", " +
		        InstanceQueueRow.EXECUTING + ", " +
		        InstanceQueueRow.EXECUTED + ")";

	return getRows(new DataSelect(where));
	}


	public VArray getSyncable()
	{

		// Selects EXECUTED rows last executed before the cutoff. It also selects executable or
		// executing customer-event rows whose synced attempt trails the current attempt: by more
		// than 2; by more than 1 when the last increment is older than the cutoff; or by any
		// amount for EXECUTABLE rows last executed before it. For example, current 5 and synced 2
		// trail by 3, so the row is selected.
		String where = "(STATUS_CODE = " + InstanceQueueRow.EXECUTED + " and LAST_EXECUTION_DATE < ?)" +
				"or (STATUS_CODE in (" + InstanceQueueRow.EXECUTABLE + "," + InstanceQueueRow.EXECUTING  + ")" +
				" and PRIORITY_CODE in (" + InstanceQueueRow.CUSTOMER_EVENT_PRIORITY + "," + InstanceQueueRow.CUSTOMER_EVENT_PRIORITY_HI + ") and (LAST_SYNCED_EXE_ATTEMPT < CURRENT_EXECUTION_ATTEMPT - 2 " +
				"or (LAST_INC_EXE_ATTEMPT_DATE < ? and LAST_SYNCED_EXE_ATTEMPT < CURRENT_EXECUTION_ATTEMPT - 1) " +
				"or (LAST_EXECUTION_DATE < ? and STATUS_CODE = " + InstanceQueueRow.EXECUTABLE + " and LAST_SYNCED_EXE_ATTEMPT < CURRENT_EXECUTION_ATTEMPT)))";

		Debug.DBMVV.println("InstanceQueueTable.getSyncable: where=" + where);

		DataSelect ds = new DataSelect(where);
		long msDiff = InstanceSyncIntervalSeconds.getInstance().getMillis();
		// The cutoff is now minus the configured sync interval; for example, 300000 ms puts it
		// five minutes back.
		Date syncDate = new Date(CRMTime.getCurrentMillis() - msDiff);
		// One value for each of the three placeholders, bound in clause order.
		ds.addParam(syncDate);
		ds.addParam(syncDate);
		ds.addParam(syncDate);

		return getRows(ds);
	}

    public VArray getRelatedInstances(long interactionID, long groupNumber)
    {
        // Only NEW rows match, so instances already targeted are left out.
        String where = "INTERACTION_ID = ? " +
                " and INSTANCE_GROUP_NUM = ? " +
                " and STATUS_CODE = " + InstanceQueueRow.NEW;

        DataSelect ds = new DataSelect(where);

        ds.addParam(interactionID);
        ds.addParam(groupNumber);

        return getRows(ds);
    }


    public InstanceQueueRow getRecyclableInstance(InteractionRow ir)
    {
        // Only customer-event rows whose expiration date has not passed match. A NULL
        // EXPIRATION_DATE fails the >= test and never matches.
        String where = "INTERACTION_ID = ? " +
                " and EXPIRATION_DATE >= ? " +
                " and PRIORITY_CODE in (" + InstanceQueueRow.CUSTOMER_EVENT_PRIORITY + "," + InstanceQueueRow.CUSTOMER_EVENT_PRIORITY_HI + ")";

        Debug.DBMVV.println("InstanceQueueTable.getRecyclableInstance: where=" + where);

        DataSelect ds = new DataSelect(where);

        ds.addParam(ir.getID());
        ds.addParam(CRMTime.getCurrentDate());
        // Newest effective date first, so getRow's result comes from the top of this order.
        ds.setOrder("EFFECTIVE_DATE desc");

        return(InstanceQueueRow)getRow(ds);
    }


    public VArray getAll(InteractionRow ir)
    {
        DataSelect ds = new DataSelect("INTERACTION_ID = ?");
        ds.addParam(ir.getID());

        return getRows(ds);
    }

    public VArray getAllByMessageID(MessageRow message)
    {
        DataSelect ds = new DataSelect("MESSAGE_ID = ?");
        ds.addParam(message.getID());

        return getRows(ds);
    }
    public VArray getAllByMessageID(long messageID)
    {
        DataSelect ds = new DataSelect("MESSAGE_ID = ?");
        ds.addParam(messageID);

        return getRows(ds);
    }

    public VArray getAll(MessageRow message, InteractionRow interaction)
    {
        DataSelect ds = new DataSelect("MESSAGE_ID = ? and INTERACTION_ID = ?");
        ds.addParam(message.getID());
        ds.addParam(interaction.getID());

        return getRows(ds);
    }

    public VArray getAllByInteractionAndSegment(InteractionRow interaction, SegmentRow segment)
    {
        DataSelect ds = new DataSelect("INTERACTION_ID = ? and SEGMENT_ID = ?");
        ds.addParam(interaction.getID());
        ds.addParam(segment.getID());

        return getRows(ds);
    }


    public VArray getRunBetweenDate(Date startDate, Date endDate)
    {
        // SQL between includes both ends.
        DataSelect ds = new DataSelect("LAST_EXECUTION_DATE between ? and ?");
        ds.addParam(startDate);
        ds.addParam(endDate);
        ds.setOrder("INTERACTION_ID");

        return getRows(ds);
    }

    public long getCountByInteractionAndSegment(InteractionRow interaction, SegmentRow segment)
    {
        DataSelect ds = new DataSelect("INTERACTION_ID = ? and SEGMENT_ID = ?");
        ds.addParam(interaction.getID());
        ds.addParam(segment.getID());

        return getCount(ds);
    }

    public long getCountByMessage(MessageRow message)
    {
        DataSelect ds = new DataSelect("MESSAGE_ID = ?");
        ds.addParam(message.getID());

        return getCount(ds);
    }

    public InstanceQueueRow getRowByInteractionAndSegmentAndStatus(InteractionRow interaction, SegmentRow segment, int status) {
        String where = "INTERACTION_ID = ? and SEGMENT_ID = ? and STATUS_CODE = ?";
        DataSelect ds = new DataSelect(where);
        ds.addParam(interaction.getID());
        ds.addParam(segment.getID());
        ds.addParam(status);

        return (InstanceQueueRow)getRow(ds);
    }

    public long getRunningInstanceCountByInteraction_forTH(InteractionRow ir)
    {
        // Counts this interaction's NEW, PREPPING, EXECUTING and EXECUTED rows. EXECUTABLE rows
        // count only when they are not customer-event priority or were executed within the last
        // ten minutes, so idle recurring event instances are ignored.
        String where = "INTERACTION_ID = ? " +
                " and (STATUS_CODE in (" + InstanceQueueRow.NEW + ", " + InstanceQueueRow.PREPPING + ", " + InstanceQueueRow.EXECUTING + ", " + InstanceQueueRow.EXECUTED + ")" + 
                                   "\t\tor (STATUS_CODE = " + InstanceQueueRow.EXECUTABLE + 
                                        "\t\t\tand (PRIORITY_CODE not in (" + InstanceQueueRow.CUSTOMER_EVENT_PRIORITY + "," + InstanceQueueRow.CUSTOMER_EVENT_PRIORITY_HI + ")" +
                                             "\t\t\t\t or LAST_EXECUTION_DATE > ?)))";

        Debug.DBMVV.println("InstanceQueueTable.getRunningInstanceCountByInteraction_forTH: where=" + where);
        DataSelect ds = new DataSelect(where);
        ds.addParam(ir.getID());
        // Cutoff for the recent-execution test: ten minutes before now.
        ds.addParam(CRMTime.addMinutesToDate(CRMTime.getCurrentDate(), -10));

        return getCount(ds);
    }

    public boolean areAllInstancesCompleted_forTH()
    {
        // Same test as the count above, applied to all interactions; the method returns true only
        // when nothing matches.
        String where = "STATUS_CODE in (" + InstanceQueueRow.NEW + ", " + InstanceQueueRow.PREPPING + ", " + InstanceQueueRow.EXECUTING + ", " + InstanceQueueRow.EXECUTED + ") " + 
                       "or (STATUS_CODE = " + InstanceQueueRow.EXECUTABLE + 
                                             "\t and (PRIORITY_CODE not in (" + InstanceQueueRow.CUSTOMER_EVENT_PRIORITY + "," + InstanceQueueRow.CUSTOMER_EVENT_PRIORITY_HI + ")" +
                                                     "\t\t  or LAST_EXECUTION_DATE > ?))";

        DataSelect ds = new DataSelect(where);
        ds.addParam(CRMTime.addMinutesToDate(CRMTime.getCurrentDate(), -10));

        return (getCount(ds) == 0);
    }
    

    public long getUnExpiredCount(InteractionRow mIR)
    {
        // Statuses below COMPLETED, NEW through EXECUTED, plus READY_FOR_EXPORT. The disabled and
        // terminated codes are excluded.
        String where = "INTERACTION_ID = ? " +
                " and (STATUS_CODE < " + InstanceQueueRow.COMPLETED + " or STATUS_CODE = " + InstanceQueueRow.READY_FOR_EXPORT + ")";

        DataSelect ds = new DataSelect(where);
        ds.addParam(mIR.getID());

        return getCount(ds);
    }


    /**
     * Gets all instances for the interaction which are eligible for purging.
     * For an expired campaign every instance of the interaction qualifies. Otherwise only
     * completed instances last executed (or inserted) before the cutoff qualify; for polling
     * interactions the cutoff is moved back by the polling interval.
     */
    public VArray getPurgeableRows(InteractionRow mIR, boolean expiredCampaign, long cutoffTime)
    {
        StringBuffer where = new StringBuffer(200);
        Date pollingDate = null;

        where.append("INTERACTION_ID = ? ");
        if (!expiredCampaign)
        {
            where.append(" and STATUS_CODE >= " + InstanceQueueRow.COMPLETED +
                         " and " + Database.getSQLFunction().getNVL("LAST_EXECUTION_DATE", "INSERT_DATETIME") + " <= ? ");
            if (mIR.isPolling())
            {
                // The polling interval is in minutes and is turned into milliseconds; a 15-minute
                // interval moves the cutoff back 900000 ms.
                pollingDate = new Date(cutoffTime - (mIR.getPollingInterval() * 60 * 1000));
            }
        }

        // only instances which still have an entry in the customer queue
        where.append(" and exists (select 'x' from CUSTOMER_QUEUE  where INSTANCE_ID = iq.INSTANCE_ID)");

        DataSelect ds = new DataSelect(where.toString());
        ds.setAlias("iq");

        ds.addParam(mIR.getID());

        if (!expiredCampaign)
        {
            // Binds only when the date clause was appended, which keeps placeholders and
            // parameters matched. The polling cutoff wins when one was computed.
            ds.addParam((pollingDate != null) ?pollingDate :(new Date(cutoffTime)));
        }

        // Oldest first, using the insert time when a row was never executed.
        ds.setOrder(Database.getSQLFunction().getNVL("LAST_EXECUTION_DATE", "INSERT_DATETIME"));

        return getRows(ds);
    }
    public VArray getPurgeableRows(InteractionRow mIR, boolean expiredCampaign)
    {
        // The cutoff defaults to now.
        return getPurgeableRows(mIR, expiredCampaign, CRMTime.getCurrentMillis());
    }


    public VArray getRowsByInteractionId_TE(long interaction_id)
    {
	String where = "INTERACTION_ID = ?";

        DataSelect ds = new DataSelect(where);

	ds.addParam(interaction_id);

        return getRows(ds);
    }

    public VArray getRowsBySegmentId_TE(long[] segmentID)
    {
	// Segment IDs are inlined rather than bound, and the array must be non-empty because element 0
	// is read first. For example, {4, 7} gives "SEGMENT_ID in ( 4,7 )".
	String where = "SEGMENT_ID in ( " + segmentID[0];
	for(int i=1;i<segmentID.length;i++)
		where+="," + segmentID[i];

	where+=" )";

        	DataSelect ds = new DataSelect(where);
        return getRows(ds);
    }


    public VArray getRowsBySegmentId_TE(long segmentID)
    {
	String where = "SEGMENT_ID = ?";

        DataSelect ds = new DataSelect(where);
	ds.addParam(segmentID);

        return getRows(ds);
    }

    /**
     * Maps each instance ID to its conversation's DEFAULT_URL by joining through interaction and
     * campaign. A non-null date limits the result to instances inserted after it, written into the
     * SQL as a database date literal.
     */
    public Hashtable getInstanceAndDefaultURL(java.util.Date date)
    {
        String formatedRecentDate = null;

        if(date!=null)
            formatedRecentDate = Database.getSQLFunction().toDateString(date);

        Hashtable idToUrlPair = new Hashtable();

        String sql = "select iq.INSTANCE_ID,conm.DEFAULT_URL" +
                     " from INSTANCE_QUEUE iq,INTERACTION_MASTER im,CAMPAIGN_MASTER cm,CONVERSATION_MASTER conm" +
                     " where iq.INTERACTION_ID=im.INTERACTION_ID" +
                         " and im.CAMPAIGN_ID=cm.CAMPAIGN_ID" +
                         " and cm.CONVERSATION_ID=conm.CONVERSATION_ID ";

        if(formatedRecentDate!=null)
            sql += " and iq.INSERT_DATETIME > " + formatedRecentDate;

        Debug.LA.println("InstanceQueueTable : sql =" + sql);

        PreparedStatement pstmt = null;
        TransactionManager tm = null;
        ResultSet rs = null;
        Database db = null;

        try
        {
            db = Database.getDB();
            tm = db.getTransactionManager();

            pstmt = tm.prepareStatement(sql);
            rs = pstmt.executeQuery();

            while(rs.next())
            {
                // The ID is read as an int and boxed, so the map keys are Long.
                Long id = new Long(rs.getInt(1));
                String defaultURL = rs.getString(2);
                // Null URLs and URLs equal to the tracker default link are left out of the map.
                if (defaultURL != null && !defaultURL.equals(TrackerDefaultLink.getInstance().getString())) {
                    idToUrlPair.put(id, defaultURL);
                }
            }
        }
        catch(SQLException e)
        {
            // On a SQL error the statement is released and the pairs gathered so far are still
            // returned.
            tm.handleException(e);
            tm.releaseStatement(pstmt);
        }
        finally
        {
            // Runs on both paths: closes the result set, yields the statement and closes the
            // transaction manager.
            Database.close(rs);
            tm.yieldStatement(pstmt);
            tm.close();
        }

        return idToUrlPair;
    }

    /**
     * update instance_queue priority
     * when the interaction priority is changed
     * update the priority for all related instance queues
     * if status == 60, ignore
     * if priority is staging or customer event, ignore
     * @param   interactionID            interaction ID
     *          interactionPriority      new interaction priority
     * @return   record is updated count, -1 on error
     */
    public int updateInstancePriority(long interactionID, int interactionPriority, TransactionManager tm)
    {
       
        // Only STAGING_PRIORITY and CUSTOMER_EVENT_PRIORITY rows are skipped; rows at any other
        // code, such as HIGH or DEFAULT, are overwritten.
        String query = "update INSTANCE_QUEUE "
            
                      + "   set PRIORITY_CODE = ? "
            + "where INTERACTION_ID = ? "
            + " and STATUS_CODE != " + InstanceQueueRow.COMPLETED
            + " and PRIORITY_CODE NOT in ( " + InstanceQueueRow.STAGING_PRIORITY + "," + InstanceQueueRow.CUSTOMER_EVENT_PRIORITY + " )";
        
        PreparedStatement pstmt = null;
        try
        {
            int priority = InstanceQueueRow.DEFAULT_PRIORITY;
            
            // An interaction priority of 2 maps to HIGH_PRIORITY (30), and any other value to
            // DEFAULT_PRIORITY (100).
            if (interactionPriority == 2)
            {
                priority = InstanceQueueRow.HIGH_PRIORITY;
            }
            
            // The caller's transaction manager is used and left open; only the statement is
            // yielded in finally.
            pstmt = tm.prepareStatement(query);
            pstmt.setInt(1, priority);
            pstmt.setLong(2, interactionID);
            
            return pstmt.executeUpdate();
        }
        catch (SQLException ex)
        {
            tm.handleException(ex);
            tm.releaseStatement(pstmt);
            return -1;
        }
        finally
        {
            tm.yieldStatement(pstmt);
        }
    }
}
