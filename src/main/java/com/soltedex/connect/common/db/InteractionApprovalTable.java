/*
 * Reads, creates and deletes approval rows in INTERACTION_APPROVALS, with each row identified by
 * an interaction ID and an approval code. Overloads that take an InteractionRow pass its getID()
 * to the long-ID versions, so the two forms behave the same.
 */
package com.soltedex.connect.common.db;

/**
 * InteractionApprovalTable entity class<p>
 * <b>Description:</b>  Class to represent the INTERACTION_APPROVALS table<br>
 *
 */

public class InteractionApprovalTable extends NormalDataTable
{
	/**
	 * Built once when the class loads; with the private constructor below, this is the only
	 * instance.
	 */
	private static InteractionApprovalTable table = new InteractionApprovalTable();

	public static InteractionApprovalTable getInstance()
	{
		return table;
	}

	private InteractionApprovalTable()
	{
		super("INTERACTION_APPROVALS");
	}

	public InteractionApprovalRow getRow(InteractionRow interaction, int code)
	{
		return getRow(interaction.getID(), code);
	}

	public InteractionApprovalRow getRow(long interactionId, int code)
	{
		// Both parameters are bound in order, the interaction ID first and then the code, to match
		// the placeholders.
		String where = "INTERACTION_ID = ? and APPROVAL_CODE = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam(interactionId);
		ds.addParam(code);
		return (InteractionApprovalRow) getRow(ds);
	}


	public InteractionApprovalRow createRow(InteractionRow interaction,
												 UserRow approver, int code)
	{
		return createRow(interaction.getID(), approver, code);
	}


	public InteractionApprovalRow createRow(long interactionId,
												 UserRow approver, int code)
	{
		InteractionApprovalRow row = (InteractionApprovalRow) createRow();
		row.setApprover(approver);
		row.setInteractionID(interactionId);
		row.setCode(code);
		return row;
	}


	public int deleteRows(InteractionRow interaction, int code)
	{
		return deleteRows(interaction.getID(), code);
	}


	/**
	 * Removes every row that matches both the interaction and the code, and returns the count the
	 * base deleteRows reports.
	 */
	public int deleteRows(long interactionId, int code)
	{
		String where = "INTERACTION_ID = ? and APPROVAL_CODE = ?";
		DataDeletion dd = new DataDeletion(where);
		dd.addParam(interactionId);
		dd.addParam(code);
		return deleteRows(dd);
	}

}
