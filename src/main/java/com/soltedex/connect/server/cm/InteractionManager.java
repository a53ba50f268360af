package com.soltedex.connect.server.cm;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.InteractionTable;
import com.soltedex.connect.common.db.SegmentRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.LongDictionary;
import com.soltedex.connect.server.lib.CRMThread;

/**
 * Process the interactions into instances when they are due.
 *
 * This class is responsible for pulling Interactions from the DB that are 
 * ready to be converted into one or more instances. The maximum number of
 * interactions to be processed each call is 20.
 */
class InteractionManager extends CRMObject 
{
	private static void updateStatus(String str)
	{
		CRMThread.current().updateStatus(str);
		ConversationManager.updateCMStatus(str);
	}
	
	static int process()
	{
		updateStatus("Interaction -> Instance");
		// At most 20 due interactions per call; the return value counts the interactions
		// processed, not the instances created.
		VArray pending = InteractionTable.getInstance().getPending(20);
		int ops = 0;
		for (int i = 0; i < pending.size(); i++)
		{
			ops += processInteraction((InteractionRow) pending.elementAt(i));
		}
		return ops;
	}

	/**
	 *  Error check the interaction, then break the interaction up into
	 *  instances. 
	 */
	private static int processInteraction(InteractionRow interRow)
	{
		// Event-based interactions get their instances from the event queue managers, not here.
		Debug.kcassert(!interRow.isEventBased(), "InteractionManager: event-based Interactions may not be staged directly " + interRow.getBrief());

		TransactionManager tm = Database.getDB().getTransactionManager();

		// Status of the interaction once staged depends on the manual sending mode
		int newStatus = (interRow.getMsgSendingMode() == 3 
			? 7 : 3 );

		//was the interaction in time?
		if (interRow.isExpired())
		{
			// An expired interaction creates no instances; its next due date is still advanced
			// below.
			interRow.setStatus(5);
		}
				// handle the simple case :)
		else if (interRow.isStageNow())
		{
			// Stage-now keeps its current status instead of moving to the staged status.
			handleSimpleCase(interRow, tm);
		}
		else if (interRow.sendToAllSegments())
		{
			handleSendToAll(interRow, tm);
			interRow.setStatus(newStatus);
		}
		else if (interRow.sendToAllSegmentsExcludeLeftOver())
		{
			handleSendToAllExcludeLeftOver(interRow, tm);
			interRow.setStatus(newStatus);
		}
		// follow-up interaction
		else if (interRow.getType() == 3)
		{
			handleFollowup(interRow, tm);
			interRow.setStatus(newStatus);
		}
		else
		{
			handleSimpleCase(interRow, tm);
			interRow.setStatus(newStatus);
		}
		// The interaction row, its next due date and every instance created are committed together
		// in one transaction.
		interRow.updateNextDueDate();

		// update the interaction row in the database
		interRow.update(tm);

		tm.commit();
		tm.close();

		return 1;
	}
	
	/**
	 * This method handles the simple case of staging an interaction
	 * into a single instance.
	 */
	private static void handleSimpleCase(InteractionRow interRow, TransactionManager tm)
	{
		InstanceQueueRow iqr = interRow.createInstanceQueueRow();
		iqr.update(tm);
		Debug.CMV.println("Created (from interaction, one) " + iqr.getBrief());
	}

	/**
	 * This method handles the case of staging an interaction
	 * to all segments of the campaign, one instance per segment.
	 */
	private static void handleSendToAll(InteractionRow interRow, TransactionManager tm)
	{
		// Every instance made in one send-to-all pass shares this millisecond timestamp as its
		// group number.
		long groupNumber = CRMTime.getCurrentMillis();

		VArray segments = interRow.getCampaign().getSegmentModel().getSegments();
		for (int i = 0; i < segments.size(); i++)
		{
			SegmentRow segmentRow = (SegmentRow) segments.elementAt(i);
			InstanceQueueRow iqr = interRow.createInstanceQueueRow(segmentRow);
			iqr.setGroupNumber(groupNumber);
			iqr.update(tm);
			Debug.CMV.println("Created: " + iqr.getBrief());
		}
	}

	/**
	 * This method handles the case of staging an interaction
	 * to all segments of the campaign except the left-overs segment.
	 */
	private static void handleSendToAllExcludeLeftOver(InteractionRow interRow, TransactionManager tm)
	{
		long groupNumber = CRMTime.getCurrentMillis();

		VArray segments = interRow.getCampaign().getSegmentModel().getSegments();
		for (int i = 0; i < segments.size(); i++)
		{
			SegmentRow segmentRow = (SegmentRow) segments.elementAt(i);
			// The segment is matched by the literal name "Left-Overs"; a renamed segment would be
			// included.
			if (!segmentRow.getName().equals("Left-Overs"))
			{
				InstanceQueueRow iqr = interRow.createInstanceQueueRow(segmentRow);
				iqr.setGroupNumber(groupNumber);
				iqr.update(tm);
				Debug.CMV.println("Created: " + iqr.getBrief());
			}
		}
	}

	/**
	 * This method handles the case of staging a follow up interaction,
	 * by instantiating the appropriate number of instances.
	 */
	private static void handleFollowup(InteractionRow interRow, TransactionManager tm)
	{
		VArray parents = interRow.getFollowupParents();
		LongDictionary list = new LongDictionary();

		for (int i = 0; i < parents.size(); i++)
		{
			InteractionRow parent = (InteractionRow) parents.elementAt(i);

			// If any parent went to all segments, the follow-up goes to all segments too, ignoring
			// the other parents.
			if (parent.sendToAllSegments())
			{
				handleSendToAll(interRow, tm);
				return;  // done
			}			
			
			if (parent.sendToAllSegmentsExcludeLeftOver())
			{
				handleSendToAllExcludeLeftOver(interRow, tm);
				return;  // done
			}			

			// The dictionary removes duplicate segment IDs, so each segment gets one follow-up
			// instance even when several parents share it.
			list.put(parent.getSegmentID());
		}

		// determine where we should go
		long[] segmentList = list.getElements();
		for (int i = 0; i < segmentList.length; i++)
		{
			InstanceQueueRow iqr = interRow.createInstanceQueueRow();
			iqr.setSegmentID(segmentList[i]);
			iqr.update(tm);
			Debug.CMV.println("Created(FU) " + iqr.getBrief());
		}
	}
}
