package com.solritra.common.io;

import com.solritra.common.dump.Dump;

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
	/**
	 * The streams created and not yet closed.
	 */
	private static final OpenStreams openStreams = new OpenStreams("Input stream", "Bytes read", "Opened at");

	/** This stream's row of the list, which counts its bytes. */
	private final StreamDump row;

	/**
	 * @param name what the stream reads from, shown in the dump
	 * @param in the stream to read from
	 */
	public CRMInputStream(String name, InputStream in)
	{
		super(in);
		// When socket.getInputStream throws, this line is never reached, so nothing is listed for
		// that stream.
		row = openStreams.opened(name);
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
		// -1 marks the end of the stream and is not a byte.
		if (c >= 0)
		{
			row.bytes++;
		}
		return c;
	}

	public int read(byte[] b, int off, int len) throws IOException
	{
		// FilterInputStream.read(byte[]) comes here, so whole-array reads are counted once; -1 at
		// the end and 0 for an empty request add nothing.
		int n = super.read(b, off, len);
		if (n > 0)
		{
			row.bytes += n;
		}
		return n;
	}

	/**
	 * Closes the underlying stream and takes this stream off the open list, even when closing
	 * fails.
	 */
	public void close() throws IOException
	{
		// super::close closes the wrapped stream; the list entry goes even when that throws.
		openStreams.close(row, super::close);
	}

	/**
	 * @return a list of the open input streams, one row each
	 */
	public static Dump getStreamDump()
	{
		return openStreams.getDump();
	}
}
