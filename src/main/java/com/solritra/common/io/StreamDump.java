package com.solritra.common.io;

import com.solritra.common.dump.DumpListItem;
import com.solritra.common.dump.DumpRow;

import java.text.DateFormat;
import java.util.Date;

/**
 * One row of the open stream listing: the stream's name, the bytes it has moved and when it was
 * opened.
 */
class StreamDump extends DumpListItem
{
	private static final long serialVersionUID = 1L;

	private String name;
	private long bytes;
	private long msOpened;

	StreamDump(String name, long bytes, long msOpened)
	{
		this.name = name;
		this.bytes = bytes;
		this.msOpened = msOpened;
	}

	public DumpRow getDumpRow()
	{
		DumpRow row = new DumpRow();
		row.addColumn(name);
		row.addColumn(bytes);
		row.addColumn(DateFormat.getDateTimeInstance().format(new Date(msOpened)));
		return row;
	}
}
