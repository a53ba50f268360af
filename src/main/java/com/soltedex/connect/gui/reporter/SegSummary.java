/*
 * Renders a one-row summary of message aggregates for one segment over the chosen time range. The
 * constructor shows every available column, and getSummary loads the list on first use before
 * rendering its first row.
 */
package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.gui.html.HtmlSummary;
import com.soltedex.connect.gui.reporter.db.MsgAggDataList;

public class SegSummary extends BaseConversationReport {
  private boolean oneRow;
  
  public SegSummary(String URI, String query) {
    setURL(URI, query);
    oneRow = true;
    // The display mask takes the whole available set, so every available column shows by default.
    displayColumnMask = availableMeasurement;
  }

  public void loadList() {
    list = new MsgAggDataList(convId, campId, 0, segId);
    
    ((MsgAggDataList)list).setTimeParam(timeSelection, getStartDate(), getEndDate());
    ((MsgAggDataList)list).loadList(6);    
  }
  
  public String getSummary(long columns) {
    if( list == null) {
      loadList();
    }

    HtmlSummary t = new HtmlSummary(list.getFirst(), columnAttributes);
    return t.getHTML( columns  & availableMeasurement);
  }
  
  public boolean isOneRow() {
    return oneRow;
  }   
}
