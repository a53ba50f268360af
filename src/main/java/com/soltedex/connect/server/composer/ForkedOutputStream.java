package com.soltedex.connect.server.composer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputStream that writes everything written to it to two underlying streams, in order:
 * first the main one, then the copy. Flushing and closing reach both.
 */
public class ForkedOutputStream extends OutputStream
{
	private OutputStream first;

	private OutputStream second;

	/**
	 * Sets the two streams; a subclass calls it before anything is written.
	 */
	protected void setOutputStreams(OutputStream first, OutputStream second)
	{
		this.first = first;
		this.second = second;
	}

	public void write(int b) throws IOException
	{
		// Both streams must be set before the first write. The main stream gets the data first, so
		// if it fails, the copy never sees that data.
		first.write(b);
		second.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException
	{
		first.write(b, off, len);
		second.write(b, off, len);
	}

	public void flush() throws IOException
	{
		first.flush();
		second.flush();
	}

	public void close() throws IOException
	{
		// The copy is closed even when closing the main stream throws. An exception from closing
		// the copy replaces the first one.
		try
		{
			first.close();
		}
		finally
		{
			second.close();
		}
	}
}
