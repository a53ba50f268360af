package com.soltedex.connect.gui.cust;

import com.soltedex.connect.gui.lib.ListCreateObjectEvent;

public class CreateFilterInSegment extends ListCreateObjectEvent
{

  public String fireEvent( String nextpage, int segmentIndex )
  {
    return super.fireEvent( nextpage, segmentIndex );
  }

  /*
   * The segment index is passed as the second event parameter so that a new
   * filter can be created in the same segment.
   */

  public void process()
  {
    ( (SegmentModelDefinePage) getPage() ).processEvent( this );
  }

  public int getSegmentIndex()
  {
    // The segment index is carried as the event's second parameter.
    return this.getParam2AsInt();
  }
}
