package com.soltedex.connect.common.mime;

import com.solritra.smtp.protocol.SmtpMessage;

import ie.omk.smpp.message.SMPPRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * A received MIME message with its SMTP envelope (sender and recipients), parsed with JavaMail.
 * It is built from a message received over SMTP, fetched from a mailbox, read back from an
 * archive, or made from an SMS delivered over SMPP. It is serializable: the message travels as
 * its raw bytes, including header changes made through {@link #jMessage}.
 */
public class KcMimeMessage implements Serializable
{
	static final long serialVersionUID = 1L;

	/**
	 * Shared by every message and only used to parse and build messages, so it needs no
	 * properties.
	 */
	private static final Session session = Session.getInstance(new Properties());

	/** The parsed message; null when the data is not a valid MIME message. */
	protected transient MimeMessage jMessage;

	private byte[] data;
	private String envelopeSender;
	private String[] envelopeRecipients;

	/**
	 * Builds the message from raw MIME data with no envelope, e.g. an archived message.
	 */
	public KcMimeMessage(byte[] data)
	{
		this(data, null, new String[0]);
	}

	/**
	 * Builds the message received over SMTP, with the envelope given in the SMTP dialogue.
	 */
	public KcMimeMessage(SmtpMessage message)
	{
		this(message.getData(), message.getSender(), message.getRecipients());
	}

	/**
	 * Builds the message fetched from a mailbox. The envelope is taken from the delivery
	 * headers: the sender from Return-Path (else From), the recipient from Delivered-To or
	 * X-Original-To (else the To and Cc addresses).
	 */
	public KcMimeMessage(Message message) throws IOException, MessagingException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		message.writeTo(out);
		// Raw bytes are taken before the envelope is worked out, so getData holds the message as
		// the mailbox gave it.
		data = out.toByteArray();
		parse();
		// The value is only trimmed, so angle brackets around the address stay.
		envelopeSender = firstHeader(message, "Return-Path");
		if (envelopeSender == null)
		{
			Address[] from = message.getFrom();
			envelopeSender = (from == null || from.length == 0) ? null : from[0].toString();
		}
		String deliveredTo = firstHeader(message, "Delivered-To");
		if (deliveredTo == null)
		{
			deliveredTo = firstHeader(message, "X-Original-To");
		}
		if (deliveredTo != null)
		{
			envelopeRecipients = new String[] { deliveredTo };
		}
		else
		{
			// getAllRecipients also returns Bcc addresses when the message has them. Without
			// recipients the array is empty, never null.
			Address[] to = message.getAllRecipients();
			envelopeRecipients = new String[(to == null) ? 0 : to.length];
			for (int i = 0; i < envelopeRecipients.length; i++)
			{
				envelopeRecipients[i] = to[i].toString();
			}
		}
	}

	/**
	 * Builds a plain text message from an SMS: the source number is the sender, the
	 * destination number the recipient and the SMS text the body.
	 */
	public KcMimeMessage(SMPPRequest request)
	{
		envelopeSender = request.getSource().getAddress();
		envelopeRecipients = new String[] { request.getDestination().getAddress() };
		try
		{
			MimeMessage message = new MimeMessage(session);
			message.setHeader("From", envelopeSender);
			message.setHeader("To", envelopeRecipients[0]);
			message.setText(request.getMessageText(), "UTF-8");
			message.saveChanges();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			message.writeTo(out);
			data = out.toByteArray();
		}
		catch (IOException e)
		{
			// Empty data instead of null keeps getData, toString and serialization working.
			data = new byte[0];
		}
		catch (MessagingException e)
		{
			data = new byte[0];
		}
		parse();
	}

	private KcMimeMessage(byte[] data, String envelopeSender, String[] envelopeRecipients)
	{
		this.data = data;
		this.envelopeSender = envelopeSender;
		this.envelopeRecipients = envelopeRecipients;
		parse();
	}

	private void parse()
	{
		try
		{
			jMessage = new MimeMessage(session, new ByteArrayInputStream(data));
			// A MessagingException from reading the content type also marks the data as not a
			// valid MIME message.
			jMessage.getContentType();
		}
		catch (MessagingException e)
		{
			jMessage = null;
		}
	}

	private static String firstHeader(Part part, String name) throws MessagingException
	{
		String[] values = part.getHeader(name);
		return (values == null || values.length == 0) ? null : values[0].trim();
	}

	/**
	 * @return true if the data parsed as a MIME message
	 */
	public boolean isValidMimeMessage()
	{
		return jMessage != null;
	}

	/**
	 * @return the raw message as received
	 */
	public byte[] getData()
	{
		// The stored array, not a copy. After serialization it holds the bytes rewritten from
		// jMessage.
		return data;
	}

	/**
	 * @return the text of the message as received, e.g. what an archive keeps
	 */
	public String toString()
	{
		// Decodes with the platform default charset, so 8-bit bytes can read differently on other
		// hosts.
		return new String(data);
	}

	/**
	 * @return the envelope sender (SMTP MAIL FROM), or null if unknown
	 */
	public String getEnvelopeSender()
	{
		return envelopeSender;
	}

	/**
	 * @return the envelope recipients (SMTP RCPT TO)
	 */
	public String[] getEnvelopeRecipients()
	{
		return envelopeRecipients;
	}

	/**
	 * @return the first value of the header, or null when the header is absent
	 */
	protected String getHeaderFieldValue(String name)
	{
		if (jMessage == null)
		{
			return null;
		}
		try
		{
			return firstHeader(jMessage, name);
		}
		catch (MessagingException e)
		{
			return null;
		}
	}

	/**
	 * @return the decoded subject, or null
	 */
	protected String getSubject()
	{
		try
		{
			return (jMessage == null) ? null : jMessage.getSubject();
		}
		catch (MessagingException e)
		{
			return null;
		}
	}

	/**
	 * @return the text of the first text/plain part, or null
	 */
	protected String getPlainTextBody()
	{
		// A null jMessage falls through findPart to null.
		Part part = findPart(jMessage, "text/plain");
		return (part == null) ? null : new KcMimeBodyPart(part).getContent();
	}

	/**
	 * @return the text of the first text/html part, or null
	 */
	protected String getHtmlBody()
	{
		Part part = findPart(jMessage, "text/html");
		return (part == null) ? null : new KcMimeBodyPart(part).getContent();
	}

	/**
	 * @return the first text part (plain or html, in message order), or null
	 */
	protected KcMimeBodyPart getFirstTextBody()
	{
		Part part = findPart(jMessage, "text/*");
		return (part == null) ? null : new KcMimeBodyPart(part);
	}

	/**
	 * Returns the original message embedded in a feedback loop (abuse) report, the first
	 * message/rfc822 part.
	 *
	 * @return the embedded message, or null when there is none
	 */
	public MimeMessage getFBLBody()
	{
		Part part = findPart(jMessage, "message/rfc822");
		if (part == null)
		{
			return null;
		}
		try
		{
			Object content = part.getContent();
			if (content instanceof MimeMessage)
			{
				return (MimeMessage) content;
			}
			// Content that is not already a MimeMessage is parsed again from the raw part stream.
			return new MimeMessage(session, part.getInputStream());
		}
		catch (IOException e)
		{
			return null;
		}
		catch (MessagingException e)
		{
			return null;
		}
	}

	/**
	 * Finds the first part of the type, depth first through multiparts (message/rfc822 parts
	 * are not entered).
	 */
	private static Part findPart(Part part, String mimeType)
	{
		if (part == null)
		{
			return null;
		}
		try
		{
			if (part.isMimeType(mimeType))
			{
				return part;
			}
			if (part.isMimeType("multipart/*"))
			{
				// A failure inside one child is caught by its own call, so the search goes on with
				// the next child; a failure here ends the search of this whole subtree.
				Multipart multipart = (Multipart) part.getContent();
				for (int i = 0; i < multipart.getCount(); i++)
				{
					Part found = findPart(multipart.getBodyPart(i), mimeType);
					if (found != null)
					{
						return found;
					}
				}
			}
		}
		catch (IOException e)
		{
			return null;
		}
		catch (MessagingException e)
		{
			return null;
		}
		return null;
	}

	private void writeObject(ObjectOutputStream out) throws IOException
	{
		// Writes jMessage back into data so header changes made through it travel; without a
		// parsed message the raw data is sent unchanged.
		if (jMessage != null)
		{
			try
			{
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				jMessage.writeTo(bytes);
				data = bytes.toByteArray();
			}
			catch (MessagingException e)
			{
				throw new IOException("Cannot write MIME message: " + e.getMessage());
			}
		}
		out.defaultWriteObject();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		// Rebuilds the transient jMessage from the received bytes.
		parse();
	}
}
