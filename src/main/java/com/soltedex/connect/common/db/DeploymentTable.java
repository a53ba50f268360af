/*
 * Gives one shared access point to DEPLOYMENT_MASTER, selecting deployments by status code, or by
 * the default flag combined with the active or editing status. The default flag is matched as the
 * text "Y", while the status takes DeploymentRow's integer constants.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

public final class DeploymentTable extends MasterDataTable {
  private static DeploymentTable table = new DeploymentTable();

  public static DeploymentTable getInstance() {
    return table;
  }

  private DeploymentTable() {
    super("DEPLOYMENT_MASTER");
  }

  public VArray getRowsByStatus(int status) {
    DataSelect ds = new DataSelect("STATUS_CODE = ?");
    ds.addParam(status);
    return getRows(ds);
  }

  public DeploymentRow getDefaultActiveDeployment() {
	  DataSelect ds = new DataSelect("DEFAULT_IND = ? and STATUS_CODE = ?");
	  ds.addParam("Y");
	  ds.addParam(DeploymentRow.STATUS_ACTIVE);
      return (DeploymentRow) getRow(ds);
  }

  public DeploymentRow getDefaultEditingDeployment() {
	  DataSelect ds = new DataSelect("DEFAULT_IND = ? and STATUS_CODE = ?");
	  ds.addParam("Y");
	  ds.addParam(DeploymentRow.STATUS_EDITING);
      return (DeploymentRow) getRow(ds);
  }

  /**
   * Runs the same query as getDefaultActiveDeployment but reports only whether a row came back.
   */
  public boolean existsDefaultActiveDeployment() {
	  DataSelect ds = new DataSelect("DEFAULT_IND = ? and STATUS_CODE = ?");
	  ds.addParam("Y");
	  ds.addParam(DeploymentRow.STATUS_ACTIVE);
      return (getRow(ds) != null);
  }

  public VArray getRowsWithSystemuser() {  
    // Matches rows whose encrypted system user column holds any value.
    DataSelect ds = new DataSelect("SYSTEMUSER IS NOT NULL");
    return getRows(ds);
  }
}
