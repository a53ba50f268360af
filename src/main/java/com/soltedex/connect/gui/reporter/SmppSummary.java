/*
 * Summarizes one SMPP server's aggregates in a single row. loadList picks the narrowest scope the
 * query names, and getSummary loads it on first use and shows only available columns. setDispCol
 * lets the caller override the display mask.
 */
package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.gui.html.HtmlSummary;
import com.soltedex.connect.gui.reporter.db.SmppAggTimeDataList;

public class SmppSummary extends BaseConversationReport {

  /**
   * Indication whether content of report is in one row
   */      
  private boolean oneRow;
  
  /**
   * Default constructor
   * @param URI - page URL
   * @param query - string with parameters 
   */
  public SmppSummary(String URI, String query) {
    availableMeasurement = getMeasurement(getAvailableColumnsForSmpp());
    oneRow = true;

    setURL(URI, query);
    displayColumnMask = availableMeasurement;
  }

  public void loadList() {
    // Start with a server-wide list, which later branches replace. Campaign scope beats
    // conversation, and inside a campaign a message beats a segment: campId 3, mesgId 0, segId 9
    // ends on the campaign-plus-segment list.
    list = new SmppAggTimeDataList(1, 1,
      smppServerId, 0, timeSelection, getStartDate(), getEndDate());

    if (campId != 0) {
      list = new SmppAggTimeDataList(1, 2,
        smppServerId, campId, timeSelection, getStartDate(), getEndDate());

      if( mesgId != 0) {
        list = new SmppAggTimeDataList(1, 4,
          smppServerId, campId, mesgId, timeSelection, getStartDate(), getEndDate());
      } else if( segId != 0) {
        list = new SmppAggTimeDataList(1, 5,
          smppServerId, campId, segId, timeSelection, getStartDate(), getEndDate());
      }
    } else if( convId != 0) {
      list = new SmppAggTimeDataList(1, 3,
        smppServerId, convId, timeSelection, getStartDate(), getEndDate());
    }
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

  /**
   * Overrides the all-available default set in the constructor and sets disColModified.
   */
  public void setDispCol(long dispCol) {
    displayColumnMask = dispCol;
    disColModified = true;
  }
}
