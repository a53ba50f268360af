/*
 * Reports message aggregates for one segment over time and can chart them. The constructor sets
 * the column masks and parses the URL, which yields the time selection that decides the row
 * layout. The list, summary and chart are all built lazily, and loadChart reuses the list.
 */
package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlSummary;
import com.soltedex.connect.gui.html.TimeChartData;
import com.soltedex.connect.gui.reporter.db.MsgAggTimeDataList;

public class SegTime extends BaseConversationReport {
  private boolean oneRow;

  public SegTime(String URI, String query) {
    availableMeasurement = getMeasurement(getAvailableColumnsForTime());
    displayColumnMask = getMeasurement(getDefaultColumnsForTime());
    thisIsTimePage = true;
    setURL(URI, query);

    // Selections 1 and 2 give one summary row with every available column; any other selection
    // adds a fixed leading date column read from stat_day.
    if (timeSelection == 2 || timeSelection == 1) {
      oneRow = true;
      displayColumnMask = availableMeasurement;
    } else {
      oneRow = false;

      columnAttributes.insertColumnAt(0, I18n.get("reports.view.label.date", loc), "stat_day");
      columnAttributes.setFieldType(0, 6);
      columnAttributes.setNumOfFixedColumns(1);
    }
  }

  public void loadList() {
    list = new MsgAggTimeDataList(convId, campId, 0, segId, timeSelection, getStartDate(), getEndDate());
  }

  public String getSummary(long columns) {
    if( list == null) {
      loadList();
    }

    HtmlSummary t = new HtmlSummary(list.getFirst(), columnAttributes);
    return t.getHTML( columns  & availableMeasurement);
  }

  public boolean isOneRow() {
    return oneRow;
  }


  protected void loadChart () {
    if (chart != null) return;
    if (list == null) loadList();
    chart = new TimeChartData(list, columnAttributes, timeSelection, getStartDate(), getEndDate());
    setChartSeries();
  }
}
