package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

/**
 * InteractionGroupDetailTable entity class<p>
 * <b>Description:</b>  Class to represent the INTERACTION_GROUP_DETAIL table<br>
 *
 */

public class InteractionGroupDetailTable extends NormalDataTable
{
	private static InteractionGroupDetailTable table = new InteractionGroupDetailTable();

	public static InteractionGroupDetailTable getInstance()
	{
		return table;
	}

	private InteractionGroupDetailTable()
	{
		super("INTERACTION_GROUP_DETAIL");
	}



	/**
	 * @param groupId group ID
	 * @param interaction
	 * @param user
	 * @return group detail row
	 */
	public InteractionGroupDetailRow createRow(long groupId,
		InteractionRow interaction, UserRow user)
	{
		// The generic row is cast to the detail type, then keyed by group and interaction; it is
		// not saved here.
		InteractionGroupDetailRow row = (InteractionGroupDetailRow) createRow(user);
		row.setGroupId(groupId);
		row.setInteractionId(interaction.getID());
		return row;
	}

	/**
	 * @param group
	 * @param interaction
	 * @param user
	 * @return group detail row
	 */
	public InteractionGroupDetailRow createRow(GroupRow group,
		InteractionRow interaction, UserRow user)
	{
		return createRow(group.getID(), interaction, user);
	}


	/**
	 * delete all INTERACTION_GROUP_DETAIL records for a given interaction
	 * @param interaction
	 * @return number of deleted rows
	 */
	public int deleteRows(InteractionRow interaction)
	{
		// Deletes across all groups for the interaction, unlike getRow, which also filters by
		// group.
		DataDeletion dd = new DataDeletion("INTERACTION_ID = ?");
		dd.addParam(interaction.getID());
		return deleteRows(dd);
	}


	/**
	 * get all the group detail rows associated with an interaction
	 * @param interaction
	 * @return VArray of group detail rows
	 */
	public VArray getRows(InteractionRow interaction)
	{
		// Returns every detail row for the interaction, one per linked group, or an empty result
		// if none exist.
		DataSelect ds = new DataSelect("INTERACTION_ID = ?");
		ds.addParam(interaction.getID());
		return getRows(ds);
	}


	/**
	 * @param interaction
	 * @param grpRow
	 * @return group detail row
	 */
	public DataRow getRow(InteractionRow interaction, GroupRow grpRow)
	{
		// Parameters must be added in placeholder order: interaction ID, then group ID.
		DataSelect ds = new DataSelect("INTERACTION_ID = ? and GROUP_ID = ?");
		ds.addParam(interaction.getID());
		ds.addParam(grpRow.getID());
		// Returns at most one row for this interaction and group pair.
		return getRow(ds);
	}



}
