package com.soltedex.connect.common.db;

/**
 * Access to INTERACTION_REPLYHANDLER, the links between interactions and reply handlers.
 */
public class InteractionToReplyHandlerTable extends NormalDataTable
{
	/**
	 * Created when the class loads; the private constructor keeps this the only instance.
	 */
	private static InteractionToReplyHandlerTable table = new InteractionToReplyHandlerTable();

	public static InteractionToReplyHandlerTable getInstance()
	{
		return table;
	}

	private InteractionToReplyHandlerTable()
	{
		super("INTERACTION_REPLYHANDLER");
	}

	/**
	 * The link of this handler and interaction; null when none exists.
	 */
	public InteractionToReplyHandlerRow getInteractionToReplyHandler(long replyHandlerId, long interactionId)
	{
		String where = InteractionToReplyHandlerRow.REPLY_HANDLER_ID_FIELD
			+ " = ? and " + InteractionToReplyHandlerRow.INTERACTION_ID_FIELD + " = ?";
		DataSelect ds = new DataSelect(where);
		// Parameters are bound in placeholder order: handler ID first, then interaction ID.
		ds.addParam(replyHandlerId);
		ds.addParam(interactionId);
		return (InteractionToReplyHandlerRow) getRow(ds);
	}
}
