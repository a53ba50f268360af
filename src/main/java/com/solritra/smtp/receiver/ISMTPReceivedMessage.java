package com.solritra.smtp.receiver;

/**
 * A received message as the bounce detection sees it: its raw data, and the place to keep what
 * a delivery status notification says of it.
 */
public interface ISMTPReceivedMessage
{
	/**
	 * @return the message (header and body) as received
	 */
	public byte[] getData();

	/**
	 * Marks the message as reporting that delivery failed (DSN action "failed").
	 */
	public void setDSNActionFailed(boolean failed);

	/**
	 * Marks the failure as permanent (a 5.x.x status) rather than given up after temporary
	 * failures (4.x.x).
	 */
	public void setDSNPermanentFailure(boolean permanent);

	/**
	 * Keeps the text that tells why delivery failed, reported as the matched text of the bounce.
	 */
	public void setDSNKeyMatch(String keyMatch);

	/**
	 * Keeps the status code of the failure, e.g. "5.1.1".
	 */
	public void setBouncedError(String bouncedError);
}
