package com.solritra.common.io;

import com.solritra.common.dump.Dump;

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
	/**
	 * The streams created and not yet closed.
	 */
	private static final OpenStreams openStreams = new OpenStreams("Output stream", "Bytes written", "Opened at");

	/** This stream's row of the list, which counts its bytes. */
	private final StreamDump row;

	/**
	 * @param name what the stream writes to, shown in the dump
	 * @param out the stream to write to
	 */
	public CRMOutputStream(String name, OutputStream out)
	{
		super(out);
		// When socket.getOutputStream throws, this line is never reached, so no entry is left for
		// that stream.
		row = openStreams.opened(name);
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
		// Counted after writing, so a write that throws adds nothing.
		out.write(b);
		row.bytes++;
	}

	/**
	 * Hands the whole block to the underlying stream at once rather than byte by byte.
	 */
	public void write(byte[] b, int off, int len) throws IOException
	{
		// super.write would loop byte by byte into write(int) and count every byte twice.
		// write(byte[]) lands here and counts once.
		out.write(b, off, len);
		row.bytes += len;
	}

	/**
	 * Flushes and closes the underlying stream and takes this stream off the open list, even when
	 * closing fails.
	 */
	public void close() throws IOException
	{
		openStreams.close(row, super::close);
	}

	/**
	 * @return a list of the open output streams, one row each
	 */
	public static Dump getStreamDump()
	{
		return openStreams.getDump();
	}
}
