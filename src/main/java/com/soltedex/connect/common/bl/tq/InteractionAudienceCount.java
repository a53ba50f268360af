package com.soltedex.connect.common.bl.tq;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Conversation;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.bl.conversation.InteractionList;
import com.soltedex.connect.common.db.InstanceLogTable;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InstanceQueueTable;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.InteractionTable;
import com.soltedex.connect.common.db.SegmentRow;
import com.soltedex.connect.common.db.SegmentTable;

import java.util.Date;

/**
*  Provides audienct count for Broadcast and Trigger Interactions.  This class
* handles the priority model filtering and trial group restrictions.
*/
public class InteractionAudienceCount extends AudienceCount
{

	/**
	* Trial group defined by number of customers
	*/
	public static final int TRIAL_GROUP_NUMBER = 1;

	/**
	* Trial group defined as percentage of audience
	*/
	public static final int TRIAL_GROUP_PERCENTAGE = 2;

	private Interaction interaction = null;
	private Campaign _mCamp = null;
	private Conversation _mConv = null;
	private long filterID = 0L;

	/**
	* Constructs an interaction filter.
	* @param anInteraction Interaction.
	*/
	public InteractionAudienceCount(Interaction anInteraction)
	{
		super(anInteraction.getCampaign(), anInteraction.getSegment());

		_mCamp = anInteraction.getCampaign();
		_mConv = _mCamp.getConversation();
		interaction = anInteraction;
	}

	/**
	* Constructs an interaction filter.
	* @param anInteraction Interaction.
	* @param filterID ID of a filter associated with this interaction.  This allows
	* the use of filter statistics for audience count calculation.
	*/
	public InteractionAudienceCount(Interaction anInteraction, long filterID)
	{
		this(anInteraction);
		this.filterID = filterID;
	}


	/**
	*  Returns the final audience count based off of number of customers passing the
	*  filters, trial group restrictions, and the priority model. Customers already
	*  prepped by other interactions of the campaign on an overlapping segment
	*  are taken out of the count.
	*/
	public long getCalculatedCount()
	{
		// The result of this call is not used.
		_mCamp.getSegmentModel().getSegments().size();
		long count = getCount();
		long segID = interaction.getSegmentID();

		InteractionList interactionList = _mCamp.getInteractions();

		// Interaction of type 2, or of type 4 not sent in mode 1
		if (_mCamp.getType() == Campaign.STANDARD_CAMPAIGN && (interaction.getType() == Interaction.MAIN_MESSAGE || (interaction.getType() == Interaction.AUTOMATED_MAIN_MESSAGE && interaction.getMsgSendingMode() != 1)))
		{

			// Subtract the customers prepped by overlapping type 1 interactions
			Interaction curr_inter = null;
			for (int i = 0; i < interactionList.size(); i++)
			{

				curr_inter = (Interaction)(interactionList.elementAt(i));
				if (curr_inter.getType() == Interaction.TRIAL_MESSAGE)
				{
					// Segments 1 and 2 are treated as overlapping every segment, so an interaction
					// on either matches regardless of segID. Only status 1 or 3 interactions
					// count.
					if ((curr_inter.getSegmentID() == segID || curr_inter.getSegmentID() == 1 || segID == 1 || curr_inter.getSegmentID() == 2 || segID == 2) && (curr_inter.getStatus() == Interaction.READY_FOR_LAUNCH || curr_inter.getStatus() == Interaction.LAUNCHED))
					{
						// Each matching interaction's prepped customers are subtracted, so with
						// 500 counted and two overlaps prepping 120 and 80 the result is 300; it
						// can go negative if more were prepped than counted.
						long num = getTrialAudienceCountForSegment(curr_inter.getID(), segID);
						count -= num;
					}
				}
			}
			return count;
		}

		// Type 1 interaction that is in neither status 1 nor status 3
		else if (_mCamp.getType() == Campaign.STANDARD_CAMPAIGN && interaction.getType() == Interaction.TRIAL_MESSAGE && interaction.getStatus() != Interaction.READY_FOR_LAUNCH && interaction.getStatus() != Interaction.LAUNCHED) {

			Interaction curr_inter = null;
			for (int i = 0; i < interactionList.size(); i++)
			{

				curr_inter = (Interaction)(interactionList.elementAt(i));
				if (curr_inter.getType() == Interaction.MAIN_MESSAGE || curr_inter.getType() == Interaction.AUTOMATED_MAIN_MESSAGE)
				{
					// A status 1 interaction blocks only if it comes after this one in time; a
					// status 3 interaction always blocks.
					if ((curr_inter.getSegmentID() == segID || curr_inter.getSegmentID() == 1 || segID == 1 || curr_inter.getSegmentID() == 2 || segID == 2) && (curr_inter.getStatus() == Interaction.READY_FOR_LAUNCH && isInteractionAfter(curr_inter) || curr_inter.getStatus() == Interaction.LAUNCHED))
					{
						// the Left-Overs segment is not blocked by an interaction on segment 2
						if (interaction.getInteractionRow().getSegment().getName().equals("Left-Overs") && curr_inter.getSegmentID() == 2)
							continue;
						// Any single blocking interaction drops the whole count to zero.
						return 0L;
					}
				}
			}
		}

		return count;
	}


	/**
	* Helper function to determine whether an interaction comes before or after
	* another interaction for priority model calculations. The comparison uses
	* the next due date of the other interaction against the effective date of
	* this one, or against the current date if there is none. Interactions of
	* type 4 never count as after.
	*/
	private boolean isInteractionAfter(Interaction inter)
	{
		if (inter.getType() == Interaction.AUTOMATED_MAIN_MESSAGE)
			return false;

		// Get the correct date
		if (interaction.getEffectiveDate() != null)
		{
			// Throws if the other interaction has no next due date.
			if (inter.getNextDueDate().before(interaction.getEffectiveDate()))
				return true;
			else
				return false;
		}
		else
		{
			if (inter.getNextDueDate().before(new java.util.Date()))
				return true;
			else
				return false;
		}
	}

	/**
	* Helper function to calculate the number of customers prepped by the
	* instances of an interaction for a segment.
	*/
	private long getTrialAudienceCountForSegment(long inter_id, long seg_id)
	{
		// Get all the instances containing this interaction
		InstanceQueueTable instance_q = InstanceQueueTable.getInstance();
		InteractionRow inter_row = InteractionTable.getInstance().getRowByInteractionId_TE(inter_id);
		VArray instances = null;
		// Segments 0, 1 and 2 take every instance of the interaction; other segments only those on
		// that segment.
		if ( seg_id == 0 ||
			 seg_id == 1 ||
			 seg_id == 2)
			instances = instance_q.getAll(inter_row);
		else
		{
			SegmentRow seg_row = (SegmentRow)SegmentTable.getInstance().getRow(seg_id);
			instances = instance_q.getAllByInteractionAndSegment(inter_row, seg_row);
		}
		InstanceLogTable log_table = InstanceLogTable.getInstance();
		long num = 0;

		for (int i = 0; i < instances.size(); i++)
		{
			InstanceQueueRow instance = (InstanceQueueRow)instances.elementAt(i);

			// ignore staging records, and Left-Overs records for segment 2
			if (instance.isStaging() || (seg_id == 2 && instance.getSegment().getName().equals("Left-Overs")))
				continue;

			// Add the count for this instance
			num += log_table.getCountPrepped(instance.getID());
		}
		return num;
	}

	/**
	* Gets the audience count of the interaction's segment, restricted by the
	* trial group settings of the interaction where they apply. The trial group
	* is given either as a number of customers or as a percentage of the count.
	*/
	public long getCount()
	{
		if (_mConv == null)
			return 0;

		Segment seg = interaction.getSegment();
		AudienceCount aCount;

		// The count comes from the campaign, so the filter statistics of filterID apply when it is
		// non-zero.
		aCount = _mCamp.getAudienceCount(seg, filterID);

		int type = interaction.getTrialGroupType();
		double num = interaction.getTrialGroupValue();
		// The trial value is truncated, so 12.7 counts as 12 for both the number and the
		// percentage.
		long trialnum = (long)(num);
		long custnum = aCount.getCount();

		// Sending mode 1 gets all in the segment
		if (interaction.getMsgSendingMode() == 1)
			return custnum;

		if (!_mCamp.isPollingChosen() && _mCamp.getType() == Campaign.PERIODIC_CAMPAIGN)
			return custnum;

		// interactions of type 2 and 4 have no trial group
		if (_mCamp.getType() == Campaign.STANDARD_CAMPAIGN && (interaction.getType() == Interaction.MAIN_MESSAGE || interaction.getType() == Interaction.AUTOMATED_MAIN_MESSAGE))
			return custnum;

		if (_mCamp.getType() == Campaign.STANDARD_CAMPAIGN && interaction.getType() == Interaction.TRIAL_MESSAGE)
		{
			if (type == TRIAL_GROUP_NUMBER)
			{
				// A number trial group caps the count: with 1000 in the segment and a value of 250
				// the result is 250.
				if (custnum > trialnum)
					return trialnum;
				else
					return custnum;
			}
			else if (type == TRIAL_GROUP_PERCENTAGE)
			{
				// A percentage trial group scales the count and truncates: 15 percent of 1001
				// gives 150.
				double percent = (double)(trialnum) * 0.01;
				double multiply = percent * (double)(custnum);
				custnum = (long)(multiply);
				return custnum;
			}
		}

		// Any other combination, including a type 1 interaction with no trial group type, counts
		// as zero.
		return 0;
	}
}
