/*
 * Conversation report over MsgSegLinkDataList with one fixed name column, filtered by
 * conversation, campaign, segment, link and time range.
 */
package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.reporter.db.MsgSegLinkDataList;

public class LinkMessage extends BaseConversationReport {
  public LinkMessage(String URI, String query){
    availableMeasurement = getMeasurement(getAvailableColumnsForLink());
    displayColumnMask = getMeasurement(getDefaultColumnsForLink());
    setURL(URI, query);
    
    columnAttributes.insertColumnAt(0, I18n.get("reports.view.label.message.name", loc), "name");
    columnAttributes.setNumOfFixedColumns(1);
  }

    public void loadList() {

    // Passes 0 where LinkSegment passes mesgId, and loads with 6 where LinkSegment uses 7.
    list = new MsgSegLinkDataList(convId, campId, 0, segId, linkId);
    
    ((MsgSegLinkDataList)list).setTimeParam(timeSelection, startDate, endDate);
    ((MsgSegLinkDataList)list).loadList(6);
  }
}
