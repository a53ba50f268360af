package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

/** Represents a row in the NODE_VMS table.
 */
public final class NodeVmRow extends DeploymentChildRow
{
    public static final int PRIORITY_LOW = 1;
    public static final int PRIORITY_HIGH = 2;

    /**
     * Lazily loaded by getNode(); setNodeID drops it when the id no longer matches, so it never
     * refers to a different node than node_id.
     */
    private NodeRow nodeRow = null;

    protected void setRowDefaults()
    {
        // New rows default to being auto-spawned by the system daemon.
        setAutoDeploy(true);
    }


    /** get corresponding node id */
    public long getNodeID()
    {
        return getLong("node_id");
    }


    /** set corresponding node id */
    public void setNodeID(long id)
    {
        setLong("node_id", id);
        // Clear the cached node only when the id actually changes, so setNode() can set the id
        // without losing the node it just stored.
        if (nodeRow != null && nodeRow.getNodeID() != id) {
            nodeRow = null;
        }
    }


    /** get VM id */
    public long getVmID()
    {
        return getLong("vm_id");
    }


    /** set VM id */
    public void setVmID(long id)
    {
        setLong("vm_id", id);
    }


    /** get priority code */
    public int getPriority()
    {
        return getInt("priority_code");
    }


    /** set priority code */
    public void setPriority(int priority)
    {
        setInt("priority_code", priority);
    }


    /** get max memory for jvm process in mb */
    public int getMaxMemory()
    {
        return getInt("max_mem_in_mb");
    }


    /** set max memory for jvm process in mb */
    public void setMaxMem(int mMax)
    {
        setInt("max_mem_in_mb", mMax);
    }


    /** get the node associated with this vm */
    public NodeRow getNode()
    {
        if (nodeRow == null) {
            // Looked up by deployment and node id; the result may be null, in which case the next
            // call queries again.
            nodeRow = NodeTable.getInstance().getNodeByDeployNode(
                getDeploymentID(), getNodeID());
            if (nodeRow != null) {
                // propagate the user this row is associated with
                nodeRow.setUser(getUser());
            }
        }
        return nodeRow;
    }


    /** set the node associated with this vm */
    public void setNode(NodeRow nodeRow)
    {
        // Store the node before setNodeID, whose id comparison then matches and keeps it. A null
        // argument throws here.
        this.nodeRow = nodeRow;
        setNodeID(nodeRow.getNodeID());
    }


    /** should system daemon auto spawn this vm on node? */
    public boolean isAutoDeploy()
    {
        return getIndicator("auto_deploy_ind");
    }


    /** should system daemon auto spawn this vm on node? */
    public void setAutoDeploy(boolean flag)
    {
        setIndicator("auto_deploy_ind", flag);
    }


    /* deletes just this VMs components */
    public void deleteVmComponentRows()
    {
        // Deletes each component row one at a time; the NODE_VMS row itself is left in place.
        VArray vmComps = VmComponentTable.getInstance().getVmComponents(this);
        for (int i = 0; i < vmComps.size(); i++)
        {
            VmComponentRow comp = (VmComponentRow) vmComps.elementAt(i);
            comp.delete();
        }
    }
}
