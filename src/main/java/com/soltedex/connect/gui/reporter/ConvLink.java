/*
 * Builds the report of links within one conversation, one row per link under a fixed name column
 * that is not marked as a link. The measurement masks are set before setURL. loadList fetches
 * segment-link aggregates for convId over the time selection and its dates.
 */
package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.reporter.db.MsgSegLinkDataList;

/**
 *  link in a conversation
 */

public class ConvLink extends BaseConversationReport {
    String linkUrl;

    public ConvLink(String URI, String query) {
        availableMeasurement = getMeasurement(getAvailableColumnsForLink());

        displayColumnMask = getMeasurement(getDefaultColumnsForLink());
        setURL(URI, query);
        columnAttributes.insertColumnAt(0,
                I18n.get("reports.view.label.link", loc),
                "name");
        columnAttributes.setNumOfFixedColumns(1);

    }

    public void loadList() {

        list = new MsgSegLinkDataList(convId);
        ((MsgSegLinkDataList) list).setTimeParam(timeSelection, startDate, endDate);
        ((MsgSegLinkDataList) list).loadList(2);
    }
}
