package com.solritra.common.io;

import com.solritra.common.dump.Dump;
import com.solritra.common.dump.DumpList;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * An input stream with a name that counts the bytes read through it. Every stream is listed from
 * its creation until it is closed, so the dump of open streams shows streams that were never
 * closed.
 */
public class CRMInputStream extends FilterInputStream
{
	private static final String[] streamDumpHeaders = { "Input stream", "Bytes read", "Opened at" };

	/**
	 * The streams created and not yet closed.
	 */
	private static VArray openStreams = new VArray();

	private String name;
	private long bytesRead = 0;
	private long msOpened = CRMTime.getCurrentMillis();

	/**
	 * @param name what the stream reads from, shown in the dump
	 * @param in the stream to read from
	 */
	public CRMInputStream(String name, InputStream in)
	{
		super(in);
		this.name = name;
		synchronized (openStreams)
		{
			openStreams.addElement(this);
		}
	}

	/**
	 * Reads from the socket's input stream.
	 *
	 * @throws IOException if the socket has no input stream (closed or not connected)
	 */
	public CRMInputStream(String name, Socket socket) throws IOException
	{
		this(name, socket.getInputStream());
	}

	public int read() throws IOException
	{
		int c = super.read();
		if (c >= 0)
		{
			bytesRead++;
		}
		return c;
	}

	public int read(byte[] b, int off, int len) throws IOException
	{
		int n = super.read(b, off, len);
		if (n > 0)
		{
			bytesRead += n;
		}
		return n;
	}

	/**
	 * Closes the underlying stream and takes this stream off the open list, even when closing
	 * fails.
	 */
	public void close() throws IOException
	{
		try
		{
			super.close();
		}
		finally
		{
			synchronized (openStreams)
			{
				openStreams.removeElement(this);
			}
		}
	}

	/**
	 * @return a list of the open input streams, one row each
	 */
	public static Dump getStreamDump()
	{
		VArray items = new VArray();
		synchronized (openStreams)
		{
			for (int i = 0; i < openStreams.size(); i++)
			{
				CRMInputStream s = (CRMInputStream) openStreams.elementAt(i);
				items.addElement(new StreamDump(s.name, s.bytesRead, s.msOpened));
			}
		}
		return new DumpList(streamDumpHeaders, items);
	}
}
