package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.db.DataObject;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.reporter.db.MsgSegLinkDataList;

/**
 * Report pages for showing a list of links tracked with a message.
 */
public class MesgLink extends BaseConversationReport 
{
  /**
   * Constructor - determines what columns to display on the table.
   */
  public MesgLink(String URI, String query)
  {
    // What Column are available?
    availableMeasurement = getMeasurement(getAvailableColumnsForLink());

    // What column are default (i.e., what to display if no information is stored)
    displayColumnMask = getMeasurement(getDefaultColumnsForLink());

    // Now pull through information on what the page is for.
    setURL(URI, query);

    // Column 0 is the link name
    columnAttributes.insertColumnAt(0, I18n.get("reports.view.label.link",loc), "name");
    // Set link and mark fixed column.
    columnAttributes.setNumOfFixedColumns(1);
    // Column 0 holds the link; getLinkUrl fills it from the link_id of the row.
    columnAttributes.setLink(0);
  }

  /**
   * Loads the data to be displayed in the summary
   */
  public void loadList() 
  {
    // On init, instantiate 
    list = new MsgSegLinkDataList(convId, campId, mesgId);
    ((MsgSegLinkDataList)list).setTimeParam(timeSelection, startDate, endDate);
    ((MsgSegLinkDataList)list).loadList(4);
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
    // A negative row returns null and no row is read.
    if (row>=0) 
		{
			DataObject dob = list.getObject(row);
      long link = dob.getLong("link_id");
			// The link id is passed as "link" with the current time selection, so the next page
			// keeps the same range.
			res = linkUrl + "?" + getQueryParams("dispCol,c,cs,conv,camp,mesg") +
        "link" + "=" + link + "&" + "timeSel" + "=" + timeSelection;
		}
		return res;
	}  
}
