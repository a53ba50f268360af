package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.db.DataObject;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.reporter.db.MsgSegLinkDataList;

/**
 * Report page listing the links tracked for a segment.
 */
public class SegLink extends BaseConversationReport 
{

  public SegLink(String URI, String query)
  {
    // What Column are available?
    availableMeasurement = getMeasurement(getAvailableColumnsForLink());

    // What column are default (i.e., what to display if no information is stored)
    displayColumnMask = getMeasurement(getDefaultColumnsForLink());

    // Now pull through information on what the page is for.
    setURL(URI, query);

    // Column 0 is the link name
    columnAttributes.insertColumnAt(0, I18n.get("reports.view.label.link",loc), "name");
    // A fixed column 0 holds the link name and is the link column.
    columnAttributes.setNumOfFixedColumns(1);
    columnAttributes.setLink(0);
  }


  /**
   * Loads the data to be displayed in the detail
   */
  public void loadList() 
  {
    // On init, instantiate 
    list = new MsgSegLinkDataList(convId, campId, 0L, segId);
    ((MsgSegLinkDataList)list).setTimeParam(timeSelection, startDate, endDate);
    ((MsgSegLinkDataList)list).loadList(5);
  }

  /**
   * Returns the URL to be displayed on the link column.
   * @param row Row for the URL
   * @param col Column for the URL
   * @return URL for the row/column
   */
  public String getLinkUrl(int row, int col) 
  {
    String res = null;
    // A negative row returns null.
    if (row>=0) 
		{
			DataObject dob = list.getObject(row);
      long link = dob.getLong("link_id");
			// The link id is passed as "link", with "seg" and the time selection kept.
			res = linkUrl + "?" + getQueryParams("dispCol,c,cs,conv,camp,seg") +
        "link" + "=" + link + "&" + "timeSel" + "=" + timeSelection;
		}
		return res;
	}
}
