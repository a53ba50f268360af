/*
 * An event that carries a segment index and a filter index as its two parameters, which fireEvent
 * sets and the getters read back as ints. On process it is handed to the current page if that page
 * is a SegmentModelDefinePage or a FilterValAttributePage, and on any other page it does nothing.
 * getNextPage gives the filter page it leads to.
 */
package com.soltedex.connect.gui.cust;

import com.soltedex.connect.gui.lib.ListSelectAndGoEvent;

/**
 * Select Segment Filter from list of filters in segment model;
 * and goto filter page.
 *
 */

public class SelectFilterInSegment extends ListSelectAndGoEvent
{

	public String fireEvent(int segmentIndex, int filterIndex)
	{
		return super.fireEvent(segmentIndex, filterIndex);
	}

	public int getSegmentIndex()
	{
		return getParam1AsInt();
	}
	public int getFilterIndex()
	{
		return getParam2AsInt();
	}

	public String getNextPage()
	{
		return "filterVal.jsp";
	}


	public void process()
	{
		if (getPage() instanceof SegmentModelDefinePage)
		{
			((SegmentModelDefinePage)getPage()).processEvent(this);
		} else if (getPage() instanceof FilterValAttributePage)
		{
			((FilterValAttributePage)getPage()).processEvent(this);
		}
	}
}
