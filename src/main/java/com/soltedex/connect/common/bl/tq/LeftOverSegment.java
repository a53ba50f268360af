package com.soltedex.connect.common.bl.tq;

import com.soltedex.connect.common.db.SegmentRow;

/**
* Defines a special case pseudo segment known as the "Left-Overs" segment. This
* segment should always appear at the end of a segment model and appear to be
* the set of all customers that were not in any other segment in the model.
* There should be no targeting query associated with this segment and it should
* be ordered in the last of the model.
*/
public class LeftOverSegment extends Segment
{
	/**
	* Constructor for an existing segment row
	*/
	public LeftOverSegment(SegmentRow dataRow, SegmentModel model)
	{
		super(dataRow, model);
	}

	public TargetingQuery getTQ()
	{
		// The Left-Overs segment never has a targeting query.
		return null;
	}

	/**
	* Constructor for left-over segmentModel. This segment has no
	* targeting query associated with it.
	*/
	public LeftOverSegment(SegmentModel model)
	{
		super(model);
		// Order 999 keeps this segment last when segments are sorted by order. The name
		// "Left-Overs" is matched by text in InteractionAudienceCount, so it must not change.
		getSegmentRow().setTargetingQueryID(0);
		getSegmentRow().setOrder(999);
		getSegmentRow().setName("Left-Overs");
	}
}
