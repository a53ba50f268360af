package com.solritra.smtp.receiver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * Recognizes a delivery status notification (RFC 3464) that reports a failed delivery: a message
 * with a message/delivery-status part in which a recipient has the action "failed". What the
 * notification tells of the first failed recipient is kept in the message.
 */
public abstract class DSNBounce
{
	/**
	 * One Session with empty properties is shared, and is only used to parse messages.
	 */
	private static final Session session = Session.getInstance(new Properties());

	/**
	 * Tells whether the message reports a failed delivery, and if so marks it: failed, permanent
	 * unless the status is 4.x.x, with the status as the bounced error and the diagnostic (else
	 * the status) as the key match. incrementCounters is called for a permanent failure.
	 */
	public boolean isApplicable(ISMTPReceivedMessage msg)
	{
		String report;
		try
		{
			// A message that cannot be parsed counts as not a bounce.
			Part part = findStatusPart(new MimeMessage(session, new ByteArrayInputStream(msg.getData())));
			if (part == null)
			{
				return false;
			}
			report = readText(part.getInputStream());
		}
		catch (MessagingException e)
		{
			return false;
		}
		catch (IOException e)
		{
			return false;
		}

		// the per-message fields come first, then the fields of each recipient, the groups
		// separated by empty lines
		String[] groups = report.replace("\r\n", "\n").replace('\r', '\n').split("\n[ \t]*\n");
		for (int i = 0; i < groups.length; i++)
		{
			Hashtable<String, String> fields = parseFields(groups[i]);
			String action = fields.get("action");
			if (action == null || !action.equalsIgnoreCase("failed"))
			{
				continue;
			}
			// "5.1.1 (user unknown)" gives "5.1.1".
			String status = firstWord(fields.get("status"));
			String diagnostic = fields.get("diagnostic-code");
			// "smtp; 550 5.1.1 User unknown" becomes "550 5.1.1 User unknown".
			if (diagnostic != null && diagnostic.indexOf(';') >= 0)
			{
				// drop the diagnostic type, e.g. "smtp;"
				diagnostic = diagnostic.substring(diagnostic.indexOf(';') + 1).trim();
			}
			// A missing status counts as permanent.
			boolean permanent = (status == null || !status.startsWith("4"));
			msg.setDSNActionFailed(true);
			msg.setDSNPermanentFailure(permanent);
			msg.setBouncedError(status);
			msg.setDSNKeyMatch((diagnostic != null) ? diagnostic : (status != null) ? status : "Action: failed");
			if (permanent)
			{
				incrementCounters();
			}
			// Only the first failed recipient is reported.
			return true;
		}
		return false;
	}

	/**
	 * Called once for each notification of a permanent delivery failure.
	 */
	protected abstract void incrementCounters();

	/**
	 * Finds the first message/delivery-status part, depth first through multiparts.
	 */
	private static Part findStatusPart(Part part) throws MessagingException, IOException
	{
		if (part.isMimeType("message/delivery-status"))
		{
			return part;
		}
		if (part.isMimeType("multipart/*"))
		{
			Multipart multipart = (Multipart) part.getContent();
			for (int i = 0; i < multipart.getCount(); i++)
			{
				Part found = findStatusPart(multipart.getBodyPart(i));
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	private static String readText(InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0)
		{
			bytes.write(buffer, 0, n);
		}
		// One char per byte, so reading never fails on the charset.
		return new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	/**
	 * @return the fields of a group by lower case name, folded lines joined; the first of fields
	 *         of the same name is kept
	 */
	private static Hashtable<String, String> parseFields(String group)
	{
		Hashtable<String, String> fields = new Hashtable<String, String>();
		// Folded lines are joined with one space: "Diagnostic-Code: smtp; 550\n  no such user"
		// gives "smtp; 550 no such user".
		String[] lines = group.replaceAll("\n[ \t]+", " ").split("\n");
		for (int i = 0; i < lines.length; i++)
		{
			int colon = lines[i].indexOf(':');
			// Lines with no name before the colon, or with no colon at all, are ignored.
			if (colon > 0)
			{
				String name = lines[i].substring(0, colon).trim().toLowerCase();
				if (!fields.containsKey(name))
				{
					fields.put(name, lines[i].substring(colon + 1).trim());
				}
			}
		}
		return fields;
	}

	private static String firstWord(String value)
	{
		if (value == null || value.length() == 0)
		{
			return null;
		}
		int end = value.indexOf(' ');
		return (end < 0) ? value : value.substring(0, end);
	}
}
