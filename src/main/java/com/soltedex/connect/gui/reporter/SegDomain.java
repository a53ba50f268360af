package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.db.DataObject;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlSummary;
import com.soltedex.connect.gui.reporter.db.DomainAggTimeDataList;

/**
 * Report page listing domains for a segment
 */
public class SegDomain extends BaseConversationReport 
{
  /** True if only one row */
	private boolean oneRow;
  
  /**
   * Default constructor
   */
  public SegDomain(String URI, String query)
  {
    // What Column are available?
    availableMeasurement = getMeasurement(getAvailableColumnsForDomain());

    // What column are default (i.e., what to display if no information is stored)
    displayColumnMask = getMeasurement(getDefaultColumnsForDomain());

    // Does the time column display?
    thisIsTimePage = true;

    // Now pull through information on what the page is for.
    setURL(URI, query);

		// The page lists one row per domain, so it is never one-row.
		oneRow = false;
    
    // Column 0 is domain name
    columnAttributes.insertColumnAt(0, I18n.get("reports.view.label.domain",loc), "name");
    columnAttributes.setLink(0);
    columnAttributes.setNumOfFixedColumns(1);
  }

  /**
   * Loads the data to be displayed in the detail
   */
  public void loadList() 
  {
    // On init, instantiate 
    list = new DomainAggTimeDataList(5, campId, segId, timeSelection, getStartDate(), getEndDate());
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

    // The summary uses the first row only, masked to the allowed columns.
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
		// A negative row gives null.
		if (row>=0) {
			DataObject dob = list.getObject(row);
			long domain = dob.getLong("domain_id");
			// The segment key "seg" is kept instead of "mesg", and the domain id is added with the
			// time selection.
			res = linkUrl + "?" + getQueryParams("dispCol,c,cs,conv,camp,seg") +
			"domain" + "=" + domain + "&" + "timeSel" + "=" + timeSelection;
		}
		return res;
	}  
 
	/**
	 * Returns true if this type of report does not have a time component to the result
	 *
	 * @return True if there is no time component to the page.
	 */
	public boolean isOneRow()
	{
		return oneRow;
	}
}
