package com.soltedex.connect.common.http;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Buffered input of an HTTP connection: header lines are read as ISO-8859-1 text, the body as
 * bytes.
 */
public class HttpInputStream extends BufferedInputStream
{
	public HttpInputStream(Socket socket) throws IOException
	{
		super(socket.getInputStream());
	}

	/**
	 * Reads a line ended by LF or CRLF.
	 *
	 * @return the line without its ending, or null at the end of the stream
	 */
	public String readLine() throws IOException
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream(80);
		int c = read();
		// End of stream before any byte gives null; an empty line gives the empty string.
		if (c == -1)
		{
			return null;
		}
		while (c != -1 && c != '\n')
		{
			line.write(c);
			c = read();
		}
		byte[] bytes = line.toByteArray();
		int length = bytes.length;
		// Only one trailing CR is dropped; a CR elsewhere in the line stays.
		if (length > 0 && bytes[length - 1] == '\r')
		{
			length--;
		}
		return new String(bytes, 0, length, "ISO-8859-1");
	}
}
