package com.solritra.smtp.protocol;

import com.solritra.common.io.CRMOutputStream;

import java.io.IOException;

/**
 * A message that an SmtpSender can send: its envelope, its data and the transport security it
 * requires.
 */
public interface SmtpSendable
{
	/**
	 * The transport security a message requires. TLS is negotiated with STARTTLS on the SMTP
	 * connection (RFC 3207).
	 */
	public enum Encryption
	{
		NONE,
		/**
		 * SmtpSender.startTls upgrades an already open plain connection. SmtpSender.isEncrypted
		 * tells whether that happened for a session.
		 */
		TLS,
		SSL
	}

	/**
	 * @return the address for MAIL FROM; null or "" for the null reverse-path
	 */
	public String getEnvelopeSender();

	/**
	 * @return the addresses for RCPT TO
	 */
	public String[] getEnvelopeRecipients();

	/**
	 * Writes the message data, in SMTP transparent form: lines ended by CR LF and every line that
	 * starts with '.' given one more '.' (RFC 5321 section 4.5.2). The sender adds only the end of
	 * data mark.
	 */
	public void writeTo(CRMOutputStream out) throws IOException;

	public Encryption getEncryption();
}
