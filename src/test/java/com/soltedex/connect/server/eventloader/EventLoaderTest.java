package com.soltedex.connect.server.eventloader;

import static org.junit.Assert.assertTrue;

import com.soltedex.connect.server.cm.MailPathTrial;

import org.junit.Test;

/**
 * An event request for a customer of an event campaign, sent to the Event Loader over SMTP, is
 * accepted and queued for the customer in the campaign's conversation. Runs behind the licence
 * check against the seeded database of database.properties.
 */
public class EventLoaderTest
{
	@Test
	public void eventRequestOverSmtpIsQueued() throws Exception
	{
		String out = MailPathTrial.run(MailPathTrial.class, "DONE", 120, "event", Integer.toString(MailPathTrial.freePort()));
		assertTrue(out, out.contains("REPLY 250 Message accepted"));
		// The newline makes the line end after both IDs; on failure the message shows the whole
		// output.
		assertTrue(out, out.contains("QUEUED " + MailPathTrial.ID + " " + MailPathTrial.ID + "\n"));
	}
}
