package com.solritra.common.receiver;

import com.solritra.common.lib.VArray;

/**
 * A handler of received messages: its identity and place in the order of handlers, and the
 * filters that decide whether a message is for it.
 */
public abstract class ReplyHandler
{
	/**
	 * The ReplyMessageFilter objects of this handler; a message is for the handler when any of
	 * them matches it.
	 */
	protected VArray messageFilters = null;

	private long handlerID = 0;
	private String description = null;
	private long handleOrder = 0;
	private int handleType = 0;

	public long getHandlerID()
	{
		return handlerID;
	}

	public void setHandlerID(long handlerID)
	{
		this.handlerID = handlerID;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * @return the position of this handler among the handlers of a message, lowest first
	 */
	public long getHandleOrder()
	{
		return handleOrder;
	}

	public void setHandleOrder(long handleOrder)
	{
		this.handleOrder = handleOrder;
	}

	public int getHandleType()
	{
		return handleType;
	}

	public void setHandleType(int handleType)
	{
		this.handleType = handleType;
	}

	/**
	 * Tells whether a filter of this handler matches the message; the first match found is kept
	 * in the message.
	 */
	protected boolean isApplicable(IReplyHandlerMatchInfo msg)
	{
		// A handler without filters applies to no message.
		if (messageFilters == null)
		{
			return false;
		}
		// Filters are tried in list order, and the first match ends the search.
		for (int i = 0; i < messageFilters.size(); i++)
		{
			ReplyMessageFilter filter = (ReplyMessageFilter) messageFilters.elementAt(i);
			if (filter.matches(msg))
			{
				return true;
			}
		}
		return false;
	}

	public String toString()
	{
		// A handler without a description shows "null" after its ID.
		return handlerID + " " + description;
	}
}
