package com.soltedex.connect.common.lib;

/**
 * The message context of a tracked link: the customer, instance and event queue entry of the
 * message, plus the id of the link that was clicked in it.
 */
public class LinkContext extends MessageContext
{
	/**
	 * Fixed, so serialized LinkContext objects stay readable. Changing it makes earlier serialized
	 * forms unreadable.
	 */
	static final long serialVersionUID = 1L;

	/** Id of the link in the message. */
	private long linkId = 0;

	public long getLinkId()
	{
		return linkId;
	}

	public void setLinkId(long id)
	{
		linkId = id;
	}

	public String toString()
	{
		// The link id is 0 when it was never set.
		return "LinkContext { customer id = " + getCustomerId() + "; instance id = " + getInstanceId() + "; event queue id = " + getEventQueueId() + "; link id = " + linkId + " }";
	}
}
