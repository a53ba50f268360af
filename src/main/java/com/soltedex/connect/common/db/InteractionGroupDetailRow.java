package com.soltedex.connect.common.db;

/**
 * InteractionGroupDetailRow entity class<p>
 * <b>Description:</b>  Class to represent a row in the INTERACTION_GROUP_DETAIL table<br>
 *
 */

public final class InteractionGroupDetailRow extends NormalDataRow
{

	/**
	 * No defaults; both IDs must be set explicitly before the row is saved.
	 */
	protected void setRowDefaults()
	{
	}


	/*===========================
	 * field = group_id
	 *===========================
	 */

	/**
	 * Get the group_id field
	 */
	public long getGroupId()
	{
		return getLong("group_id");
	}


	/**
	 * Set the group_id field
	 */
	public void setGroupId(long id)
	{
		setLong("group_id", id);
	}


	/*===========================
	 * field = interaction_id
	 *===========================
	 */

	/**
	 * Get the interaction_id field
	 */
	public long getInteractionId()
	{
		return getLong("interaction_id");
	}


	/**
	 * Set the interaction_id field
	 */
	public void setInteractionId(long id)
	{
		setLong("interaction_id", id);
	}



	/**
	 * get the Group row
	 * @return the Group row
	 */
	public GroupRow getGroup()
	{
		// Looks the group up on every call rather than caching it.
		return (GroupRow) GroupTable.getInstance().getRow(getGroupId());
	}



}
