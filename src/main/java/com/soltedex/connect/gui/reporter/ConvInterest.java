/*
 * Builds the report of interests within one conversation, one row per interest under a fixed name
 * column with no link. The available and default measurement masks are set before setURL. loadList
 * fetches segment-interest aggregates for convId over the time selection and its dates.
 */
package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.reporter.db.MsgSegIntDataList;

/**
 *  interests in a conversation
 */

public class ConvInterest extends BaseConversationReport {

    public ConvInterest(String URI, String query) {
        availableMeasurement = getMeasurement(getAvailableColumnsForInterest());

        displayColumnMask = getMeasurement(getDefaultColumnsForInterest());
        setURL(URI, query);
        columnAttributes.insertColumnAt(0,
                I18n.get("reports.view.label.interest", loc),
                "name");
        columnAttributes.setNumOfFixedColumns(1);

    }

    public void loadList() {

        list = new MsgSegIntDataList(convId);
        ((MsgSegIntDataList) list).setTimeParam(timeSelection, startDate, endDate);
        ((MsgSegIntDataList) list).loadList(1);

    }
}
