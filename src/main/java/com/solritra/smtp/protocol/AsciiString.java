package com.solritra.smtp.protocol;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A growing buffer of 8-bit characters in which a message is built in its wire form, so that the
 * text is neither converted nor re-encoded on the way out. Each char appended is stored as one
 * byte (its low 8 bits): text outside US-ASCII must be encoded by the caller first.
 */
public class AsciiString
{
	private byte[] bytes;
	private int count = 0;

	public AsciiString()
	{
		this(64);
	}

	/**
	 * @param capacity the initial number of bytes the buffer holds before it grows
	 */
	public AsciiString(int capacity)
	{
		// A capacity below 16 is raised to 16.
		bytes = new byte[Math.max(capacity, 16)];
	}

	public AsciiString append(byte b)
	{
		ensureCapacity(count + 1);
		bytes[count++] = b;
		return this;
	}

	public AsciiString append(char c)
	{
		// Only the low 8 bits are kept: 0xE9 stays 0xE9, but 0x20AC becomes 0xAC.
		return append((byte) c);
	}

	/**
	 * Appends each char of the string as a byte; null appends "null", as a StringBuffer does.
	 */
	public AsciiString append(String s)
	{
		String text = String.valueOf(s);
		int len = text.length();
		// Grows once for the whole string instead of once per char.
		ensureCapacity(count + len);
		for (int i = 0; i < len; i++)
		{
			bytes[count++] = (byte) text.charAt(i);
		}
		return this;
	}

	public AsciiString append(AsciiString other)
	{
		// Appending the buffer to itself works, as the length is read before the copy.
		ensureCapacity(count + other.count);
		System.arraycopy(other.bytes, 0, bytes, count, other.count);
		count += other.count;
		return this;
	}

	/**
	 * Ends the current line with CR LF.
	 */
	public AsciiString appendCRLF()
	{
		return append('\r').append('\n');
	}

	/**
	 * Empties the buffer; its memory is kept for the next use.
	 */
	public void clear()
	{
		// Old bytes stay in the array; writeTo and toString use only the first count.
		count = 0;
	}

	public void writeTo(OutputStream out) throws IOException
	{
		out.write(bytes, 0, count);
	}

	/**
	 * @return the bytes as ISO-8859-1 text, one char per byte
	 */
	public String toString()
	{
		return new String(bytes, 0, count, StandardCharsets.ISO_8859_1);
	}

	private void ensureCapacity(int needed)
	{
		if (needed > bytes.length)
		{
			// At least doubles: 16 full bytes plus a 40-char string give max(56, 32) = 56.
			byte[] larger = new byte[Math.max(needed, bytes.length * 2)];
			System.arraycopy(bytes, 0, larger, 0, count);
			bytes = larger;
		}
	}
}
