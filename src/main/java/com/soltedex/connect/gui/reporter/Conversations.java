/*
 * Builds the report of conversations for one company, one row per conversation under a fixed,
 * linked name column. loadList fetches message aggregates for companyId over the time range.
 * getLinkUrl turns a row into a link carrying its conversation_id and the timeSelection.
 */
package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.db.DataObject;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.reporter.db.MsgAggDataList;

/**
 *  conversations of a company
 */


public class Conversations extends BaseConversationReport {

    /**
     * Stays 0 unless setCompanyId is called, and loadList reads it when building the list, so it
     * must be set first.
     */
    private long companyId = 0;

    public Conversations(String URI, String query) {
        availableMeasurement = getMeasurement(getAvailableColumns());
        displayColumnMask = getMeasurement(getDefaultColumns());

        setURL(URI, query);
        columnAttributes.insertColumnAt(0,
                I18n.get("reports.view.label.conversation", loc),
                "name");
        columnAttributes.setLink(0);
        columnAttributes.setNumOfFixedColumns(1);
    }

    public void loadList() {

        list = new MsgAggDataList();
        ((MsgAggDataList) list).setCompanyId(companyId);
        ((MsgAggDataList) list).setTimeParam(timeSelection, this.getStartDate(), this.getEndDate());
        ((MsgAggDataList) list).loadList(3);
    }

    public String getLinkUrl(int row, int col) {
        String res = null;
        // Negative rows give null, so no link is produced for them.
        if (row >= 0) {
            DataObject dob = list.getObject(row);
            long conv = dob.getLong("conversation_id");

            res = linkUrl + "?"
                    + getQueryParams("dispCol,c,cs")
                    + "conv" + "=" + conv + "&"
                    + "timeSel" + "=" + timeSelection;
        }
        return res;
    }

    public void setCompanyId(long id) {
        companyId = id;
    }
}
