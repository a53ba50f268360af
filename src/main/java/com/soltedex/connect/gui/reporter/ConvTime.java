/*
 * Builds the per-period message report for a whole conversation. After setURL, selections 1 and 2
 * produce a single row with every available column. All other selections add a fixed day column at
 * index 0. loadList reads the aggregate for convId, and getSummary loads it on first use and
 * renders the first row.
 */
package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlSummary;
import com.soltedex.connect.gui.reporter.db.MsgAggTimeDataList;

/**
 *  time of a conversation
 */

public class ConvTime extends BaseConversationReport {

    private boolean oneRow;


    public ConvTime(String URI, String query) {
        availableMeasurement = getMeasurement(getAvailableColumnsForTime());
        displayColumnMask = getMeasurement(getDefaultColumnsForTime());
        thisIsTimePage = true;
        setURL(URI, query);

        // single-day selections are shown as one row
        if (timeSelection == 2 ||
            timeSelection == 1) {
            oneRow = true;
            displayColumnMask = availableMeasurement;
        } else {
            oneRow = false;
            columnAttributes.insertColumnAt(0,
                                            I18n.get("reports.view.label.date", loc),
                                            "stat_day");
            // Type 6 is the code CompareByColumn compares as dates, treating a null day as the
            // epoch.
            columnAttributes.setFieldType(0, 6);
            columnAttributes.setNumOfFixedColumns(1);
        }
    }

    public void loadList() {

        list = new MsgAggTimeDataList(convId, timeSelection, getStartDate(), getEndDate());
    }

    public String getSummary(long columns) {
        if (list == null) {
            loadList();
        }
        HtmlSummary summary = new HtmlSummary(list.getFirst(), columnAttributes);
        return summary.getHTML(columns & availableMeasurement);
    }

    public boolean isOneRow() {
        return oneRow;
    }
}
