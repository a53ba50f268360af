package com.solritra.smtp.dms;

import com.solritra.smtp.connection.SmtpConnection;

/**
 * The outcome of a direct delivery attempt. The codes are those of SmtpConnection.sendMessage
 * (0 sent, 1 temporary failure, 2 connection failure, 3 permanent failure), and 4 for a domain
 * that has no mail host, a permanent failure to connect.
 */
public class DMSResult
{
	/**
	 * Follows the codes 0 to 3 of SmtpConnection.sendMessage and must not clash with them.
	 */
	public static final int NO_MAIL_HOST = 4;

	private int code;
	private String errorMessage;

	/**
	 * @param code one of the codes above
	 * @param errorMessage why delivery failed, null on success
	 */
	public DMSResult(int code, String errorMessage)
	{
		this.code = code;
		this.errorMessage = errorMessage;
	}

	public boolean isSuccess()
	{
		return code == SmtpConnection.SENT;
	}

	/**
	 * @return true if sending the message again cannot help
	 */
	public boolean isPermanentError()
	{
		// NO_MAIL_HOST is both permanent and a connection error; CONNECTION_FAILURE is only a
		// connection error; TEMPORARY_FAILURE is neither.
		return code == SmtpConnection.PERMANENT_FAILURE || code == NO_MAIL_HOST;
	}

	/**
	 * @return true if no mail host of the domain could be reached, rather than a refusal of the
	 *         message or its recipient
	 */
	public boolean isConnectionError()
	{
		return code == SmtpConnection.CONNECTION_FAILURE || code == NO_MAIL_HOST;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}
}
