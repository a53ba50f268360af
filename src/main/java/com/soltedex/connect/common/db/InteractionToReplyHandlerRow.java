/*
 * Maps one link between an interaction and a reply handler onto its three columns through the base
 * row's typed getters and setters; the public column-name constants are the same ones
 * InteractionToReplyHandlerTable uses to build its lookup query.
 */
package com.soltedex.connect.common.db;

/**
 * Links an interaction to a reply handler and records whether that link is active: status 1
 * for active, 0 for inactive.
 */
public final class InteractionToReplyHandlerRow extends NormalDataRow
{
	public static final int STATUS_ACTIVE = 1;
	public static final int STATUS_INACTIVE = 0;

	public static final String INTERACTION_ID_FIELD = "INTERACTION_ID";
	public static final String REPLY_HANDLER_ID_FIELD = "REPLY_HANDLER_ID";
	public static final String STATUS_CODE_FIELD = "STATUS_CODE";

	/**
	 * A new link starts as STATUS_INACTIVE (0) until a caller sets it active.
	 */
	protected void setRowDefaults()
	{
		setStatus(STATUS_INACTIVE);
	}

	public long getInteractionId()
	{
		return getLong(INTERACTION_ID_FIELD);
	}

	public void setInteractionId(long id)
	{
		setLong(INTERACTION_ID_FIELD, id);
	}

	public long getReplyHandlerId()
	{
		return getLong(REPLY_HANDLER_ID_FIELD);
	}

	public void setReplyHandlerId(long id)
	{
		setLong(REPLY_HANDLER_ID_FIELD, id);
	}

	public int getStatus()
	{
		return getInt(STATUS_CODE_FIELD);
	}

	public void setStatus(int status)
	{
		setInt(STATUS_CODE_FIELD, status);
	}
}
