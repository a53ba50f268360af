/*
 * Reads NODE_VMS rows through one shared instance, narrowing each query by deployment and node,
 * and optionally by VM id, and finds the highest VM id under a node.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.Debug;

public final class NodeVmTable extends DeploymentChildTable
{
    /**
     * Created once at class load; getInstance hands out this same object and the private
     * constructor keeps others from being made outside the class.
     */
    private static NodeVmTable table = new NodeVmTable();
    public static NodeVmTable getInstance()
    {
        return table;
    }


    private NodeVmTable()
    {
        super("NODE_VMS");
    }

    /** Selects all of NODE_VMS associated with a given NODE. */
    public VArray getNodeVms(NodeRow nodeRow)
    {
        String where = " DEPLOYMENT_ID = ?  and NODE_ID = ?";
        DataSelect ds = new DataSelect(where);
        // Parameters bind in placeholder order, so the deployment id must come before the node id.
        ds.addParam(nodeRow.getDeploymentID());
        ds.addParam(nodeRow.getNodeID());
        return getRows(ds);
    }


    /** Selects VM for a given NODE. */
    public NodeVmRow getNodeVmByVmID(long deploymentId, long nodeId, long vmId)
    {
        String where = "DEPLOYMENT_ID = ?  and NODE_ID = ? and VM_ID = ?";
        DataSelect ds = new DataSelect(where);
        ds.addParam(deploymentId);
        ds.addParam(nodeId);
        ds.addParam(vmId);
        return (NodeVmRow) getRow(ds);
    }


    /**
     * Unlike the other queries, the ids are written into the where text directly; a DataSummation
     * on VM_ID passed to getMax yields the maximum.
     */
    public long getMaxVMID(long deploymentId, long nodeId)
    {
        String where = "DEPLOYMENT_ID = " + deploymentId;
               where += " and NODE_ID = " + nodeId;
        DataSummation ds = new DataSummation("VM_ID");
        ds.setWhere(where);

        Debug.CE.println("DataSummation: " + ds.getColumnName()
                                  + " " + ds.getWhere());

        return getMax(ds);
    }
}
