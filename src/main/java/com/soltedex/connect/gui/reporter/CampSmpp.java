/*
 * Builds a campaign-level report table with one row per SMPP server over the selected period,
 * headed by a fixed, linked name column. The constructor fixes the available and default
 * measurement masks before setURL, then inserts the name column. loadList fills the shared list,
 * getSummary loads that list on first use, and getLinkUrl reads it row by row to build drill-down
 * links.
 */
package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.db.DataObject;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlSummary;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.reporter.db.SmppAggTimeDataList;

/**
 *  smpp servers in a campaign over a period of time
 */

public class CampSmpp extends BaseConversationReport {

    /**
     * Never set to true in this class, so isOneRow reports false.
     */
    private boolean oneRow;


    public CampSmpp(String URI, String query) {
        availableMeasurement = getMeasurement(getAvailableColumnsForSmpp());
        displayColumnMask = getMeasurement(getDefaultColumnsForSmpp());
        thisIsTimePage = true;
        setURL(URI, query);

        oneRow = false;
        columnAttributes.insertColumnAt(0,
                I18n.get("reports.view.label.smpp", Localizer.getBrowserLocale()),
                "name");
        columnAttributes.setLink(0);
        columnAttributes.setNumOfFixedColumns(1);
    }

    public void loadList() {

        // 2 = campaign level
        list = new SmppAggTimeDataList(
                2,
                campId, timeSelection, getStartDate(), getEndDate());
    }

    public String getSummary(long columns) {
        if (list == null) {
            loadList();
        }
        HtmlSummary summary = new HtmlSummary(list.getFirst(), columnAttributes);
        // Only columns that are both requested and available are rendered: with columns 0b1101 and
        // availableMeasurement 0b0101, the summary gets 0b0101.
        return summary.getHTML(columns & availableMeasurement);
    }

    public String getLinkUrl(int row, int col) {
        String res = null;
        if (row >= 0) {
            DataObject dob = list.getObject(row);
            long smppId = dob.getLong("smppserver_id");

            res = linkUrl + "?"
                    + getQueryParams("dispCol,c,cs,conv,camp")
                    + "smpp" + "=" + smppId + "&"
                    + "timeSel" + "=" + timeSelection;
        }
        return res;
    }

    public boolean isOneRow() {
        return oneRow;
    }
}
