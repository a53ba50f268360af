package com.solritra.smtp.protocol;

/**
 * Takes the messages of an SMTP session run by an SmtpReceiver, and decides which envelope
 * addresses the session accepts.
 */
public interface SmtpMessageHandler
{
	/**
	 * @param sender the address of MAIL FROM, "" for the null reverse-path of a bounce
	 * @return true to accept the sender
	 */
	public boolean checkEnvelopeSender(String sender);

	/**
	 * @param recipient the address of a RCPT TO
	 * @return true to accept the recipient
	 */
	public boolean checkEnvelopeRecipient(String recipient);

	/**
	 * Takes a received message.
	 *
	 * @return the reply sent to the client for the message
	 */
	public SmtpResponse handleMessage(SmtpMessage message);
}
