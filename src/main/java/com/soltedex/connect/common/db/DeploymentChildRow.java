/*
 * Base for rows that belong to a deployment: it stores the deployment_id column and lazily caches
 * the matching DeploymentRow, handing this row's user to it. Setting a different ID drops a cached
 * row whose ID no longer matches.
 */
package com.soltedex.connect.common.db;

public abstract class DeploymentChildRow extends NormalDataRow {

	private DeploymentRow deploymentRow;

	public DeploymentRow getDeployment() {
		if (deploymentRow == null) {
			deploymentRow = (DeploymentRow)DeploymentTable.getInstance().getRow(getDeploymentID());
			if (deploymentRow != null) {
				deploymentRow.setUser(getUser());
			}
		}
		return deploymentRow;
	}

	public void setDeployment(DeploymentRow deploymentRow) {
		this.deploymentRow = deploymentRow;
		setDeploymentID(deploymentRow.getID());
	}

	public long getDeploymentID() {
		return getLong("deployment_id");
	}

	public void setDeploymentID(long id) {
		setLong("deployment_id", id);
		if (deploymentRow != null && deploymentRow.getID() != id) {
			deploymentRow = null;
		}
	}
}
