package com.soltedex.connect.server.receiver;

import static org.junit.Assert.assertTrue;

import com.soltedex.connect.server.cm.MailPathTrial;

import org.junit.Test;

/**
 * Replies taken from peers on loopback: a POP3 mailbox that the Mail Processor polls, and an SMSC
 * that delivers to the SMPP Receiver. Runs behind the licence check against the seeded database of
 * database.properties.
 */
public class InboundReplyTest
{
	/**
	 * The Mail Processor takes a delivery status notification from an active mailbox, its reply
	 * handler finds it a permanent bounce (type 4) of the customer's campaign message, which is
	 * logged for the Profiler, and the message is taken from the mailbox, so that the next poll
	 * does not handle it again.
	 */
	@Test
	public void bounceFromMailboxHandledAndTakenFromIt() throws Exception
	{
		// LEFT 0 ties the handled bounce to a mailbox emptied by the same poll.
		String out = MailPathTrial.run(InboundTrial.class, "LEFT", 300, "mailbox");
		assertTrue(out, out.contains("HANDLED customer=" + MailPathTrial.ID + " instance=" + ReceiverTrial.INSTANCE
			+ " type=4 status=5.1.1\nLEFT 0\n"));
	}

	/**
	 * The SMPP Receiver, bound as a receiver, acknowledges the reply that the SMSC delivers right
	 * after the bind, and stores it for the Mail Processor.
	 */
	@Test
	public void smsReplyDeliveredBySmscIsAckedAndStored() throws Exception
	{
		// A free port for the loopback SMSC, passed to the trial VM as its SMSCPORT.
		String out = MailPathTrial.run(InboundTrial.class, "STORED", 120, "sms", Integer.toString(MailPathTrial.freePort()));
		// Status 0 is the receiver's acknowledgement with no error.
		assertTrue(out, out.contains("ACKED 0\n"));
		assertTrue(out, out.contains("STORED " + MailPathTrial.SMS_NUMBER + " 5550100 STOP\n"));
	}
}
