package com.soltedex.connect.server.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A standard campaign's scheduled interaction, due now, is run by the conversation manager
 * (interaction to instance, targeting of the subscribed customer, execution) and its message is
 * composed by the Mail Composer and sent to the mail farm, a loopback SMTP server; the
 * conversation manager's sync of the composer's logs then marks the customer's queue row as sent,
 * and the Message Archiver keeps the message in the customer's message history.
 * Runs behind the licence check against the seeded database of database.properties.
 */
public class CampaignSendTest
{
	@Test
	public void campaignMessageSentToMailFarmSyncedAndArchived() throws Exception
	{
		// Waits up to 300 s for the "ARCHIVED" line, the last one the job prints, so the ARRIVED
		// and SYNCED lines are already in the output; the two free ports are for the mail farm and
		// the web server.
		String out = MailPathTrial.run(MailPathTrial.class, "ARCHIVED", 300, "campaign",
			Integer.toString(MailPathTrial.freePort()), Integer.toString(MailPathTrial.freePort()));
		assertTrue(out, out.contains("ARRIVED " + MailPathTrial.CUSTOMER_ADDRESS + "\n"));
		// sender name, reply context (customer.instance.event queue) and subject
		assertTrue(out, out.matches("(?s).*From: \"Spring Shop\" <kc\\." + MailPathTrial.ID + "\\.\\d+\\.0@mailreceiver\\.example>\n.*"));
		assertTrue(out, out.contains("Subject: Spring offer\n"));
		// the header block ends with an empty line before the body that the web server served
		assertTrue(out, out.contains("\n\nSpring offer inside.\n"));
		assertTrue(out, out.contains("SYNCED status=1 type=1 sent=true"));
		assertTrue(out, out.contains("ARCHIVED true"));
	}

	@Test
	public void alternativeBodiesAreClosedOnceBeforeTheAttachments() throws Exception
	{
		// Only the "SYNCED" line is awaited here; this test does not look at the archive.
		String out = MailPathTrial.run(MailPathTrial.class, "SYNCED", 300, "attachments",
			Integer.toString(MailPathTrial.freePort()), Integer.toString(MailPathTrial.freePort()));
		assertTrue(out, out.contains("ARRIVED " + MailPathTrial.CUSTOMER_ADDRESS + "\n"));
		// Only the message, from ARRIVED to the END line, is searched, so boundaries elsewhere in
		// the output are not counted.
		String message = out.substring(out.indexOf("ARRIVED "), out.indexOf("\nEND\n"));
		// the multipart/alternative part ends once, before the first attachment
		assertEquals(message, 1, message.split("\\.MimeBoundarY--", -1).length - 1);
		assertTrue(message, message.indexOf(".MimeBoundarY--") < message.indexOf("filename=\"terms1.txt\""));
		assertTrue(message, message.contains("filename=\"terms2.txt\""));
	}
}
