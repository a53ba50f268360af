/*
 * Represents one VM on a machine, stored as a node VM row that holds the deployment, node and VM
 * IDs. Each VM owns a component list that is created lazily and registered as a dependent. The
 * new-VM constructor puts exactly one component in that list, which getComponent reads back as
 * element 0. Deletion removes the components before the VM, and the deployment and node IDs are
 * read from the parent Machine.
 */
package com.soltedex.connect.common.bl.deploy;

import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.db.NodeVmRow;
import com.soltedex.connect.common.db.NodeVmTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.LongCache;

public class VM extends BusinessObject {
    //~ Instance variables ===================================================================================================================

    ComponentList compList = null;

    //~ Constructors =========================================================================================================================

    public VM(NodeVmRow dataRow, BusinessObject machine) {
        super(dataRow, machine);
    }

    /**
     * Creates an unsaved row tied to the machine's deployment and node, then adds one Component
     * with componentId. setDataRow must come before the Component is built, since the Component is
     * created with this VM.
     */
    public VM(Machine machine, long VmId, long componentId) {
        super(machine);

        NodeVmRow vmRow = (NodeVmRow) NodeVmTable.getInstance().createRow();

        vmRow.setDeploymentID(machine.getDeployId());

        vmRow.setNodeID(machine.getID());
        vmRow.setVmID(VmId);
        setDataRow(vmRow);

        Component comp = new Component(this, componentId);

        getCompList().addObjectToList(comp);
    }

    NodeVmRow getVMRow() {
        return (NodeVmRow) getDataRow();
    }

    /**
     * Built on first use and added to the dependent list once; later calls return the same list.
     */
    public ComponentList getCompList() {
        if (compList == null) {
            compList = new ComponentList(this);
            addToDependentList(compList);
        }

        return compList;
    }

    /**
     * Element 0 is the single component added by the constructor; it is assumed to be present.
     */
    public Component getComponent() {
        return (Component) getCompList().elementAt(0);
    }

    /**
     * Deletes the components of this VM, then the VM itself.
     */
    protected void delete(TransactionManager tm) {
        // Deletes the components first, so none are left pointing at a deleted VM.
        getCompList().delete();
        super.delete(tm);
    }

    protected void deleteComponents(boolean deleteFromDB) {
        ComponentList compList = getCompList();

        if (compList != null) {
            // Walks from the end so that deleting an element does not shift the indices still to
            // be visited.
            for (int i = compList.size() - 1; i >= 0; i--) {
                compList.deleteElement(i, deleteFromDB);
            }
        }
    }

    public boolean isReadOnly() {
        boolean ro = false;

        if (getParentObject() != null) {
            ro = getParentObject().isReadOnly();
        }

        return super.isReadOnly() || ro;
    }

    /**
     * These IDs come from the parent Machine, not from the row, so a VM without a parent cannot
     * supply them.
     */
    long getDeployID() {
        Machine machine = (Machine) getParentObject();
        Debug.kcassert(machine != null);

        return machine.getDeployId();
    }

    long getNodeID() {
        Machine machine = (Machine) getParentObject();
        Debug.kcassert(machine != null);

        return machine.getID();
    }

    public long getID() {
        return getVMRow().getVmID();
    }

    public String getIDString() {
        LongCache.getInstance();
        return LongCache.getLong(getID()).toString();
    }

    public long getComponentID() {
        return getComponent().getID();
    }

    /**
     * Updates this VM in the database.
     */
    public void update(TransactionManager tm) {
        super.update(tm); //updates only this component
    }
}
