/*
 * Keeps one shared handle to MSG_DAY_AGG, built at class load and returned by getInstance;
 * getSumOf totals one named column through the inherited getSum.
 */
package com.soltedex.connect.server.vc;

import com.soltedex.connect.common.db.DataSummation;
import com.soltedex.connect.common.db.DataTable;

public class MsgDayAggTable extends DataTable
{
    private static MsgDayAggTable table = new MsgDayAggTable();

    public static MsgDayAggTable getInstance()
    {
        return table;
    }

    private MsgDayAggTable()
    {
        super("MSG_DAY_AGG");
    }
    
	public long getSumOf (String NameColumn) {
		DataSummation ds = new DataSummation(NameColumn);
		return getSum(ds);
	}
	
}
