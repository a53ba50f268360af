/*
 * Singleton table over CLUSTER_TO_SENDHANDLER that finds the mapping row for a send handler and a
 * deployment, and uses the default active deployment when the deployment ID is zero.
 */
package com.soltedex.connect.common.db;

/**
 * ClusterToSendHandlerRow Table handling.
 *
 */
public final class ClusterToSendHandlerTable extends NormalDataTable {
	private static final long serialVersionUID = 1L;
	private static ClusterToSendHandlerTable table = new ClusterToSendHandlerTable();
	
	public static ClusterToSendHandlerTable getInstance() {
		return table;
	}
	
	private ClusterToSendHandlerTable() {
		super("CLUSTER_TO_SENDHANDLER");
	}
	
	/**
	 * Parameters are bound in placeholder order: send handler first, then deployment. If
	 * deploymentId is 0 and no default active deployment exists, 0 itself is bound, so only rows
	 * stored with deployment 0 can match.
	 */
	public ClusterToSendHandlerRow getClusterToSendHandler(long sendHandlerId, long deploymentId){
		String where = "SEND_HANDLER_ID = ? and DEPLOYMENT_ID = ?"; 
		
		DataSelect ds = new DataSelect(where); 
		ds.addParam(sendHandlerId);
		// no deployment given: fall back to the default active deployment
		if(deploymentId==0
			&& DeploymentTable.getInstance().existsDefaultActiveDeployment()) {
			ds.addParam(DeploymentTable.getInstance().getDefaultActiveDeployment().getID());
		} else {
			ds.addParam(deploymentId);
		}
			
		return (ClusterToSendHandlerRow)this.getRow(ds); 
	}

}
