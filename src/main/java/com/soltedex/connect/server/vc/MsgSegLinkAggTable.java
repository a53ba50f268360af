/*
 * Keeps one eagerly created handle to MSG_SEG_LINK_AGG, reached only via getInstance because the
 * constructor is private; getSumOf wraps a column name in a DataSummation and returns getSum's
 * total.
 */
package com.soltedex.connect.server.vc;

import com.soltedex.connect.common.db.DataSummation;
import com.soltedex.connect.common.db.DataTable;

public class MsgSegLinkAggTable extends DataTable
{
    private static MsgSegLinkAggTable table = new MsgSegLinkAggTable();

    public static MsgSegLinkAggTable getInstance()
    {
        return table;
    }

    private MsgSegLinkAggTable()
    {
        super("MSG_SEG_LINK_AGG");
    }
    
	public long getSumOf (String NameColumn) {
		DataSummation ds = new DataSummation(NameColumn);
		return getSum(ds);
	}
}
