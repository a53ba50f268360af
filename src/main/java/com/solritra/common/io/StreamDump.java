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
	/** The bytes the stream has moved, counted by the stream. */
	long bytes;
	private long msOpened;

	StreamDump(String name, long bytes, long msOpened)
	{
		this.name = name;
		this.bytes = bytes;
		this.msOpened = msOpened;
	}

	/**
	 * @param row the row to copy, so that the copy keeps the byte count of now
	 */
	StreamDump(StreamDump row)
	{
		this(row.name, row.bytes, row.msOpened);
	}

	public DumpRow getDumpRow()
	{
		DumpRow row = new DumpRow();
		row.addColumn(name);
		row.addColumn(bytes);
		// Uses the VM's default locale and time zone; a new DateFormat each call, as DateFormat
		// instances must not be shared between threads.
		row.addColumn(DateFormat.getDateTimeInstance().format(new Date(msOpened)));
		return row;
	}
}
