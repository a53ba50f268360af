package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.db.DataObject;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.reporter.db.MsgSegIntDataList;

/**
 * Defines the interest report page for segmentation information
 */
public class SegInterest extends BaseConversationReport 
{
  public SegInterest(String URI, String query)
  {
    // What Column are available?
    availableMeasurement = getMeasurement(getAvailableColumnsForInterest());

    // What column are default (i.e., what to display if no information is stored)
    displayColumnMask = getMeasurement(getDefaultColumnsForInterest());


    // Now pull through information on what the page is for.
    setURL(URI, query);

    // Column 0 is interest name
    columnAttributes.insertColumnAt(0, I18n.get("reports.view.label.interest",loc), "name");
    columnAttributes.setNumOfFixedColumns(1);
    columnAttributes.setLink(0);
    
  }


  /**
   * Loads the data to be displayed in the detail
   */
  public void loadList() 
  {
    // On init, instantiate 
    list = new MsgSegIntDataList(convId, campId, 0L, segId);
    ((MsgSegIntDataList)list).setTimeParam(timeSelection, startDate, endDate);
    ((MsgSegIntDataList)list).loadList(4);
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
    // A negative row gives a null URL.
    if (row>=0) 
		{
			DataObject dob = list.getObject(row);
      long intr = dob.getLong("interest_id");
			// Segment pages keep "seg" instead of "mesg" when building the drill-down link.
			res = linkUrl + "?" + getQueryParams("dispCol,c,cs,conv,camp,seg") +
        "interest" + "=" + intr + "&" + "timeSel" + "=" + timeSelection;
		}
		return res;
	}
}
