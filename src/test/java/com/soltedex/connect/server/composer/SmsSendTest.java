package com.soltedex.connect.server.composer;

import static org.junit.Assert.assertTrue;

import com.soltedex.connect.server.cm.MailPathTrial;

import org.junit.Test;

/**
 * An SMS interaction of a standard campaign is run by the conversation manager, and the SMPP
 * Composer (through the default SMS send handler) binds to the campaign's SMSC, a loopback SMSC,
 * and submits the message body to the customer's SMS number. Runs behind the licence check
 * against the seeded database of database.properties.
 */
public class SmsSendTest
{
	@Test
	public void smsSubmittedToSmsc() throws Exception
	{
		String out = MailPathTrial.run(MailPathTrial.class, "SUBMITTED", 120, "sms",
			Integer.toString(MailPathTrial.freePort()), Integer.toString(MailPathTrial.freePort()));
		// The output is the assertion message; the newline makes the whole body match, not only
		// its start.
		assertTrue(out, out.contains("SUBMITTED " + MailPathTrial.SMS_NUMBER + " Spring offer: 20% off today\n"));
	}
}
