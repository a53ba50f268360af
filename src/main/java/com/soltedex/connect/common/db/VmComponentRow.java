/*
 * Typed getters and setters for the node_id, vm_id and component_id columns of a row;
 * setRowDefaults gives none of them a default.
 */
package com.soltedex.connect.common.db;

/*
 * This represents the vm_components table.
 */


public final class VmComponentRow extends DeploymentChildRow {

	protected void setRowDefaults() { }

	public long getNodeID()
	{
		return getLong("node_id");
	}
	public void setNodeID(long id)
	{
		setLong("node_id", id);
	}

	public long getVmID()
	{
		return getLong("vm_id");
	}
	public void setVmID(long id)
	{
		setLong("vm_id", id);
	}

	public long getComponentID()
	{
		return getLong("component_id");
	}
	public void setComponentID(long id)
	{
		setLong("component_id", id);
	}

}
