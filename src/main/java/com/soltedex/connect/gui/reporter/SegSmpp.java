/*
 * Reports SMPP server aggregates for one segment as a time page whose first column names the
 * server and links onward. The constructor sets the available and default column masks before
 * calling setURL. loadList and getSummary fill the list on first use, and getLinkUrl turns a row
 * into a drill-down URL.
 */
package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.db.DataObject;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlSummary;
import com.soltedex.connect.gui.reporter.db.SmppAggTimeDataList;

public class SegSmpp extends BaseConversationReport {
  private boolean oneRow;
  
  public SegSmpp(String URI, String query) {
    availableMeasurement = getMeasurement(getAvailableColumnsForSmpp());
    displayColumnMask = getMeasurement(getDefaultColumnsForSmpp());
    thisIsTimePage = true;
    setURL(URI, query);
    oneRow = false;            

    columnAttributes.insertColumnAt(0, I18n.get("reports.view.label.smpp", loc), "name");
    columnAttributes.setLink(0);
    columnAttributes.setNumOfFixedColumns(1);
  }

  public void loadList() {
    list = new SmppAggTimeDataList(5, campId, segId, timeSelection, getStartDate(), getEndDate());
  }

  public String getSummary(long columns) {
    if( list == null) {
      loadList();
    }

    HtmlSummary t = new HtmlSummary(list.getFirst(), columnAttributes);
    // Requested columns are ANDed with availableMeasurement, so a request of 0b1011 against an
    // available set of 0b0011 renders only 0b0011.
    return t.getHTML( columns  & availableMeasurement);
  }
  
  public String getLinkUrl(int row, int col) {
    String res = null;

    // A negative row gets no link; otherwise the URL keeps the listed query parameters and adds
    // this row's smppserver_id and the time selection.
    if (row >= 0) {
      DataObject dob = list.getObject(row);

      long smppId = dob.getLong("smppserver_id");

      res = linkUrl + "?" 
          + getQueryParams( "dispCol,c,cs,conv,camp,seg") 
          + "smpp" + "=" + smppId + "&"
          + "timeSel" + "=" + timeSelection;
    }

    return res;
  }   
  
  public boolean isOneRow() {
    return oneRow;
  }    
}
