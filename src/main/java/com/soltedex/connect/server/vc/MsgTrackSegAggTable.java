/*
 * Keeps one MSG_TRACK_SEG_AGG handle, built once in a static field and handed out by getInstance;
 * getSumOf builds a DataSummation for the given column and returns the inherited getSum result.
 */
package com.soltedex.connect.server.vc;

import com.soltedex.connect.common.db.DataSummation;
import com.soltedex.connect.common.db.DataTable;

public class MsgTrackSegAggTable extends DataTable
{
    private static MsgTrackSegAggTable table = new MsgTrackSegAggTable();

    public static MsgTrackSegAggTable getInstance()
    {
        return table;
    }

    private MsgTrackSegAggTable()
    {
        super("MSG_TRACK_SEG_AGG");
    }
    
	public long getSumOf (String NameColumn) {
		DataSummation ds = new DataSummation(NameColumn);
		return getSum(ds);
	}
}
