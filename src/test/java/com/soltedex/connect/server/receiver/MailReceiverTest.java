package com.soltedex.connect.server.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solritra.smtp.protocol.SmtpMessage;
import com.soltedex.connect.server.cm.MailPathTrial;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Replies and bounces to campaign messages, received over SMTP and handled. Runs behind the
 * licence check against the seeded database of database.properties.
 */
public class MailReceiverTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The Mail Receiver takes a bounce over SMTP and stores it for the Mail Processor, with the
	 * reply context (customer, instance, event queue) of the address it was sent to.
	 */
	@Test
	public void bounceReceivedOverSmtpIsStoredWithItsContext() throws Exception
	{
		String out = MailPathTrial.run(ReceiverTrial.class, "STORED", 120, "receive",
			Integer.toString(MailPathTrial.freePort()));
		// 250 is the SMTP code for an accepted message. The stored entry then carries event queue
		// 0.
		assertTrue(out, out.contains("REPLY 250"));
		assertTrue(out, out.contains("STORED " + MailPathTrial.ID + " " + ReceiverTrial.INSTANCE
			+ " 0 Undelivered Mail Returned to Sender"));
	}

	/**
	 * The Mail Processor's reply handlers find a delivery status notification of a failed
	 * delivery (5.1.1), taken by the Mail Receiver of the same VM, to be a permanent bounce
	 * (type 4) of the customer's campaign message, and log it for the Profiler's update of the
	 * customer's reply history.
	 */
	@Test
	public void bounceHandledAsPermanentAndLoggedForHistory() throws Exception
	{
		String out = MailPathTrial.run(ReceiverTrial.class, "HANDLED", 300, "bounce",
			Integer.toString(MailPathTrial.freePort()));
		assertTrue(out, out.contains("HANDLED customer=" + MailPathTrial.ID + " instance=" + ReceiverTrial.INSTANCE
			+ " type=4 status=5.1.1 bounce=true"));
	}

	/**
	 * An abuse report of the campaign message whose copy has no From line is matched to the
	 * customer through the copy's Message-ID, handled by the Spam FBL handler and logged.
	 */
	@Test
	public void abuseReportWithoutFromFoundByMessageId() throws Exception
	{
		String out = MailPathTrial.run(ReceiverTrial.class, "HANDLED", 300, "fbl",
			Integer.toString(MailPathTrial.freePort()));
		assertTrue(out, out.contains("HANDLED customer=" + MailPathTrial.ID + " instance=" + ReceiverTrial.INSTANCE));
	}

	/**
	 * A reply that its handler archives (as the Unexpected Reply handler of the seed does) is kept
	 * in the archive folder as it was received.
	 */
	@Test
	public void archivedReplyHoldsTheMessage() throws Exception
	{
		UnexpectedReplyHandler handler = new UnexpectedReplyHandler();
		// Archiving into the temporary folder, so the one file found there is the archived reply.
		handler.setArchiving(true, tmp.getRoot().getPath());
		handler.archive(new ReceiverMessage(new SmtpMessage("", new String[] { ReceiverTrial.address() }, ReceiverTrial.notification())));
		File[] kept = tmp.getRoot().listFiles();
		assertEquals(1, kept.length);
		// Compared as the whole message, so the archive must hold the bytes as received, with
		// nothing added.
		assertEquals(new String(ReceiverTrial.notification()), new String(Files.readAllBytes(kept[0].toPath())));
	}

	/**
	 * A reply with no text part at all (only an attachment) has no body to match, so a body
	 * filter finds nothing in it.
	 */
	@Test
	public void replyWithoutTextPartHasNoBodyToMatch() throws Exception
	{
		// A single attachment part with no text part, so the message has no body to match.
		byte[] reply = ("From: customer@customer.example\r\n"
			+ "To: " + ReceiverTrial.address() + "\r\n"
			+ "Subject: scan\r\n"
			+ "MIME-Version: 1.0\r\n"
			+ "Content-Type: application/pdf\r\n"
			+ "Content-Transfer-Encoding: base64\r\n"
			+ "\r\n"
			+ "JVBERi0xLjQK\r\n").getBytes("US-ASCII");
		ReceiverMessage msg = new ReceiverMessage(new SmtpMessage("", new String[] { ReceiverTrial.address() }, reply));
		// null, not an empty string, says there is no body.
		assertNull(msg.getFieldToMatch("body"));
	}

	/**
	 * Bounce keywords that hold grouped alternatives are still separated by the bar between
	 * them, each keeping its own status code.
	 */
	@Test
	public void groupedBounceKeywordsKeepTheirOwnCodes() throws Exception
	{
		DSNStatusMapper mapper = DSNStatusMapper.getInstance();
		// A bar inside parentheses belongs to its group. Only the bars between keywords separate
		// them, and each code in angle brackets is dropped from the pattern.
		assertEquals("(mailbox|user) unknown|(over|exceeded) quota",
			mapper.parseBounceCodes("(mailbox|user) unknown<code=5.1.1>|(over|exceeded) quota<code=5.2.2>"));
		// Each code is mapped under its keyword's text as it stands without the code.
		assertEquals("5.1.1", mapper.getKeywordCodeMappings().get("(mailbox|user) unknown"));
		assertEquals("5.2.2", mapper.getKeywordCodeMappings().get("(over|exceeded) quota"));
	}
}
