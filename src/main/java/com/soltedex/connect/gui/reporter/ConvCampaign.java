/*
 * Builds the report of campaigns within one conversation, one row per campaign under a fixed,
 * linked name column. Which measurement columns exist depends on a system parameter read when the
 * object is created. loadList fetches message aggregates for convId, filtered by campaign type and
 * time range. getLinkUrl turns a row into a drill-down link carrying its campaign_id.
 */
package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.db.DataObject;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.common.sysparam.dbm.UseValuesFromInstanceLog;
import com.soltedex.connect.gui.reporter.db.MsgAggDataList;

/**
 *  campaigns in a conversation
 */

public class ConvCampaign extends BaseConversationReport {

    /**
     * Read once per instance, before the constructor body runs, so getAvailableColumns already
     * sees it when the constructor calls it.
     */
    private boolean fetchInstanceLog = UseValuesFromInstanceLog.getInstance().getBoolean();

    public ConvCampaign(String URI, String query) {
        setURL(URI, query);

        availableMeasurement = getMeasurement(getAvailableColumns());
        columnAttributes.insertColumnAt(0,
                I18n.get("reports.view.label.campaign", loc),
                "name");
        columnAttributes.setLink(0);
        columnAttributes.setNumOfFixedColumns(1);

    }

    public void loadList() {

        list = new MsgAggDataList(convId);
        ((MsgAggDataList) list).setCampaignType(campTypeSelection);
        ((MsgAggDataList) list).setTimeParam(timeSelection, getStartDate(), getEndDate());
        ((MsgAggDataList) list).loadList(1);
    }

    public String getLinkUrl(int row, int col) {
        String res = null;
        if (row >= 0) {
            DataObject dob = list.getObject(row);
            long campaign = dob.getLong("campaign_id");

            // With campaign_id 42 and timeSelection 3, the link ends in "camp=42&timeSel=3";
            // negative rows give null.
            res = linkUrl + "?"
                    + getQueryParams("dispCol,c,cs,conv")
                    + "camp" + "=" + campaign + "&"
                    + "timeSel" + "=" + timeSelection;
        }
        return res;
    }

    protected long[] getAvailableColumns() {
      // The instance-log list offers 27 bits and leaves some out, such as 4 and 0x10; the other
      // list offers all 37 bits from 1 to 0x1000000000. Values from 0x80000000 up carry an L
      // suffix, because without it 0x80000000 is a negative int.
      return (fetchInstanceLog) ?
        new long[] {1, 2, 8, 32, 0x0800, 0x2000, 0x4000, 0x8000,
                    0x10000, 0x20000, 0x40000, 0x80000,
                    0x100000, 0x200000, 0x400000, 0x800000,
                    0x1000000, 0x2000000, 0x4000000, 0x8000000,
                    0x10000000, 0x20000000, 0x40000000, 0x80000000L,
                    0x100000000L, 0x400000000L, 0x1000000000L} :
            new long[] {1, 2, 4, 8, 0x10, 0x20, 0x40, 0x80,
                       0x100, 0x200, 0x400, 0x800,
                       0x1000, 0x2000, 0x4000, 0x8000,
                       0x10000, 0x20000, 0x40000, 0x80000,
                       0x100000, 0x200000, 0x400000, 0x800000,
                       0x1000000, 0x2000000, 0x4000000, 0x8000000,
                       0x10000000, 0x20000000, 0x40000000, 0x80000000L,
                       0x100000000L, 0x200000000L, 0x400000000L, 0x800000000L, 0x1000000000L};

    }

}
