/*
 * List delete event that packs a segment index and a filter index into its two parameters and, on
 * process, hands itself to its SegmentModelDefinePage.
 */
package com.soltedex.connect.gui.cust;

import com.soltedex.connect.gui.lib.ListDeleteEvent;

public class DeleteFilterInSegment extends ListDeleteEvent
{
    public String fireEvent(int segmentIndex, int filterIndex)
    {
        return super.fireEvent(segmentIndex, filterIndex);
    }

    public int getSegmentIndex() { return getParam1AsInt(); }
    public int getFilterIndex() { return getParam2AsInt(); }


    public void process()
    {
        ((SegmentModelDefinePage)getPage()).processEvent(this);
    }

}
