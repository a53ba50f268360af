/*
 * Feeds hand-built MIME messages to a DSNBounce whose counter hook is overridden, then checks what
 * the detection wrote back through the message's setters. Received keeps each setter's value in a
 * package-visible field that the asserts read. report builds a multipart/report whose
 * delivery-status part varies only in Action, Status and an optional folded Diagnostic-Code. The
 * tests read cCounted as starting at zero, which holds because JUnit 4 creates a new instance for
 * each test method.
 */
package com.solritra.smtp.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Delivery status notifications (RFC 3464) told apart from other messages.
 */
public class DSNBounceTest
{
	/**
	 * A received message that keeps what the DSN detection sets.
	 */
	static class Received implements ISMTPReceivedMessage
	{
		byte[] data;
		boolean failed;
		boolean permanent;
		String keyMatch;
		String bouncedError;

		Received(String text)
		{
			// ISO-8859-1 turns each character into exactly one byte, so the bytes the detection
			// reads match the text one to one.
			data = text.getBytes(StandardCharsets.ISO_8859_1);
		}

		public byte[] getData()
		{
			return data;
		}

		public void setDSNActionFailed(boolean failed)
		{
			this.failed = failed;
		}

		public void setDSNPermanentFailure(boolean permanent)
		{
			this.permanent = permanent;
		}

		public void setDSNKeyMatch(String keyMatch)
		{
			this.keyMatch = keyMatch;
		}

		public void setBouncedError(String bouncedError)
		{
			this.bouncedError = bouncedError;
		}
	}

	/**
	 * Counts calls to incrementCounters.
	 */
	private int cCounted = 0;

	/**
	 * Only the counter hook is replaced, so the detection logic runs as it is and the tests can
	 * see whether it counted.
	 */
	private DSNBounce dsn = new DSNBounce()
	{
		protected void incrementCounters()
		{
			cCounted++;
		}
	};

	/**
	 * With a diagnostic, the Diagnostic-Code header gets a tab-indented continuation line. The
	 * first test expects "smtp; " dropped and the continuation joined with one space, ending in "
	 * (folded)".
	 */
	private static Received report(String action, String status, String diagnostic)
	{
		return new Received("From: MAILER-DAEMON@mx.test\r\n"
			+ "To: kc.1.2.3@mailreceiver.test\r\n"
			+ "Subject: Delivery Status Notification\r\n"
			+ "MIME-Version: 1.0\r\n"
			+ "Content-Type: multipart/report; report-type=delivery-status; boundary=\"b1\"\r\n"
			+ "\r\n"
			+ "--b1\r\n"
			+ "Content-Type: text/plain\r\n"
			+ "\r\n"
			+ "Your message could not be delivered.\r\n"
			+ "--b1\r\n"
			+ "Content-Type: message/delivery-status\r\n"
			+ "\r\n"
			+ "Reporting-MTA: dns; mx.test\r\n"
			+ "Arrival-Date: Tue, 05 Mar 2024 14:03:09 +0100\r\n"
			+ "\r\n"
			+ "Final-Recipient: rfc822; user@customer.test\r\n"
			+ "Action: " + action + "\r\n"
			+ "Status: " + status + "\r\n"
			+ ((diagnostic == null) ? "" : "Diagnostic-Code: smtp; " + diagnostic + "\r\n\t(folded)\r\n")
			+ "\r\n"
			+ "--b1--\r\n");
	}

	@Test
	public void permanentFailureIsMarkedAndCounted()
	{
		// Action "failed" with a 5.x.x status: both flags are set, the Status value becomes
		// bouncedError, and the counter goes to 1.
		Received msg = report("failed", "5.1.1", "550 5.1.1 <user@customer.test>: Recipient address rejected");
		assertTrue(dsn.isApplicable(msg));
		assertTrue(msg.failed);
		assertTrue(msg.permanent);
		assertEquals("5.1.1", msg.bouncedError);
		assertEquals("550 5.1.1 <user@customer.test>: Recipient address rejected (folded)", msg.keyMatch);
		assertEquals(1, cCounted);
	}

	@Test
	public void failureAfterTemporaryErrorsIsNotPermanent()
	{
		// The status carries a trailing comment and there is no Diagnostic-Code. The expected
		// keyMatch "4.4.7" shows the comment is dropped and the status is used as the key. It is
		// not permanent, and the counter stays at 0.
		Received msg = report("failed", "4.4.7 (delivery time expired)", null);
		assertTrue(dsn.isApplicable(msg));
		assertTrue(msg.failed);
		assertFalse(msg.permanent);
		assertEquals("4.4.7", msg.keyMatch);
		assertEquals(0, cCounted);
	}

	@Test
	public void delayNoticeAndPlainMailAreNoBounces()
	{
		// "delayed" is not a bounce. The reply has an "Action: failed" line only in its body, with
		// no delivery-status part, so it is refused and no flag is set.
		assertFalse(dsn.isApplicable(report("delayed", "4.4.1", null)));
		Received reply = new Received("From: user@customer.test\r\nSubject: Re: offer\r\n\r\nAction: failed\r\n");
		assertFalse(dsn.isApplicable(reply));
		assertFalse(reply.failed);
		assertEquals(0, cCounted);
	}
}
