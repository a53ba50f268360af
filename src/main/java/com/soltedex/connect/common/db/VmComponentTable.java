/*
 * Holds the single shared instance for VM_COMPONENTS, with lookups that bind deployment, node, VM
 * and component ids as parameters of one where clause. getVmComponents lists one VM's rows,
 * getVmComponentByComponentId narrows that to one component, and getHostsByCompId lists a
 * component's rows across all nodes and VMs of a deployment.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

public final class VmComponentTable extends DeploymentChildTable {

	private static VmComponentTable table = new VmComponentTable();

	public static VmComponentTable getInstance() {
		return table;
	}
	private VmComponentTable() {
		super("VM_COMPONENTS");
	}

	/**
	 * All three keys come from nodeVmRow, so the result is that VM's rows within its own
	 * deployment.
	 */
	public VArray getVmComponents (NodeVmRow nodeVmRow) {
		String where = " DEPLOYMENT_ID = ?  and NODE_ID = ? and VM_ID = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam(nodeVmRow.getDeploymentID());
		ds.addParam(nodeVmRow.getNodeID());
		ds.addParam(nodeVmRow.getVmID());

		return getRows(ds);
	}
	public VmComponentRow getVmComponentByComponentId (long deployId, long nodeId, long vmId, long compId) {
		String where = " DEPLOYMENT_ID = ?  and NODE_ID = ? and VM_ID = ? and COMPONENT_ID = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam(deployId);
		ds.addParam(nodeId);
		ds.addParam(vmId);
		ds.addParam(compId);

		return (VmComponentRow) getRow(ds);
	}
	/**
	 * Node and VM are left unbound, so each row returned names one node and VM that holds the
	 * component.
	 */
	public DataRowArray getHostsByCompId(long deployId, long compId) {
		String where = " DEPLOYMENT_ID = ?  and COMPONENT_ID = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam(deployId);
		ds.addParam(compId);
		return getRows(ds);
	}
}
