package com.soltedex.connect.server.composer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solritra.smtp.protocol.AsciiString;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.mail.internet.MimeUtility;

import org.junit.Test;

/**
 * Base64 transfer encoding of message parts and headers, and the archive copy of a message
 * written to the SMTP stream.
 */
public class MimeEncodingTest
{
	@Test
	public void base64BodyIsCutInLinesOf76() throws Exception
	{
		byte[] binary = new byte[100];
		for (int i = 0; i < binary.length; i++)
		{
			// i * 7 wraps through the whole byte range, so the data is not text.
			binary[i] = (byte) (i * 7);
		}
		AsciiString out = new AsciiString();

		assertTrue(MimeTransferEncoder.encodeBinary(binary, MimeTransferEncoder.ENCODE_BASE64, out));

		String[] lines = out.toString().split("\r\n");
		// 100 bytes give 136 Base64 characters (34 groups of 4): one line of 76 and one of 60.
		assertEquals(2, lines.length);
		assertEquals(76, lines[0].length());
		assertArrayEquals(binary, Base64.getMimeDecoder().decode(out.toString()));
	}

	@Test
	public void archiveGetsEveryByteWrittenToTheMessageStream() throws Exception
	{
		ByteArrayOutputStream smtp = new ByteArrayOutputStream();
		MessageArchiverOutputStream tee = new MessageArchiverOutputStream(smtp);

		tee.write('S');
		// Offset 0 and length 12 cover the whole array.
		tee.write("ubject: hi\r\n".getBytes("US-ASCII"), 0, 12);
		tee.flush();

		assertEquals("Subject: hi\r\n", smtp.toString("US-ASCII"));
		assertArrayEquals(smtp.toByteArray(), tee.toByteArray());
	}

	@Test
	public void longSubjectKeepsACharacterBeyondTheBasicPlaneWhole() throws Exception
	{
		// 61 chars, too long for one encoded word and halved at 30: the flower's two chars sit at
		// 29 and 30.
		String subject = "Spring offer for our members \uD83C\uDF38 today only, 20% off the list!";
		AsciiString out = new AsciiString();

		MimeTransferEncoder.encodeHeaderText(subject, "UTF-8", MimeTransferEncoder.ENCODE_BASE64, out);

		// unfold rejoins the folded encoded words; the equality shows no word ends inside the
		// surrogate pair.
		assertEquals(subject, MimeUtility.decodeText(MimeUtility.unfold(out.toString())));
	}
}
