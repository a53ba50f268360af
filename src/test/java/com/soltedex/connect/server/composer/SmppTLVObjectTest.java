package com.soltedex.connect.server.composer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import ie.omk.smpp.message.tlv.Tag;

import org.junit.Test;

/**
 * The optional parameters of an SMPP server, from their stored type and text value to the bytes
 * that the SMPP library sends.
 */
public class SmppTLVObjectTest
{
	@Test
	public void storedValuesEncodeAsTheirTypes() throws Exception
	{
		assertEquals("0580", wire(0x1500, new SmppTLVObject(0x1500, 7, 2, 2, "0580")));
		assertEquals("0A1BFF", wire(0x1501, new SmppTLVObject(0x1501, 5, 3, 3, "0A1BFF")));
		assertEquals("FE", wire(0x1502, new SmppTLVObject(0x1502, 6, 1, 1, "FE")));
		// Type 2 takes a decimal text: 300 is written as the two bytes 0x012C.
		assertEquals("012C", wire(0x1503, new SmppTLVObject(0x1503, 2, 2, 2, "300")));
		// Hex text may be lower case.
		assertArrayEquals(new byte[] { 0x0A, (byte) 0xFF }, SmppTLVObject.hexToBytes("0aff"));
	}

	@Test
	public void unparsableOrUnknownValuesAreIgnored()
	{
		// An odd hex length, non-hex digits, a non-number and type 9 each throw
		// IgnoreTLVException.
		String[][] bad = { { "5", "0A1" }, { "7", "ZZ" }, { "3", "many" }, { "9", "1" } };
		for (int i = 0; i < bad.length; i++)
		{
			try
			{
				new SmppTLVObject(0x1510, Integer.parseInt(bad[i][0]), 1, 4, bad[i][1]);
				fail("accepted type " + bad[i][0] + " value " + bad[i][1]);
			}
			catch (SmppTLVObject.IgnoreTLVException expected)
			{
			}
		}
	}

	/**
	 * @return the value as the library writes it for a tag defined from the object, in hex
	 */
	private static String wire(int id, SmppTLVObject tlv) throws Exception
	{
		Tag tag = Tag.defineTag(id, tlv.tlv_type, null, tlv.tlv_min_len, tlv.tlv_max_len);
		// The buffer is sized by the encoder's own value length.
		int length = tag.getEncoder().getValueLength(tag, tlv.tlv_value);
		byte[] bytes = new byte[length];
		tag.getEncoder().writeTo(tag, tlv.tlv_value, bytes, 0);
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < bytes.length; i++)
		{
			// & 0xff keeps negative bytes from sign-extending into eight hex digits.
			hex.append(String.format("%02X", bytes[i] & 0xff));
		}
		return hex.toString();
	}
}
