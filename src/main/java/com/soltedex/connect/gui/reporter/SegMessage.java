/*
 * Shows message aggregates for one segment: the constructor parses the page URL and query and pins
 * a leading name column, and loadList fills the list for the selected time range.
 */
package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.reporter.db.MsgAggDataList;

public class SegMessage extends BaseConversationReport {

  public SegMessage(String URI, String query) {
    setURL(URI, query);

    columnAttributes.insertColumnAt(0, I18n.get("reports.view.label.message.name", loc), "name");
    columnAttributes.setNumOfFixedColumns(1);
  }

  public void loadList() {
    list = new MsgAggDataList(convId, campId, 0, segId);

    ((MsgAggDataList)list).setTimeParam(timeSelection, getStartDate(), getEndDate());
    ((MsgAggDataList)list).loadList(7);    
  }
}
