package com.soltedex.connect.common.lib;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.mime.KcMimeException;
import com.soltedex.connect.common.mime.KcMimeMessage;
import com.soltedex.connect.common.sysparam.composer.DefaultSender;
import com.soltedex.connect.common.sysparam.composer.DefaultSenderName;
import com.soltedex.connect.common.sysparam.composer.MessageBodyCharset;
import com.soltedex.connect.common.sysparam.composer.MessageHeaderCharset;
import com.soltedex.connect.common.sysparam.composer.SimpleEmailServer;
import com.soltedex.connect.common.sysparam.composer.SimpleEmailSmtpPort;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * A plain administrative email (notifications, reports, test mails) sent over SMTP through the
 * notification mail server (MS.SimpleEmailServer, MS.SimpleEmailSmtpPort) unless the message
 * names its own. It can also redirect a received message unchanged to other recipients.
 * It is serializable so that unsent mail can be stored and sent again later.
 */
public class SimpleEmailMessage implements Serializable
{
	static final long serialVersionUID = 1L;

	/** The message being built; made again by each send. */
	protected transient MimeMessage jMessage;

	/** Plain text body, or null. */
	protected String textBody;

	/** HTML body, or null. */
	protected String htmlBody;

	/** Body charset, or null for MS.MessageBodyCharset. */
	protected String bodyCharset;

	/**
	 * Null means MS.MessageHeaderCharset is used.
	 */
	private String headerCharset;
	private String subject;
	private String senderAddress;
	private String senderName;
	/**
	 * Starts as an empty array rather than null, so areRecipientsValid and send need no null
	 * check.
	 */
	private String[] recipients = new String[0];
	/**
	 * Null means MS.SimpleEmailServer is used.
	 */
	private String smtpServer;
	/**
	 * Zero or less means MS.SimpleEmailSmtpPort is used.
	 */
	private int smtpPort = 0;
	/**
	 * Names are case-sensitive keys here, so "X-Tag" and "x-tag" are kept as two headers. The
	 * order in which they are sent is unspecified.
	 */
	private Hashtable<String, String> headerFields = new Hashtable<String, String>();

	/** Raw bytes of a received message being redirected, or null. */
	private byte[] redirectedData;

	public SimpleEmailMessage()
	{
	}

	/**
	 * Prepares the redirection of a received message: it is sent as it is, headers included,
	 * to the recipients given with {@link #setRedirectRecipients(VArray)}.
	 */
	public SimpleEmailMessage(KcMimeMessage received)
	{
		// The raw bytes are kept as given. send parses them again on each call.
		redirectedData = received.getData();
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public String getSubject()
	{
		return subject;
	}

	/**
	 * Sets the plain text body.
	 */
	public void setBody(String body)
	{
		textBody = body;
	}

	/**
	 * @return the plain text body, or the HTML body when there is no plain one
	 */
	public String getBody()
	{
		// Callers that want only the plain text cannot tell which body they got.
		return (textBody != null) ? textBody : htmlBody;
	}

	public void setHtmlBody(String body)
	{
		htmlBody = body;
	}

	public void setBodyCharset(String charset)
	{
		bodyCharset = charset;
	}

	public void setHeaderCharset(String charset)
	{
		headerCharset = charset;
	}

	/**
	 * Sets the From address; without one, MS.DefaultSender and MS.DefaultSenderName are used.
	 */
	public void setSender(String address)
	{
		setSender(address, null);
	}

	public void setSender(String address, String name)
	{
		senderAddress = address;
		senderName = name;
	}

	/**
	 * @param recipients the recipient addresses (Strings)
	 */
	public void setRecipients(VArray recipients)
	{
		// A null list clears the recipients. An element that is not a String throws
		// ClassCastException.
		this.recipients = new String[(recipients == null) ? 0 : recipients.size()];
		for (int i = 0; i < this.recipients.length; i++)
		{
			this.recipients[i] = (String) recipients.elementAt(i);
		}
	}

	/**
	 * Sets where a redirected message goes; its own To and Cc headers are kept.
	 */
	public void setRedirectRecipients(VArray recipients)
	{
		// For redirection these are only envelope recipients, because the message headers are sent
		// unchanged.
		setRecipients(recipients);
	}

	public void setSmtpServer(String server)
	{
		smtpServer = server;
	}

	public void setSmtpPort(int port)
	{
		smtpPort = port;
	}

	/**
	 * Adds a header to the message, replacing one of the same name set before.
	 *
	 * @throws KcMimeException if the name is not a valid header name or the value spans lines
	 */
	public void setHeaderField(String name, String value) throws KcMimeException
	{
		// Allows printable ASCII from '!' to '~' except ':', with at least one character, so names
		// contain no spaces or colon.
		if (name == null || !name.matches("[!-9;-~]+"))
		{
			throw new KcMimeException("Invalid header name: " + name);
		}
		// Rejecting CR and LF stops a value from starting another header line.
		if (value == null || value.indexOf('\r') != -1 || value.indexOf('\n') != -1)
		{
			throw new KcMimeException("Invalid value for header " + name + ": " + value);
		}
		headerFields.put(name, value);
	}

	/**
	 * @return true if there is at least one recipient and every recipient is a valid address
	 */
	public boolean areRecipientsValid()
	{
		if (recipients.length == 0)
		{
			return false;
		}
		for (int i = 0; i < recipients.length; i++)
		{
			try
			{
				if (recipients[i] == null)
				{
					return false;
				}
				// Strict parsing (true) applies full address syntax, which is stricter than the
				// parse send uses.
				new InternetAddress(recipients[i], true);
			}
			catch (AddressException e)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * @return a mail session for the SMTP server of this message
	 */
	protected Session getSession()
	{
		Properties props = new Properties();
		props.put("mail.smtp.host", (smtpServer != null) ? smtpServer : SimpleEmailServer.getInstance().getHostName());
		props.put("mail.smtp.port", String.valueOf((smtpPort > 0) ? smtpPort : SimpleEmailSmtpPort.getInstance().getPort()));
		return Session.getInstance(props);
	}

	/**
	 * Builds the content of {@link #jMessage} from the bodies: the plain or HTML body alone, or
	 * both as multipart/alternative.
	 */
	protected void composeMessage()
	{
		String charset = (bodyCharset != null) ? bodyCharset : MessageBodyCharset.getInstance().getString();
		// Reuses an existing message. send clears it first, so every send builds a new one.
		if (jMessage == null)
		{
			jMessage = new MimeMessage(getSession());
		}
		try
		{
			// Plain text comes first, because in multipart/alternative mail clients prefer the
			// last part they can show.
			if (textBody != null && htmlBody != null)
			{
				MimeMultipart alternative = new MimeMultipart("alternative");
				MimeBodyPart text = new MimeBodyPart();
				text.setText(textBody, charset);
				alternative.addBodyPart(text);
				MimeBodyPart html = new MimeBodyPart();
				html.setText(htmlBody, charset, "html");
				alternative.addBodyPart(html);
				jMessage.setContent(alternative);
			}
			else if (htmlBody != null)
			{
				jMessage.setText(htmlBody, charset, "html");
			}
			else
			{
				// With no body at all, an empty text body is sent.
				jMessage.setText((textBody != null) ? textBody : "", charset);
			}
			jMessage.setSentDate(new java.util.Date());
		}
		catch (MessagingException e)
		{
			// Errors are logged, not thrown. send then goes on with whatever content was set.
			Debug.MIME.println(e.getMessage());
		}
	}

	/**
	 * Sends the message, or the redirected message, to the recipients.
	 *
	 * @throws IOException if the message cannot be built or the SMTP server refuses it
	 */
	public void send() throws IOException
	{
		try
		{
			// Non-strict parsing. An unparseable address raises AddressException, a
			// MessagingException, and is reported as an IOException.
			InternetAddress[] to = new InternetAddress[recipients.length];
			for (int i = 0; i < to.length; i++)
			{
				to[i] = new InternetAddress(recipients[i]);
			}
			if (redirectedData != null)
			{
				MimeMessage message = new MimeMessage(getSession(), new ByteArrayInputStream(redirectedData));
				// Passing the addresses sends to them alone, ignoring the To and Cc headers of the
				// redirected message.
				Transport.send(message, to);
				return;
			}
			// Cleared so each send builds the message again from the current fields.
			jMessage = null;
			composeMessage();
			String charset = (headerCharset != null) ? headerCharset : MessageHeaderCharset.getInstance().getString();
			if (senderAddress != null)
			{
				// An unknown charset throws UnsupportedEncodingException, an IOException that is
				// passed on unwrapped.
				jMessage.setFrom(new InternetAddress(senderAddress, senderName, charset));
			}
			else
			{
				jMessage.setFrom(new InternetAddress(DefaultSender.getInstance().getEmailAddress(), DefaultSenderName.getInstance().getString(), charset));
			}
			jMessage.setRecipients(MimeMessage.RecipientType.TO, to);
			jMessage.setSubject(subject, charset);
			for (Enumeration<String> names = headerFields.keys(); names.hasMoreElements();)
			{
				String name = names.nextElement();
				// encodeText leaves ASCII-only values as they are and encodes any other value as
				// an encoded-word in the header charset.
				jMessage.setHeader(name, MimeUtility.encodeText(headerFields.get(name), charset, null));
			}
			jMessage.saveChanges();
			Transport.send(jMessage);
		}
		catch (MessagingException e)
		{
			// Keeps the cause and names the subject, so a failure can be tied to the mail that
			// caused it.
			throw new IOException("Cannot send email \"" + subject + "\": " + e.getMessage(), e);
		}
	}

	public String toString()
	{
		return "SimpleEmailMessage { subject = " + subject + "; recipients = " + java.util.Arrays.asList(recipients) + " }";
	}
}
