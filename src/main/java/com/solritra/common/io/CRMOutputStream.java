package com.solritra.common.io;

import com.solritra.common.dump.Dump;
import com.solritra.common.dump.DumpList;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * An output stream with a name that counts the bytes written through it. Every stream is listed
 * from its creation until it is closed, so the dump of open streams shows streams that were never
 * closed.
 */
public class CRMOutputStream extends FilterOutputStream
{
	private static final String[] streamDumpHeaders = { "Output stream", "Bytes written", "Opened at" };

	/**
	 * The streams created and not yet closed.
	 */
	private static VArray openStreams = new VArray();

	private String name;
	private long bytesWritten = 0;
	private long msOpened = CRMTime.getCurrentMillis();

	/**
	 * @param name what the stream writes to, shown in the dump
	 * @param out the stream to write to
	 */
	public CRMOutputStream(String name, OutputStream out)
	{
		super(out);
		this.name = name;
		synchronized (openStreams)
		{
			openStreams.addElement(this);
		}
	}

	/**
	 * Writes to the socket's output stream.
	 *
	 * @throws IOException if the socket has no output stream (closed or not connected)
	 */
	public CRMOutputStream(String name, Socket socket) throws IOException
	{
		this(name, socket.getOutputStream());
	}

	public void write(int b) throws IOException
	{
		out.write(b);
		bytesWritten++;
	}

	/**
	 * Hands the whole block to the underlying stream at once rather than byte by byte.
	 */
	public void write(byte[] b, int off, int len) throws IOException
	{
		out.write(b, off, len);
		bytesWritten += len;
	}

	/**
	 * Flushes and closes the underlying stream and takes this stream off the open list, even when
	 * closing fails.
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
	 * @return a list of the open output streams, one row each
	 */
	public static Dump getStreamDump()
	{
		VArray items = new VArray();
		synchronized (openStreams)
		{
			for (int i = 0; i < openStreams.size(); i++)
			{
				CRMOutputStream s = (CRMOutputStream) openStreams.elementAt(i);
				items.addElement(new StreamDump(s.name, s.bytesWritten, s.msOpened));
			}
		}
		return new DumpList(streamDumpHeaders, items);
	}
}
