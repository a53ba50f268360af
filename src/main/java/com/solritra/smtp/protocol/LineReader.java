package com.solritra.smtp.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the lines of an SMTP stream as bytes. A line ends with LF, CR LF being the norm; the line
 * end is not part of the line.
 */
class LineReader
{
	private InputStream in;
	private ByteArrayOutputStream line = new ByteArrayOutputStream(128);

	/**
	 * @param in a buffered stream
	 */
	LineReader(InputStream in)
	{
		this.in = in;
	}

	/**
	 * Reads from another stream from now on, e.g. once the connection is encrypted.
	 */
	void setInput(InputStream in)
	{
		this.in = in;
	}

	/**
	 * @param max the longest line taken, in bytes
	 * @return the next line, or null at the end of the stream
	 * @throws IOException also when the line is longer than max
	 */
	byte[] readLine(int max) throws IOException
	{
		line.reset();
		int c;
		// Reads one byte at a time, so the stream passed in should be buffered. Only LF ends a
		// line; a CR before it is stripped below.
		while ((c = in.read()) != '\n')
		{
			if (c < 0)
			{
				// A last line without LF is still returned. Null comes only when the stream ends
				// with nothing read.
				return (line.size() == 0) ? null : line.toByteArray();
			}
			// A CR counts towards max. With max 1000, a CR LF line carries at most 999 bytes of
			// text.
			if (line.size() >= max)
			{
				throw new IOException("SMTP line longer than " + max + " bytes");
			}
			line.write(c);
		}
		byte[] bytes = line.toByteArray();
		int len = bytes.length;
		// Only one trailing CR is removed. A CR elsewhere in the line stays.
		if (len > 0 && bytes[len - 1] == '\r')
		{
			byte[] trimmed = new byte[len - 1];
			System.arraycopy(bytes, 0, trimmed, 0, len - 1);
			return trimmed;
		}
		return bytes;
	}
}
