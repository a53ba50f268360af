package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.reporter.db.MsgTrackSegDataList;

/**
 * Report page for showing track with segmentation for messages
 */
public class MesgSegment extends BaseConversationReport 
{
  /**
   * No measurement masks are set here, so the defaults of the base class apply to this page.
   */
  public MesgSegment(String URI, String query)
  {
    // Now pull through information on what the page is for.
    setURL(URI, query);

    // Column 0 is segment name
    columnAttributes.insertColumnAt(0, I18n.get("reports.view.label.segment.name",loc), "name");
    columnAttributes.setNumOfFixedColumns(1);
  }

  /**
   * Loads the data to be displayed in the detail
   */
  public void loadList() 
  {
    // On init, instantiate 
    list = new MsgTrackSegDataList(convId, campId, mesgId);
    ((MsgTrackSegDataList)list).setTimeParam(timeSelection, startDate, endDate);
    // The no-argument loadList is used here, unlike the interest and link pages, which pass a
    // number.
    list.loadList();
  }  
}
