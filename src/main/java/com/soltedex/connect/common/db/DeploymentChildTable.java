/*
 * Base for tables whose rows carry a DEPLOYMENT_ID, giving reads and deletion of all rows for one
 * deployment.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

public abstract class DeploymentChildTable extends NormalDataTable {

	DeploymentChildTable(String tableName) {
		super(tableName);
	}

	public VArray getDeploymentRows(DeploymentRow deploymentRow) {
		DataSelect ds = new DataSelect("DEPLOYMENT_ID = ?");
		ds.addParam(deploymentRow.getID());
		return getRows(ds);
	}

	public void deleteDeploymentRows(DeploymentRow deploymentRow) {
		DataDeletion dd = new DataDeletion("DEPLOYMENT_ID = ?");
		dd.addParam(deploymentRow.getID());
		deleteRows(dd);
	}

	/**
	 * With the flag set and a STATUS_CODE column present, rows whose status_code is 9999 are also
	 * left out. The existing where clause is wrapped in parentheses before the condition is
	 * appended, and the append is skipped if the text already holds it. Tables without that column
	 * use only the deployment filter.
	 */
	public VArray getDeploymentRows(DeploymentRow deploymentRow, boolean excludeDeletedMarkedRows) {
		if (excludeDeletedMarkedRows) {
			DataSelect ds = new DataSelect("DEPLOYMENT_ID = ?");
			ds.addParam(deploymentRow.getID());

			if(hasColumn("STATUS_CODE")) {
				String where = ds.getWhere();
				if(where != null && where.contains("status_code != 9999")) {

				} else {
					where = where == null? "" : ("(" + where + ")\n and ");
					where += "status_code != 9999";
				}
				
				ds.setWhere(where);
			}

			return getRows(ds);
		} else {
			return getDeploymentRows(deploymentRow);
		}
	}
}
