package com.solritra.smtp.protocol;

/**
 * A message received in an SMTP session: the envelope given by MAIL FROM and RCPT TO, and the
 * message data as sent after DATA, with the dot-stuffing removed and the lines ended by CR LF.
 */
public class SmtpMessage
{
	private String sender;
	private String[] recipients;
	private byte[] data;

	/**
	 * @param sender the envelope sender, "" for the null reverse-path of a bounce
	 * @param recipients the accepted envelope recipients
	 * @param data the message (header and body)
	 */
	public SmtpMessage(String sender, String[] recipients, byte[] data)
	{
		this.sender = sender;
		// The arrays are kept as given, and the getters return the same arrays, so changes made
		// through either side show through.
		this.recipients = recipients;
		this.data = data;
	}

	public String getSender()
	{
		return sender;
	}

	public String[] getRecipients()
	{
		return recipients;
	}

	public byte[] getData()
	{
		return data;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer("SMTP message from <").append(sender).append("> to");
		// toString needs recipients and data to be non-null.
		for (int i = 0; i < recipients.length; i++)
		{
			sb.append(" <").append(recipients[i]).append('>');
		}
		return sb.append(", ").append(data.length).append(" bytes").toString();
	}
}
