/*
 * Composes a MultipartMimeMessage that has an accented text body and a CSV file attached, and
 * writes its JavaMail message out as raw bytes. The test reads those bytes back in two ways:
 * ArchivedMessage checks the MIME and the plain text body, and a new MimeMessage checks the parts.
 */
package com.soltedex.connect.common.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soltedex.connect.common.bl.customer.ArchivedMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

/**
 * A report mail with its file attached, as composed for sending and read back as MIME.
 */
public class MultipartMimeMessageTest
{
	@Test
	public void textBodyAndFileAttachmentBecomeMultipart() throws Exception
	{
		File report = File.createTempFile("report", ".csv");
		FileWriter writer = new FileWriter(report);
		writer.write("day,sent\n1,42\n");
		writer.close();

		MultipartMimeMessage message = new MultipartMimeMessage();
		// The SMTP settings are given, but the test only composes and writes out the message and
		// never sends it.
		message.setSmtpServer("127.0.0.1");
		message.setSmtpPort(25);
		// With a UTF-8 body charset the accented letters must come back exactly as they were set.
		message.setBodyCharset("UTF-8");
		message.setBody("Your report \u00e9t\u00e9");
		message.addAttachment(report.getPath());
		message.composeMessage();
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		// jMessage holds the message that composeMessage built, and writeTo writes it out with its
		// headers as raw MIME.
		message.jMessage.writeTo(raw);

		ArchivedMessage archived = new ArchivedMessage(raw.toByteArray());
		assertTrue(archived.isValidMimeMessage());
		assertEquals("Your report \u00e9t\u00e9", archived.getPlainTextBody());
		MimeMessage parsed = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(raw.toByteArray()));
		Multipart parts = (Multipart) parsed.getContent();
		// There must be exactly two parts: the text body comes first and the file second, so index
		// 1 is the attachment. Its file name is the temp file's name, not its full path.
		assertEquals(2, parts.getCount());
		BodyPart attachment = parts.getBodyPart(1);
		assertEquals(Part.ATTACHMENT, attachment.getDisposition());
		assertEquals(report.getName(), attachment.getFileName());
		assertEquals("day,sent\n1,42\n", new String(attachment.getInputStream().readAllBytes()));
	}
}
