/*
 * Shows a one-row summary of a single domain's measurements, scoped to a campaign, message,
 * segment or conversation when those ids are set. All available columns are shown unless
 * setDispCol narrows them.
 */
package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.gui.html.HtmlSummary;
import com.soltedex.connect.gui.reporter.db.DomainAggTimeDataList;

/**
 *  a domain within a conversation time over a period of time
 */

public class DomainSummary extends BaseConversationReport {
    private boolean oneRow;


    public DomainSummary(String URI, String query) {
        availableMeasurement = getMeasurement(getAvailableColumnsForDomain());
        oneRow = true;
        setURL(URI, query);
        displayColumnMask = this.availableMeasurement;
    }

    public void loadList() {
        // second argument selects the level: 1 domain, 2 campaign, 3 conversation, 4 message, 5 segment
        list = new DomainAggTimeDataList(  1, 1,
                domainId, 0, timeSelection, getStartDate(), getEndDate());

        // Later constructions replace the domain-only list: a campaign scope wins over a
        // conversation scope, and within a campaign mesgId wins over segId. For example, campId 5,
        // mesgId 0 and segId 9 gives level 5 with segment 9.
        if (campId != 0) {
            list = new DomainAggTimeDataList(1, 2,
                domainId, campId, timeSelection, getStartDate(), getEndDate());
            if (mesgId != 0) {
                list = new DomainAggTimeDataList(1, 4,
                    domainId, campId, mesgId, timeSelection, getStartDate(), getEndDate());
            } else if (segId != 0) {
                list = new DomainAggTimeDataList(1, 5,
                    domainId, campId, segId, timeSelection, getStartDate(), getEndDate());
            }
        } else if (convId != 0) {
            list = new DomainAggTimeDataList(1, 3,
                domainId, convId, timeSelection, getStartDate(), getEndDate());
        }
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

    public void setDispCol(long dispCol) {
        // Also sets disColModified, marking the mask as set by the caller.
        displayColumnMask = dispCol;
        this.disColModified = true;
    }

}
