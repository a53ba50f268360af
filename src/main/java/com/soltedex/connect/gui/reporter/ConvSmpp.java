/*
 * Builds the conversation-level report with one row per SMPP server over the selected period,
 * under a fixed, linked name column. The measurement masks are set before setURL and the name
 * column after it. loadList fetches the aggregates for convId at level 3, getSummary loads them on
 * first use and renders the first row, and getLinkUrl builds drill-down links.
 */
package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.db.DataObject;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlSummary;
import com.soltedex.connect.gui.reporter.db.SmppAggTimeDataList;

/**
 *  smpp over a period of time
 */

public class ConvSmpp extends BaseConversationReport {

    /**
     * Never set to true here, so isOneRow always returns false.
     */
    private boolean oneRow;

    public ConvSmpp(String URI, String query) {
        availableMeasurement = getMeasurement(getAvailableColumnsForSmpp());
        displayColumnMask = getMeasurement(getDefaultColumnsForSmpp());
        thisIsTimePage = true;

        setURL(URI, query);

        oneRow = false;
        columnAttributes.insertColumnAt(0,
                I18n.get("reports.view.label.smpp", loc),
                "name");
        columnAttributes.setLink(0);
        columnAttributes.setNumOfFixedColumns(1);
    }

    public void loadList() {

        // 3 = conversation level
        list = new SmppAggTimeDataList(
                3,
                convId, timeSelection, getStartDate(), getEndDate());
    }

    public String getSummary(long columns) {
        if (list == null) {
            loadList();
        }
        HtmlSummary summary = new HtmlSummary(list.getFirst(), columnAttributes);
        return summary.getHTML(columns & availableMeasurement);
    }

    public String getLinkUrl(int row, int col) {
        String res = null;
        if (row >= 0) {
            DataObject dob = list.getObject(row);
            // With smppServer_id 7 and timeSelection 3, the link ends in "smpp=7&timeSel=3";
            // negative rows give null.
            long smppId = dob.getLong("smppServer_id");

           res = linkUrl + "?"
                    + getQueryParams("dispCol,c,cs,conv")
                    + "smpp" + "=" + smppId + "&"
                    + "timeSel" + "=" + timeSelection;
        }
        return res;
    }

    public boolean isOneRow() {
        return oneRow;
    }

}
