/*
 * Builds the per-period message report for one campaign within a conversation. The constructor
 * picks its layout from timeSelection after setURL has run. Selections 1 and 2 give a single row
 * showing every available column. Other selections get a fixed date column at index 0, by week of
 * month for selections 7 and 11 and by day otherwise. loadList reads the aggregate for convId and
 * campId, and getSummary loads it on first use and renders its first row.
 */
package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlSummary;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.reporter.db.MsgAggTimeDataList;

/**
 *  campaign over a period of time
 */

public class CampTime extends BaseConversationReport {

    private boolean oneRow;


    public CampTime(String URI, String query) {
        availableMeasurement = getMeasurement(getAvailableColumnsForTime());
        displayColumnMask = getMeasurement(getDefaultColumnsForTime());
        thisIsTimePage = true;
        setURL(URI, query);

        // single-day selections are shown as one row
        if (timeSelection == 2 ||
            timeSelection == 1) {
            oneRow = true;
            // Replaces the default mask set at the start of the constructor, so a one-row view
            // shows all available measurements.
            displayColumnMask = availableMeasurement;
        } else {
            oneRow = false;
            // weekly selections are grouped by week of month
            if (timeSelection == 7 ||
                timeSelection == 11) {

                columnAttributes.insertColumnAt(0,
                                                I18n.get("reports.view.label.date",
                                                Localizer.getBrowserLocale()),
                                                "week_of_month");
                // If CompareByColumn is given type 4 for this column, it sorts through its
                // locale-collated string branch, because 4 is not one of its numeric or date
                // cases.
                columnAttributes.setFieldType(0, 4);
                columnAttributes.setRenderer(0, new WeekOfMonthColumnRender());
            } else {
                columnAttributes.insertColumnAt(0,
                                                I18n.get("reports.view.label.date",
                                                Localizer.getBrowserLocale()),
                                                "stat_day");
                columnAttributes.setFieldType(0, 6);
            }
            columnAttributes.setNumOfFixedColumns(1);
        }
    }

    public void loadList() {

        list = new MsgAggTimeDataList(convId, campId, timeSelection, getStartDate(), getEndDate());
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
