package com.solritra.common.io;

import com.solritra.common.dump.Dump;
import com.solritra.common.dump.DumpList;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;

import java.io.Closeable;
import java.io.IOException;

/**
 * The streams of one direction that were created and not yet closed, so the dump of open streams
 * shows streams that were never closed.
 */
class OpenStreams
{
	private final String[] headers;
	private final VArray<StreamDump> streams = new VArray<StreamDump>();

	/**
	 * @param headers the dump's column headers: stream, bytes, opened at
	 */
	OpenStreams(String... headers)
	{
		// The three headers must match the three cells that StreamDump.getDumpRow adds.
		this.headers = headers;
	}

	/**
	 * Lists a new stream until it is closed.
	 *
	 * @param name what the stream reads from or writes to, shown in the dump
	 * @return the stream's row, whose byte count the stream keeps
	 */
	StreamDump opened(String name)
	{
		// The opening time is taken when the stream is made, not at its first byte.
		StreamDump row = new StreamDump(name, 0, CRMTime.getCurrentMillis());
		synchronized (streams)
		{
			streams.addElement(row);
		}
		return row;
	}

	/**
	 * Closes a stream and takes it off the list, even when closing fails.
	 *
	 * @param row the row that opened returned
	 * @param inherited the close of the stream's base class
	 */
	void close(StreamDump row, Closeable inherited) throws IOException
	{
		try
		{
			inherited.close();
		}
		finally
		{
			// In finally, so a stream whose close throws still leaves the list.
			synchronized (streams)
			{
				streams.removeElement(row);
			}
		}
	}

	/**
	 * @return a list of the open streams, one row each, with the byte counts of now
	 */
	Dump getDump()
	{
		VArray items = new VArray();
		synchronized (streams)
		{
			// Each row is copied under the lock, so the dump keeps the counts of this moment while
			// the streams keep counting into their own rows.
			for (int i = 0; i < streams.size(); i++)
			{
				items.addElement(new StreamDump(streams.elementAt(i)));
			}
		}
		return new DumpList(headers, items);
	}
}
