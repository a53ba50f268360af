package com.solritra.connect.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solritra.smtp.protocol.LoopbackSmtpServer;
import com.solritra.smtp.protocol.SmtpMessage;
import com.soltedex.connect.common.lib.crypto.TempCrypto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The file tools of com.solritra.connect.util, run through their command lines on files of a
 * temporary folder: the Base64 and encryption codecs, the XSL trial and the KCXML sender.
 */
public class FileToolsTest
{
	/**
	 * The umlauts are multi-byte in UTF-8 and the text has line ends, so a round trip must keep
	 * the bytes exactly.
	 */
	private static final byte[] CONTENT = "line one\nzweite Zeile \u00e4\u00f6\n".getBytes(StandardCharsets.UTF_8);

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String name, byte[] bytes) throws Exception
	{
		File f = tmp.newFile(name);
		Files.write(f.toPath(), bytes);
		return f;
	}

	private static byte[] read(File f) throws Exception
	{
		return Files.readAllBytes(f.toPath());
	}

	/**
	 * EncodeFile -b64 writes the RFC 2045 Base64 of the file; DecodeFile (option in any case)
	 * gives the bytes back.
	 */
	@Test
	public void base64EncodeAndDecode() throws Exception
	{
		File in = write("in.txt", CONTENT);
		File enc = new File(tmp.getRoot(), "enc.txt");
		File dec = new File(tmp.getRoot(), "dec.txt");
		EncodeFile.main(new String[] { "-b64", in.getPath(), enc.getPath() });
		// 27 bytes encode to 36 characters with no padding, below the 76-character line length, so
		// the expected text has no line breaks.
		assertEquals(Base64.getEncoder().encodeToString(CONTENT), new String(read(enc), StandardCharsets.US_ASCII));
		// The option in upper case checks that case is ignored.
		DecodeFile.main(new String[] { "-B64", enc.getPath(), dec.getPath() });
		assertArrayEquals(CONTENT, read(dec));
	}

	/**
	 * EncryptFile encrypts with the configured provider (then Base64), DecryptFile undoes both.
	 */
	@Test
	public void encryptAndDecrypt() throws Exception
	{
		// EncryptFile and DecryptFile use the installed provider, so it is installed before either
		// runs.
		TempCrypto.install();
		File in = write("in.txt", CONTENT);
		File enc = new File(tmp.getRoot(), "enc.b64");
		File dec = new File(tmp.getRoot(), "dec.txt");
		EncryptFile.main(new String[] { "-b64", in.getPath(), enc.getPath() });
		byte[] cipher = Base64.getDecoder().decode(read(enc));
		// The decoded bytes must differ from the input, or only Base64 would have been applied.
		assertFalse(Arrays.equals(CONTENT, cipher));
		DecryptFile.main(new String[] { "-b64", enc.getPath(), dec.getPath() });
		assertArrayEquals(CONTENT, read(dec));
	}

	/**
	 * XslTest compiles the stylesheet, runs it on the document and prints the result.
	 */
	@Test
	public void xslTrialPrintsResult() throws Exception
	{
		File xsl = write("t.xsl", ("<?xml version=\"1.0\"?>\n<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
			+ "<xsl:output method=\"text\"/><xsl:template match=\"/\">Hello <xsl:value-of select=\"/p/@name\"/>!</xsl:template></xsl:stylesheet>")
			.getBytes(StandardCharsets.UTF_8));
		File xml = write("t.xml", "<p name=\"World\"/>".getBytes(StandardCharsets.UTF_8));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The tool prints to System.out, which is captured here.
		PrintStream saved = System.out;
		System.setOut(new PrintStream(out, true));
		try
		{
			XslTest.main(new String[] { xsl.getPath(), xml.getPath() });
		}
		finally
		{
			// Restored in finally, so a failing run never leaves later output going into the
			// buffer.
			System.setOut(saved);
		}
		// The output is the assertion message; the result must follow the RESULTS: line.
		assertTrue(out.toString(), out.toString().contains("RESULTS:" + System.lineSeparator() + "Hello World!"));
	}

	/**
	 * SendKcXml mails the file's XML, as the text of the message, to the event listener's address.
	 */
	@Test
	public void kcXmlMailedToEventListener() throws Exception
	{
		String request = "<KCXML><EventRequest CompanyName=\"Default\" CampaignName=\"Welcome\"/></KCXML>";
		File file = write("req.kcxml", request.getBytes(StandardCharsets.UTF_8));
		LoopbackSmtpServer server = new LoopbackSmtpServer();
		try
		{
			SendKcXml sender = new SendKcXml();
			// Arguments are host, port and file.
			assertTrue(sender.initArgs(new String[] { "127.0.0.1", Integer.toString(server.getPort()), file.getPath() }));
			assertTrue(sender.sendMsg());
			assertEquals(1, server.messages.size());
			SmtpMessage message = server.messages.get(0);
			// The recipient is the event listener's address, not anything taken from the file.
			assertArrayEquals(new String[] { "eventlistener@events.example" }, message.getRecipients());
			assertTrue(new String(message.getData(), StandardCharsets.US_ASCII).contains(request));
		}
		finally
		{
			server.close();
		}
		// A port that is no number makes initArgs return false.
		assertFalse(new SendKcXml().initArgs(new String[] { "127.0.0.1", "smtp", file.getPath() }));
	}
}
