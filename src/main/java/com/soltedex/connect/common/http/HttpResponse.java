package com.soltedex.connect.common.http;

import com.soltedex.connect.common.sysparam.tracker.CompactPolicyHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * An HTTP response: read from a server by {@link HttpConnection}, or built by the tracker and
 * sent to a browser.
 */
public class HttpResponse extends HttpMessage
{
	protected int responseCode;
	protected String responsePhrase;

	protected HttpResponse()
	{
	}

	/**
	 * Builds a response to send.
	 */
	public HttpResponse(int responseCode, String responsePhrase)
	{
		this.responseCode = responseCode;
		this.responsePhrase = responsePhrase;
	}

	/**
	 * Reads a response from the server: status line, headers and body. Without a Content-Length
	 * header the body runs to the end of the stream (the requests ask for "Connection: close").
	 *
	 * @throws InvalidHttpResponseException if the status line is missing or malformed
	 */
	public HttpResponse(Socket socket) throws IOException
	{
		HttpInputStream in = new HttpInputStream(socket);
		String line = in.readLine();
		if (line == null)
		{
			throw new InvalidHttpResponseException("No response");
		}
		// The limit of 3 keeps spaces in the reason phrase: "HTTP/1.1 404 Not Found" gives
		// "HTTP/1.1", "404" and "Not Found".
		String[] parts = line.split(" ", 3);
		// The version prefix is matched in any case. A line with a single token is rejected.
		if (parts.length < 2 || !parts[0].toUpperCase().startsWith("HTTP/"))
		{
			throw new InvalidHttpResponseException("Bad status line: " + line);
		}
		setHttpVersion(parts[0]);
		try
		{
			// A code that is not a number gets the same exception as a malformed line, not a
			// NumberFormatException.
			responseCode = Integer.parseInt(parts[1]);
		}
		catch (NumberFormatException e)
		{
			throw new InvalidHttpResponseException("Bad status line: " + line);
		}
		// A status line without a phrase, such as "HTTP/1.1 200", gives an empty phrase instead of
		// null, so toString and getOutputBytes never print "null".
		responsePhrase = (parts.length > 2) ? parts[2] : "";
		readHeaders(in);
		if (getHeaderFieldValue("Content-Length") != null)
		{
			readBody(in);
		}
		else
		{
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// With no Content-Length, the end of the body is where the server closes the stream.
			while ((n = in.read(buffer)) != -1)
			{
				body.write(buffer, 0, n);
			}
			setBody(body.toByteArray());
		}
	}

	public int getResponseCode()
	{
		return responseCode;
	}

	/**
	 * @return true for a 3xx redirection
	 */
	public boolean isRedirection()
	{
		return responseCode >= 300 && responseCode < 400;
	}

	/**
	 * @return true when trying again later may succeed: 408 Request Timeout, 503 Service
	 *         Unavailable and 504 Gateway Timeout
	 */
	public boolean isTransientFailure()
	{
		return responseCode == 408 || responseCode == 503 || responseCode == 504;
	}

	/**
	 * @return true when the resource was found: a 2xx or 3xx code
	 */
	public boolean isValid()
	{
		return responseCode >= 200 && responseCode < 400;
	}

	/**
	 * Adds the P3P compact policy header of the TR.CompactPolicyHeader setting, so that browsers
	 * accept the tracker's cookies; an empty setting adds nothing.
	 */
	public void addCompactPolicy()
	{
		String policy = CompactPolicyHeader.getInstance().getString();
		// A setting of only whitespace adds nothing. The trimmed value is placed between the
		// quotes of CP.
		if (policy != null && policy.trim().length() > 0)
		{
			addHeader("P3P", "CP=\"" + policy.trim() + "\"");
		}
	}

	/**
	 * @return the status line, the headers and the body, as sent on the wire
	 */
	public byte[] getOutputBytes()
	{
		// ISO-8859-1 writes one byte per character. The status line comes before everything the
		// base class writes.
		byte[] statusLine = (getHttpVersion() + " " + responseCode + " " + responsePhrase + "\r\n").getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
		byte[] rest = super.getOutputBytes();
		byte[] all = new byte[statusLine.length + rest.length];
		System.arraycopy(statusLine, 0, all, 0, statusLine.length);
		System.arraycopy(rest, 0, all, statusLine.length, rest.length);
		return all;
	}

	/**
	 * @return the status line, for trace messages
	 */
	public String toString()
	{
		return getHttpVersion() + " " + responseCode + " " + responsePhrase;
	}
}
