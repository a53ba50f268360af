/*
 * Builds the conversation-level report with one row per domain over the selected period, headed by
 * a fixed, linked domain-name column. The constructor sets the available and default measurement
 * masks, then calls setURL and adds the name column. loadList fetches the aggregates for convId.
 * getSummary loads them on first use and renders the first row, and getLinkUrl builds each row's
 * drill-down link.
 */
package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.db.DataObject;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlSummary;
import com.soltedex.connect.gui.reporter.db.DomainAggTimeDataList;

/**
 *  domains in a conversation
 */

public class ConvDomain extends BaseConversationReport {

    private boolean oneRow;


    public ConvDomain(String URI, String query) {
        availableMeasurement = getMeasurement(getAvailableColumnsForDomain());
        displayColumnMask = getMeasurement(getDefaultColumnsForDomain());
        thisIsTimePage = true;
        setURL(URI, query);

        oneRow = false;
        columnAttributes.insertColumnAt(0,
                I18n.get("reports.view.label.domain", loc),
                "name");
        columnAttributes.setLink(0);
        columnAttributes.setNumOfFixedColumns(1);
    }

    public void loadList() {

        // 3 = conversation level
        list = new DomainAggTimeDataList(
                3,
                convId, timeSelection, getStartDate(), getEndDate());
    }

    public String getSummary(long columns) {
        if (list == null) {
            loadList();
        }
        HtmlSummary summary = new HtmlSummary(list.getFirst(), columnAttributes);
        // The AND keeps only the requested columns that are also available.
        return summary.getHTML(columns & availableMeasurement);
    }

    public String getLinkUrl(int row, int col) {
        String res = null;
        if (row >= 0) {
            DataObject dob = list.getObject(row);
            // The link carries this domain_id as the domain parameter, together with the current
            // timeSelection.
            long domain = dob.getLong("domain_id");

            res = linkUrl + "?"
                    + getQueryParams("dispCol,c,cs,conv")
                    + "domain" + "=" + domain + "&"
                    + "timeSel" + "=" + timeSelection;
        }
        return res;
    }

    public boolean isOneRow() {
        return oneRow;
    }
}
