package com.soltedex.connect.common.lib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * Base64 encoding and decoding (RFC 2045 alphabet, no line breaks in the output).
 * Decoding skips whitespace, so encoded text read from files or wrapped over lines is accepted.
 */
public final class Base64
{
	private Base64()
	{
	}

	/**
	 * Encodes the bytes to Base64 text.
	 *
	 * @param source the bytes to encode
	 * @return the Base64 text
	 */
	public static String encodeBytes(byte[] source)
	{
		// Uses the basic encoder: '=' padding and no line separators, whatever the input length.
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	/**
	 * Encodes the bytes to Base64 and returns the encoded text as US-ASCII bytes.
	 *
	 * @param source the bytes to encode
	 * @return the Base64 text as bytes
	 */
	public static byte[] encodeBytesToBytes(byte[] source)
	{
		return java.util.Base64.getEncoder().encode(source);
	}

	/**
	 * Serializes the object with Java serialization and encodes the serialized form.
	 *
	 * @param object the object to encode
	 * @return the Base64 text of the serialized object
	 * @throws IOException if the object cannot be serialized
	 */
	public static String encodeObject(Serializable object) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		out.close();
		return encodeBytes(bytes.toByteArray());
	}

	/**
	 * Decodes Base64 text.
	 *
	 * @param encoded the Base64 text
	 * @return the decoded bytes
	 * @throws IOException if the text is not valid Base64
	 */
	public static byte[] decode(String encoded) throws IOException
	{
		try
		{
			// US_ASCII turns any non-ASCII character into '?', which is not in the alphabet, so
			// such input fails as invalid Base64.
			return decode(encoded.getBytes(StandardCharsets.US_ASCII));
		}
		catch (IllegalArgumentException e)
		{
			// Only the String overload converts the decoder's IllegalArgumentException into an
			// IOException.
			throw new IOException("Invalid Base64 input: " + e.getMessage());
		}
	}

	/**
	 * Decodes Base64 text given as bytes.
	 *
	 * @param encoded the Base64 text as bytes
	 * @return the decoded bytes
	 * @throws IllegalArgumentException if the input is not valid Base64
	 */
	public static byte[] decode(byte[] encoded)
	{
		// Sized for the worst case, where nothing is skipped. Only the first length bytes are
		// decoded.
		byte[] compact = new byte[encoded.length];
		int length = 0;
		for (int i = 0; i < encoded.length; i++)
		{
			byte b = encoded[i];
			// Only space, tab, CR and LF are skipped. Any other character outside the alphabet
			// still makes the decoder throw.
			if (b != ' ' && b != '\t' && b != '\r' && b != '\n')
			{
				compact[length++] = b;
			}
		}
		// Empty input, or input that is all whitespace, decodes to an empty array.
		return java.util.Base64.getDecoder().decode(java.util.Arrays.copyOf(compact, length));
	}
}
