package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

public final class ComponentTable extends DeploymentChildTable {

    /**
     * Single shared instance, built when the class loads.
     */
    private static ComponentTable table = new ComponentTable();

    public static ComponentTable getInstance() {
        return table;
    }

    private ComponentTable() {
        super("COMPONENT_MASTER");
    }
    

    /**
	 * Gets the component with the given id in the given deployment
	 * 
	 * @param deploymentId
	 * @param compId
	 * @return ComponentRow
	 */
	public ComponentRow getComponentByID(long deploymentId,long compId) {
		// A component ID is unique only within a deployment, so both keys are needed.
		String where = "DEPLOYMENT_ID = ? and COMPONENT_ID = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam(deploymentId);
		ds.addParam(compId);
		return (ComponentRow)getRow(ds);
	}
 
	/**
	 * Gets the components with the given name in the given deployment
	 * 
	 * @param component_name
	 * @param deployment_id
	 * @return VArray
	 */
	public VArray getRowsByComponentIdDeploymentId_TE(String component_name,long deployment_id){
		String where = "NAME = ? and DEPLOYMENT_ID = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam(component_name);
		ds.addParam(deployment_id);
		return getRows(ds);
	}
}
