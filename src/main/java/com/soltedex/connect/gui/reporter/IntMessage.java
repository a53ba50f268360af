/*
 * Conversation report over MsgSegIntDataList with one fixed name column, filtered by conversation,
 * campaign, segment, interaction and time range.
 */
package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.reporter.db.MsgSegIntDataList;

public class IntMessage extends BaseConversationReport {
  public IntMessage(String URI, String query){
    availableMeasurement = getMeasurement(getAvailableColumnsForLink());
    displayColumnMask = getMeasurement(getDefaultColumnsForLink());
    setURL(URI, query);
    
    columnAttributes.insertColumnAt(0, I18n.get("reports.view.label.message.name", loc), "name");
    columnAttributes.setNumOfFixedColumns(1);
  }

    public void loadList() {

    // Passes 0 where IntSegment passes mesgId, and loads with 5 where IntSegment uses 6.
    list = new MsgSegIntDataList(convId, campId, 0, segId, intId);
    
    ((MsgSegIntDataList)list).setTimeParam(timeSelection, startDate, endDate);
    ((MsgSegIntDataList)list).loadList(5);
  }
}
