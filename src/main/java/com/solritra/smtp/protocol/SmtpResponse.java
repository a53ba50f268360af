package com.solritra.smtp.protocol;

/**
 * An SMTP reply (RFC 5321 section 4.2): a three-digit code and its text, which may have several
 * lines (separated by line breaks). 2xx and 3xx replies are positive, 4xx transient failures and
 * 5xx permanent failures.
 */
public class SmtpResponse
{
	/**
	 * The message was taken over for delivery or processing.
	 */
	public static final SmtpResponse MESSAGE_ACCEPTED = new SmtpResponse(250, "Message accepted");

	/**
	 * The message could not be stored now; the sender keeps it and tries again later.
	 */
	public static final SmtpResponse EXCEEDED_STORAGE_ALLOCATION = new SmtpResponse(452,
		"Requested action not taken: exceeded storage allocation");

	/**
	 * Neither field changes after construction, which lets the shared constants serve every
	 * session.
	 */
	private int code;
	private String text;

	public SmtpResponse(int code, String text)
	{
		this.code = code;
		// getText never returns null.
		this.text = (text == null) ? "" : text;
	}

	/**
	 * A rejection of the message that the sender may try again (451, local error in processing).
	 *
	 * @param reason why the message is rejected
	 */
	public static SmtpResponse rejectMessage(String reason)
	{
		// 451 is a 4xx code, so isTransient() is true and the sender may retry.
		return new SmtpResponse(451, "Requested action aborted: " + reason);
	}

	public int getCode()
	{
		return code;
	}

	public String getText()
	{
		return text;
	}

	/**
	 * @return true for a 2xx or 3xx reply
	 */
	public boolean isPositive()
	{
		// 1xx codes count as neither positive nor transient.
		return code >= 200 && code < 400;
	}

	/**
	 * @return true for a 4xx reply: the same command may succeed later
	 */
	public boolean isTransient()
	{
		return code >= 400 && code < 500;
	}

	public String toString()
	{
		return code + " " + text;
	}
}
