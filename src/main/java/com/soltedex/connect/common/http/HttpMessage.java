package com.soltedex.connect.common.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * What HTTP requests and responses share: the protocol version, the header fields (in order,
 * names compared without regard to case) and the body.
 */
public class HttpMessage implements Cloneable
{
	private String httpVersion = "HTTP/1.0";
	private Vector<String[]> headers = new Vector<String[]>();
	/**
	 * Starts empty so getOutputBytes works when no body was set; setBody needs a non-null array.
	 */
	private byte[] body = new byte[0];

	public String getHttpVersion()
	{
		return httpVersion;
	}

	public void setHttpVersion(String httpVersion)
	{
		this.httpVersion = httpVersion;
	}

	/**
	 * Adds a header field; a name may occur several times (e.g. Set-Cookie).
	 */
	public void addHeader(String name, String value)
	{
		headers.addElement(new String[] { name, value });
	}

	/**
	 * @return the value of the first header field of that name, or null
	 */
	public String getHeaderFieldValue(String name)
	{
		for (int i = 0; i < headers.size(); i++)
		{
			String[] header = headers.elementAt(i);
			if (header[0].equalsIgnoreCase(name))
			{
				return header[1];
			}
		}
		return null;
	}

	/**
	 * @return the values of all header fields of that name, in order; empty if there is none
	 */
	public String[] getHeaderFieldValues(String name)
	{
		Vector<String> values = new Vector<String>();
		for (int i = 0; i < headers.size(); i++)
		{
			String[] header = headers.elementAt(i);
			if (header[0].equalsIgnoreCase(name))
			{
				values.addElement(header[1]);
			}
		}
		return values.toArray(new String[values.size()]);
	}

	public void setBody(byte[] body)
	{
		this.body = body;
	}

	/**
	 * Reads header lines up to the empty line that ends them. A line starting with a space or
	 * tab continues the value of the line before.
	 */
	protected void readHeaders(HttpInputStream in) throws IOException
	{
		String line;
		while ((line = in.readLine()) != null && line.length() > 0)
		{
			// A continuation line before any header has nothing to join and falls through to the
			// colon check.
			if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && headers.size() > 0)
			{
				String[] last = headers.lastElement();
				last[1] = last[1] + " " + line.trim();
				continue;
			}
			int colon = line.indexOf(':');
			// colon > 0 drops lines without a colon and lines with an empty name.
			if (colon > 0)
			{
				addHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
			}
		}
	}

	/**
	 * Reads the body, as long as the Content-Length header says; without that header there is
	 * no body.
	 */
	protected void readBody(HttpInputStream in) throws IOException
	{
		// Only the first Content-Length header counts.
		String length = getHeaderFieldValue("Content-Length");
		if (length == null)
		{
			return;
		}
		int size;
		try
		{
			size = Integer.parseInt(length.trim());
		}
		catch (NumberFormatException e)
		{
			throw new InvalidHttpResponseException("Bad Content-Length: " + length);
		}
		byte[] bytes = new byte[size];
		int read = 0;
		// read() may return fewer bytes than asked, so this loops until all size bytes are in.
		while (read < size)
		{
			int n = in.read(bytes, read, size - read);
			if (n == -1)
			{
				throw new InvalidHttpResponseException("Body ended after " + read + " of " + size + " bytes");
			}
			read += n;
		}
		body = bytes;
	}

	/**
	 * @return the header fields, one "name: value" line each
	 */
	public String dumpHeaders()
	{
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < headers.size(); i++)
		{
			String[] header = headers.elementAt(i);
			buff.append(header[0]).append(": ").append(header[1]).append("\r\n");
		}
		return buff.toString();
	}

	/**
	 * @return the header fields, the empty line after them and the body, as sent on the wire
	 */
	public byte[] getOutputBytes()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream(256 + body.length);
		// ISO-8859-1 matches how readLine decodes headers, one byte per char; chars outside it are
		// written as '?'.
		byte[] head = (dumpHeaders() + "\r\n").getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
		out.write(head, 0, head.length);
		out.write(body, 0, body.length);
		return out.toByteArray();
	}

	/**
	 * @return the header fields as text, for trace messages
	 */
	public String toString()
	{
		return dumpHeaders();
	}

	/**
	 * @return a copy with its own header list, so headers added to it leave this one unchanged
	 */
	public Object clone()
	{
		try
		{
			HttpMessage copy = (HttpMessage) super.clone();
			// super.clone() shares the Vector and its arrays; both are copied because readHeaders
			// changes a header's value in place. The body array stays shared.
			copy.headers = new Vector<String[]>();
			for (int i = 0; i < headers.size(); i++)
			{
				copy.headers.addElement(headers.elementAt(i).clone());
			}
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			// Cannot happen, since this class implements Cloneable.
			throw new InternalError(e.toString());
		}
	}
}
