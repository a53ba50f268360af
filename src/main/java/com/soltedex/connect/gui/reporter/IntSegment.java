/*
 * Conversation report over MsgSegIntDataList with one fixed name column, filtered by conversation,
 * campaign, message, interaction and time range.
 */
package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.reporter.db.MsgSegIntDataList;

public class IntSegment extends BaseConversationReport {
  public IntSegment(String URI, String query){
    availableMeasurement = getMeasurement(getAvailableColumnsForLink());
    displayColumnMask = getMeasurement(getDefaultColumnsForLink());
    setURL(URI, query);
    
    columnAttributes.insertColumnAt(0, I18n.get("reports.view.label.segment.name", loc), "name");
    columnAttributes.setNumOfFixedColumns(1);
  }

    public void loadList() {

    // Passes 0 where IntMessage passes segId, and loads with 6 where IntMessage uses 5.
    list = new MsgSegIntDataList(convId, campId, mesgId, 0, intId);
    
    ((MsgSegIntDataList)list).setTimeParam(timeSelection, startDate, endDate);
    ((MsgSegIntDataList)list).loadList(6);
  }
}
