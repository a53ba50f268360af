/*
 * Recalculates a campaign's audience counts in a fixed order: the conversation count, then the
 * campaign count, then any per-segment counts, and last the leftover segment count.
 * calculateForCampaign and calculateForSegment recompute the conversation count only when it is
 * not yet calculated. calculateForConversation and calculateAll always recompute it. Every public
 * entry point ends with calculateAllSegmentsExcludeLeftOver, so the leftover count is refreshed
 * after the counts before it.
 */
package com.soltedex.connect.common.bl.calc;

import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Conversation;
import com.soltedex.connect.common.bl.tq.AudienceCount;
import com.soltedex.connect.common.bl.tq.Segment;
import com.soltedex.connect.common.bl.tq.SegmentList;
import com.soltedex.connect.common.bl.tq.SegmentModel;
import com.soltedex.connect.common.db.SegmentRow;
import com.soltedex.connect.common.db.SegmentTable;

public class AudienceCountCalcUtils 
{

	public static void calculateForCampaign ( Campaign campaign )
	{
		AudienceCount convAudienceCount = campaign.getConversation()
				.getAudienceCount ();
		// When the conversation count is missing, this path also runs the leftover step inside
		// calculateForConversation, so the leftover count is computed twice on this call.
		if ( !convAudienceCount.isCalculated () )
		{
			calculateForConversation ( campaign );
		}

		campaign.getAudienceCount ().calculate ();
		calculateAllSegmentsExcludeLeftOver ( campaign );
	}

	public static void calculateForSegment ( Campaign campaign, Segment segcalc )
	{
		AudienceCount convAudienceCount = campaign.getConversation()
				.getAudienceCount ();
		if ( !convAudienceCount.isCalculated () )
		{
			calculateForConversation ( campaign );
		}

		campaign.getAudienceCount ().calculate ();
        // Only the given segment is recalculated here; calculateAll is the path that walks every
        // segment in the model.
        campaign.getAudienceCount ( segcalc ).calculate ();
		calculateAllSegmentsExcludeLeftOver ( campaign );
	}

	public static void calculateForConversation ( Campaign campaign )
	{
		internCalculateConversation ( campaign );
		calculateAllSegmentsExcludeLeftOver ( campaign );
	}

	public static void calculateAll ( Campaign campaign )
	{
		calculateForConversation ( campaign );

		campaign.getAudienceCount ().calculate ();

		// Without a segment model, only the conversation, campaign and leftover steps run.
		if ( null != campaign.getSegmentModel () )
		{
			SegmentList seglist = campaign.getSegmentModel ().getSegments ();
			for ( int i = 0; i < seglist.size (); i++ )
			{
				Segment seg = ( Segment )seglist.elementAt ( i );
				campaign.getAudienceCount ( seg ).calculate ();
			}
		}
		
		calculateAllSegmentsExcludeLeftOver ( campaign );
	}

	/*                                        */
	/*--- I N T E R N   M E T H O D S --------*/
	/*                                        */

	private static void internCalculateConversation ( Campaign campaign )
	{
		Conversation conv = campaign.getConversation ();
		AudienceCount aCount = conv.getAudienceCount ();

		// repeat while the status is 1 or 2
		do
		{
			campaign.getConversation ().getAudienceCount ().calculate ();
		}
		// The condition polls the count fetched before the loop, and calculation repeats until its
		// status is neither 1 nor 2.
		while ( aCount.getCalculateStatus () == 1
				|| aCount.getCalculateStatus () == 2 );

	}

	/**
	 * Does nothing when there is no segment model, when its type is 2 or when its ID is 1.
	 * Otherwise it builds the segment from table row 2 and a fresh model with ID 2, not from the
	 * campaign's own model.
	 */
	private static void calculateAllSegmentsExcludeLeftOver ( Campaign campaign )
	{
		//		calculate the leftover segment (ID 2)
		if ( ( campaign.getSegmentModel () != null )
				&& ( campaign.getSegmentModel ().getType () != 2 )
				&& ( campaign.getSegmentModel ().getID () != 1L ) )
		{
			SegmentRow segmentRow = ( SegmentRow )SegmentTable
					.getInstance ().getRow ( 2L );
			SegmentModel segmentModel = new SegmentModel (
					2L );

			Segment segcalc = new Segment ( segmentRow, segmentModel );
			campaign.getAudienceCount ( segcalc ).calculate ();
		}
	}

}
