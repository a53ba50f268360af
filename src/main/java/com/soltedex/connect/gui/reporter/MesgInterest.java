package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.db.DataObject;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.reporter.db.MsgSegIntDataList;

/**
 * Report page used to show interests tracked with a message.
 */
public class MesgInterest extends BaseConversationReport 
{
  
  /**
   * Constructor - determines what columns to display on the table.
   */
  public MesgInterest(String URI, String query)
  {
    // What Column are available?
    availableMeasurement = getMeasurement(getAvailableColumnsForInterest());

    // What column are default (i.e., what to display if no information is stored)
    displayColumnMask = getMeasurement(getDefaultColumnsForInterest());

    // Now pull through information on what the page is for.
    setURL(URI, query);

    // Column 0 is type of interest
    columnAttributes.insertColumnAt(0, I18n.get("reports.view.label.interest",loc), "name");
    // The first column is a fixed label column, so it stays in place when the user changes which
    // measurement columns are shown.
    columnAttributes.setNumOfFixedColumns(1);
    // Column 0 holds the link; getLinkUrl builds its target from the interest_id of the row.
    columnAttributes.setLink(0);

  }

  
  /**
   * Loads the data to be displayed in the summary
   */
  public void loadList() 
  {
    // On init, instantiate 
    list = new MsgSegIntDataList(convId, campId, mesgId);
    ((MsgSegIntDataList)list).setTimeParam(timeSelection, startDate, endDate);
    ((MsgSegIntDataList)list).loadList(3);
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
    // A negative row gives a null URL, so callers must cope with no link.
    if (row>=0) 
		{
			DataObject dob = list.getObject(row);
      long intr = dob.getLong("interest_id");
			// The page keys are kept and the interest id and time selection are added last, e.g.
			// "...mesg=7&interest=12&timeSel=3".
			res = linkUrl + "?" + getQueryParams("dispCol,c,cs,conv,camp,mesg") +
        "interest" + "=" + intr + "&" + "timeSel" + "=" + timeSelection;
		}
		return res;
	}
}
