/*
 * Wraps the stored audience row for one key made of conversation, campaign, segment and filter,
 * and starts background counts for that row. The constructors set the four IDs. loadDataRow then
 * picks the row: first an in-progress row from the static threads table, which all instances
 * share, and otherwise the row from AudienceTable. calculate creates the row if needed, returns if
 * a count is already running, and otherwise starts a TQCounter thread and records it in the table.
 * The status, count and date getters read the current row and return defaults when there is none.
 */
package com.soltedex.connect.common.bl.tq;

import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Conversation;
import com.soltedex.connect.common.db.AudienceRow;
import com.soltedex.connect.common.db.AudienceTable;
import com.soltedex.connect.common.db.CodeTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.tq.TQCounter;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Audience count encapsulates the AudienceRow and provides methods
 * to calculate the audience count.
 */
public class AudienceCount extends BusinessObject {
	

	private long 			convID 		= 0;
	private long 			campID 		= 0;
	/**
	 * Stays 0 without a segment, so the key then refers to the campaign-level count.
	 */
	private long 			segID  		= 0;
	private long			filterID	= 0;
	private Campaign		campaign	= null;
	/**
	 * Maps each row being counted to its counting thread and is shared across all instances.
	 * Entries are added only in calculate and removed only in loadDataRow.
	 */
	private static Hashtable threads 	= new Hashtable(); /*<AudienceRow, Thread>*/
		
	/**
	 * A conversation-only count keeps campID, segID and filterID at 0.
	 */
	public AudienceCount(Conversation conv) {
		super(conv);
		convID = conv.getID();
		loadDataRow();
	}
	
	public AudienceCount(Campaign camp) {
		super(camp);
		convID = camp.getConversationID();
		campID = camp.getID();
		campaign = camp;
		loadDataRow();
	}
	
	public AudienceCount(Campaign camp, Segment segment) {
		this( camp, segment, 0 );
	}
	
	public AudienceCount(Campaign camp, Segment segment, long filterID) {
		super(camp);
		convID = camp.getConversationID();
		campID = camp.getID();
		campaign = camp;
		this.filterID = filterID;
		if(segment != null) segID = segment.getID();
		// A segment with ID 1 is keyed as 0, so it shares its row with the campaign-level count.
		if( segID == 1 ) segID = 0;
		loadDataRow();
	}
	
	protected void loadDataRow() {
        AudienceRow row = null;
        Enumeration keys = threads.keys();
        Thread calcThread = null;
        
        /* Check hashtable to see if there is an existing AudienceRow
         * for this conv, camp, segment which is still being calculated,
         * and use that AudienceRow for ID, status, and progress, if found. 
         */
        setDataRow(null);
        
        while(keys.hasMoreElements()) {
        	row = (AudienceRow)keys.nextElement();
        	calcThread = (Thread)threads.get(row);

        	// Entries for finished threads are dropped here, so a completed count is then read
        	// from AudienceTable instead.
        	if(!calcThread.isAlive()) {
        		// remove inactive thread from table
        		threads.remove(row);
        		row = null;
        	} else if(row.getConversationID() == convID
        			  	&& row.getCampaignID() == campID
						&& row.getSegmentID()  == segID
						&& row.getFilterID() == filterID ) {
        		// Found one that's still being calculated
        		Debug.kcassert(getDataRow() == null, "Second ongoing calculation of the same audience. ID=" + row.getID());
        		setDataRow(row);
        	}
        }
        
        if(getDataRow() == null) {
        	// The stored row may be null, which the getters report as UNCALCULATED with count 0.
        	setDataRow(AudienceTable.getInstance().getRow(convID, campID, segID, filterID) );
        }
	}
	
	/** Reload the datarow in it */
	public void refresh() {
		loadDataRow();
	}
	
	protected void deleteDataRow(TransactionManager tm) {
		Debug.BL.println("delete dataRow in " + getClass().getName());
		// Deletion re-reads the stored row for this key rather than using an in-progress row from
		// the threads table.
		setDataRow(AudienceTable.getInstance().getRow(convID, campID, segID, filterID) );
		if(getDataRow() != null) {
			getDataRow().delete(tm);
		}
	} 
	
	public int getCalculateStatus() {
		if(getAudienceRow() == null) {
			return AudienceRow.UNCALCULATED;
		} else {
			return getAudienceRow().getStatus();
		}
	}
		
	public String getCalculateStatusName() {
		return CodeTable.getInstance().decode(AudienceTable.getInstance().getName(), "status_code", getCalculateStatus());
	}
	
	public boolean isCalculated() {
		return getCalculateStatus() == AudienceRow.CALCULATED;
	}
	
	public boolean isCalculating() {
		return getCalculateStatus() == AudienceRow.CALCULATING;
	}
	
	public boolean isFailed() {
		return getCalculateStatus() == AudienceRow.ERROR;
	}
	
	public long getCount() {
		if(getAudienceRow() == null) {
			return 0;
		} else {
			return getAudienceRow().getCount();
		}
	}
	
	public long getCount(boolean reLoadFromDB) {
		return getCount();
	}
	
	public Date getCountDate() {
		if(getAudienceRow() == null) {
			return null;
		} else {
			return getAudienceRow().getCountDate();
		}
	}

	public Date getCountStartDate() {
		if(getAudienceRow() == null) {
			return null;
		} else {
			return getAudienceRow().getCountStartDate();
		}
	}
	
	public Date getCountDate(boolean reLoadFromDB) {
		return getCountDate();
	}
	
	AudienceRow getAudienceRow() {
		return (AudienceRow) getDataRow();
	}
	
		
	public synchronized void calculate() {
		calculate(-1);
	}

	/**
	 * A synchronized method to prevent double calculation
	 */
	public synchronized void calculate(int msgSendingMode) {
		
		Thread calcThread   = null;
		// The synchronized method only locks this instance. Locking the shared table makes the
		// check-and-start below atomic across all instances with the same key.
		synchronized (threads) {
		
		// Refreshing first picks up a row another instance may already be calculating.
		refresh();
		
		AudienceRow row = getAudienceRow();
		if(row == null) {
			row = AudienceTable.getInstance().createRow(convID, campID, segID, filterID);
			setDataRow(row);
		}
		
		
		// A segment count also needs a campaign-level row (segment 0, filter 0). That row is
		// created and saved here if missing, but no count is started for it.
		if(segID >0 && AudienceTable.getInstance().getRow(convID, campID, 0, 0) == null) {
			AudienceRow my_row = AudienceTable.getInstance().createRow(convID, campID, 0, 0);
			my_row.update();
		}
		
		
		Thread running = (Thread)threads.get(row);
		// Returns without starting anything if the row is already marked CALCULATING or its
		// registered thread is still running.
		if(row.getStatus() == AudienceRow.CALCULATING || (running != null && running.isAlive())) {
			return;
		}
		
		UserRow user = CRMRuntime.getInstance().getUser();
		TQCounter counter = new TQCounter(row, msgSendingMode, user );
				
		calcThread = new Thread(counter);
		calcThread.start();
		
		// The thread is registered while the lock is still held, so a concurrent call sees it as
		// running.
		threads.put(row, calcThread);
		}
	}
	
	/**
	 * Compares this object with 'obj2' for order.
	 * If both are calculated, the difference of their counts is returned.
	 * A calculated count orders after one that is not calculated.
	 * Otherwise the difference of their calculation statuses is returned.
	 */	
	public int compare(AudienceCount obj2) {
		int ret = 0;
		
		if(isCalculated()) {
			if(obj2.isCalculated()) {
				// Both counts are calculated. Example: counts 120 and 100 give 20, so this object
				// orders after the other.
				ret = (int)(getCount()-obj2.getCount());					
			} else {
				ret = 1;	
			}
		} else {
			if(obj2.isCalculated()) {
				ret = -1;
			} else {
				int v1 = getCalculateStatus();
				int v2 = obj2.getCalculateStatus();
				
				// A single customer event campaign is ordered with status 3
				if(campaign != null) {
					if(campaign.isSingleCustomerEventCamp()) {
						v1 = 3;
					}
					if(obj2.campaign != null && obj2.campaign.isSingleCustomerEventCamp()) {
						v2 = 3;
					}						
				}
				
				// Example: if this campaign is a single customer event campaign and the other
				// status is 1, the result is 3 - 1 = 2.
				ret = v1 - v2;
			}
		}
		
		return ret;
	}
	
	 
}
