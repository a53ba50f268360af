package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.gui.html.HtmlSummary;
import com.soltedex.connect.gui.reporter.db.MsgTrackSegDataList;

/**
 * Report page for showing a summary of the conversation data
 */
public class MesgSummary extends BaseConversationReport 
{
  /** True if only one row */
	private boolean oneRow;
  
  /**
   * Default construtor
   */
  public MesgSummary(String URI, String query)
  {
    // What column are available?
    availableMeasurement = getMeasurement(getAvailableColumns());

    // Only summary displays;
		oneRow = true;

    // Now pull through information on what the page is for.
    setURL(URI, query);

    // Don't allow user to change which columns to display.
    displayColumnMask = availableMeasurement;
  }

  /**
   * Loads the data to be displayed in the detail
   */
  public void loadList() 
  {
    // On init, instantiate 
    list = new MsgTrackSegDataList(convId, campId, mesgId, true);
    ((MsgTrackSegDataList)list).setTimeParam(timeSelection, startDate, endDate);
    // Unlike MesgSegment, the extra true argument is passed to the list, and the page shows one
    // summary row.
    list.loadList();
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

    // Only the first row feeds the summary; columns outside availableMeasurement are masked off.
    HtmlSummary t = new HtmlSummary(list.getFirst(), columnAttributes);
    return t.getHTML(columns & availableMeasurement);
  }

	/**
	 * Returns true if this type of report does not have a time component to
   * the result. This report is a single row of data.
	 *
	 * @return True if there is no time component to the page.
	 */
	public boolean isOneRow()
	{
		// Always true for this page, set in the constructor.
		return oneRow;
	}
}
