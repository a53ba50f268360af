package com.solritra.common.lib;

import com.solritra.common.dump.DumpListItem;
import com.solritra.common.dump.DumpRow;

/**
 * An entry of a DumpList made of a row that is already filled in.
 */
class RowDump extends DumpListItem
{
	private static final long serialVersionUID = 1L;

	/**
	 * The row is held as given, so later changes to it show in the dump.
	 */
	private DumpRow row;

	RowDump(DumpRow row)
	{
		this.row = row;
	}

	public DumpRow getDumpRow()
	{
		return row;
	}
}
