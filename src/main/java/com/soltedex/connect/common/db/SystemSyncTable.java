package com.soltedex.connect.common.db;

import com.soltedex.connect.common.config.DeploymentConfig;

/**
 * SystemSyncTable Class.
 */
public class SystemSyncTable extends DataTable
{
  private static SystemSyncTable table = new SystemSyncTable();
  public static final String ACTIVE_DEPLOYMENT_COLUMN = "ACTIVE_DEPLOYMENT";

  // Can only be created internally
  private SystemSyncTable()
  {
    super("SYSTEM_SYNC");
  }

  /**
   * Get the system sync row for the current active deployment
   * Creates one if none exists
   */
  public static synchronized SystemSyncRow getTheRow()
  {
    // Uses whichever deployment the current configuration reports as active.
    long currentActiveDeploymentId =
      DeploymentConfig.getInstance().getId();
    return(getTheRow(currentActiveDeploymentId));
  }

  /**
   * Get a system sync row for an activeDeployment, create one if none exists
   */
  public static synchronized SystemSyncRow getTheRow(long activeDeploymentId)
  {
    // Looks up by deployment ID; the method is synchronized so two callers can't both find no row
    // and insert duplicates for the same deployment.
    DataSelect ds = new DataSelect(ACTIVE_DEPLOYMENT_COLUMN + " = ?");
    ds.addParam(activeDeploymentId);
    SystemSyncRow row = (SystemSyncRow) table.getRow(ds);
    if(row == null)
    {
      row = (SystemSyncRow) table.createRow();
      row.setActiveDeployment(activeDeploymentId);
      // The new row is written at once, so later calls find it instead of creating another.
      row.update();
    }
    return(row);
  }

}
