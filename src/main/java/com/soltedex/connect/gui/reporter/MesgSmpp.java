package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.db.DataObject;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlSummary;
import com.soltedex.connect.gui.reporter.db.SmppAggTimeDataList;

/**
 * Report page for showing a listing of SMPP server servers the user sent
 * a mesg request to.
 */
public class MesgSmpp extends BaseConversationReport 
{
  /** true if this page displays only one row */
	private boolean oneRow;

  /**
   * Constructor - determines what columns to display on the table.
   */
  public MesgSmpp(String URI, String query)
  {
    // What Column are available?
    availableMeasurement = getMeasurement(getAvailableColumnsForSmpp());

    // What column are default (i.e., what to display if no information is stored)
    displayColumnMask = getMeasurement(getDefaultColumnsForSmpp());

    // Does the time column display?
    thisIsTimePage = true;

    // Now pull through information on what the page is for.
    setURL(URI, query);

		// Rows here are SMPP servers, not one summary row, so the page is never one-row.
		oneRow = false;

    // Column 0 is the SMPP server name
    columnAttributes.insertColumnAt(0, I18n.get("reports.view.label.smpp",loc), "name");
    // The server name links to a drill-down built from smppserver_id in getLinkUrl.
    columnAttributes.setLink(0);
    columnAttributes.setNumOfFixedColumns(1);
  }

  /**
   * Loads the data to be displayed in the summary
   */
  public void loadList() 
  {
    // On init, instantiate 
    list = new SmppAggTimeDataList(4, campId, mesgId, timeSelection, getStartDate(), getEndDate());
  }

  /**
   * Returns the summary statistics to be displayed
   * @param columns Mask where bit is set if the corresponding column is to
   * 							be returned.
   * @return HTMl to be used for the summary
   */
  public String getSummary(long columns)
  {
    // List should not be null (but just in case)
    if (list == null) loadList();

    // The summary uses only the first row of the list, and the requested columns are limited to
    // those the page allows.
    HtmlSummary t = new HtmlSummary(list.getFirst(), columnAttributes);
    return t.getHTML(columns & availableMeasurement);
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
		if (row>=0) {
			DataObject dob = list.getObject(row);
			long smppId = dob.getLong("smppserver_id");
			// The SMPP server id is passed as "smpp", with the time selection kept, for the next
			// page.
			res = linkUrl + "?" + getQueryParams("dispCol,c,cs,conv,camp,mesg") + "smpp" + "=" + smppId + "&" + "timeSel" + "=" + timeSelection;
		}
		return res;
	}

	/**
	 * Returns true if this type of report does not have a time component to the result
	 * @return True if there is no time component to the page.
	 */
	public boolean isOneRow()
	{
		return oneRow;
	}
}
