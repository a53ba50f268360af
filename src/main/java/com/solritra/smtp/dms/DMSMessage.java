package com.solritra.smtp.dms;

import com.solritra.smtp.protocol.SmtpSendable;

/**
 * A message for direct delivery to the mail hosts of its recipient's domain.
 */
public interface DMSMessage extends SmtpSendable
{
	/**
	 * @return false for a message sent again after a temporary failure, which is given the
	 *         longer read time-out MSD.SmtpRetryReadTimeOutSeconds
	 */
	public boolean isFirstSendAttempt();
}
