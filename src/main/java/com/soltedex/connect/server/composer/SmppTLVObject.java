package com.soltedex.connect.server.composer;

import java.util.BitSet;

/**
 * An optional parameter (TLV) that an SMPP server sends with each message: its value type, its
 * length limits and its value, built from the stored definition and text value. The type codes
 * are those of SmppTLV and SmppServerTLV; hex-based values take two hex digits per byte.
 */
public class SmppTLVObject
{
	/** the value class that the library's tag definition takes (null for an empty TLV) */
	public Class tlv_type;

	public int tlv_min_len;

	public int tlv_max_len;

	/** the value, of class tlv_type */
	public Object tlv_value;

	/**
	 * @param id the tag id
	 * @param type the type code: 0 empty, 1 string, 2 short, 3 int, 4 long, 5 hex string,
	 *             6 byte (in hex), 7 bit set (in hex)
	 * @param minLen the shortest value, in bytes
	 * @param maxLen the longest value, in bytes
	 * @param value the value as stored
	 * @throws IgnoreTLVException if the type is unknown or the value does not parse as its type
	 */
	public SmppTLVObject(long id, int type, int minLen, int maxLen, String value)
			throws IgnoreTLVException
	{
		tlv_min_len = minLen;
		tlv_max_len = maxLen;
		try
		{
			switch (type)
			{
				case 0:
					tlv_type = null;
					tlv_value = null;
					break;
				case 1:
					tlv_type = String.class;
					tlv_value = value;
					break;
				case 2:
					tlv_type = Number.class;
					// Trimmed first, so " 12 " parses. An empty or blank value fails and the TLV
					// is ignored.
					tlv_value = Short.valueOf(value.trim());
					break;
				case 3:
					tlv_type = Number.class;
					tlv_value = Integer.valueOf(value.trim());
					break;
				case 4:
					tlv_type = Number.class;
					tlv_value = Long.valueOf(value.trim());
					break;
				case 5:
					tlv_type = byte[].class;
					tlv_value = hexToBytes(value);
					break;
				case 6:
					tlv_type = Number.class;
					// Only the first byte is kept: "0AFF" gives 0x0A. An empty value fails on the
					// index and the TLV is ignored.
					tlv_value = Byte.valueOf(hexToBytes(value)[0]);
					break;
				case 7:
					BitSet bits = new BitSet();
					// Eight bits per byte: "0180" sets bit 0 (from 0x01) and bit 15 (from 0x80).
					hexToBits(value, bits, 8);
					tlv_type = BitSet.class;
					tlv_value = bits;
					break;
				default:
					throw new IgnoreTLVException("TLV " + id + " has the unknown type " + type);
			}
		}
		catch (RuntimeException e)
		{
			throw new IgnoreTLVException("TLV " + id + " has a bad value " + value + ": " + e);
		}
	}

	/**
	 * Parses hex text, two digits per byte: "0A1B" gives the bytes 0x0A and 0x1B.
	 *
	 * @throws NumberFormatException if the text has an odd length or a character that is no hex digit
	 */
	public static byte[] hexToBytes(String hex)
	{
		if (hex.length() % 2 != 0)
		{
			throw new NumberFormatException("Odd number of hex digits: " + hex);
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
		{
			// Radix 16 accepts either case. The cast keeps the low 8 bits, so "FF" gives 255 and
			// then the byte -1.
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/**
	 * Sets in the bit set the bits of the hex text's bytes: bit j of byte i (j = 0 the lowest) is
	 * bit i * bitsPerByte + j of the set, as the library writes a bit mask.
	 *
	 * @throws NumberFormatException if the text is no hex
	 */
	public static void hexToBits(String hex, BitSet bits, int bitsPerByte)
	{
		byte[] bytes = hexToBytes(hex);
		for (int i = 0; i < bytes.length; i++)
		{
			for (int j = 0; j < bitsPerByte; j++)
			{
				// The mask tests only the low 8 bits, so a negative byte such as 0x80 still sets
				// bit 7 alone.
				if ((bytes[i] & (1 << j)) != 0)
				{
					bits.set(i * bitsPerByte + j);
				}
			}
		}
	}

	/**
	 * Thrown for a stored TLV that cannot be sent; the server's TLV list leaves it out.
	 */
	public static class IgnoreTLVException extends Exception
	{
		public IgnoreTLVException(String message)
		{
			super(message);
		}
	}
}
