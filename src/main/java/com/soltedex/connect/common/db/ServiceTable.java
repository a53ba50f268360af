package com.soltedex.connect.common.db;

public final class ServiceTable extends DeploymentChildTable {

    private static ServiceTable table = new ServiceTable();

    /**
     * Get an instance of the ServiceTable.
     *
     * @return a ServiceTable object
     */
    public static ServiceTable getInstance() {
        return table;
    }

    private ServiceTable() {
        super("SERVICE_MASTER");
    }

    /**
     * Get Service row data by deployment ID and Service ID.
     *
     * @param deploymentId  the deployment ID
     * @param svcId         the Service ID
     * @return ServiceRow
     */
    public ServiceRow getServiceByID(long deploymentId, long svcId) {
        // Deployment and service id together identify at most one row. The result is cast to
        // ServiceRow, so this table must produce ServiceRow objects.
        DataSelect ds = new DataSelect("DEPLOYMENT_ID = ? and SERVICE_ID = ?");
        ds.addParam(deploymentId);
        ds.addParam(svcId);

        return (ServiceRow) getRow(ds);
    }
}
