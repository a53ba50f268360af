/*
 * Loads the VMs of one machine from the node VM table and wraps each row as a VM with that machine
 * as parent. A null or empty result leaves the list empty, and no default VMs are created.
 */
package com.soltedex.connect.common.bl.deploy;

import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.NodeVmRow;
import com.soltedex.connect.common.db.NodeVmTable;
import com.soltedex.connect.common.lib.Debug;

public class VMList extends BusinessObjectList {
    //~ Constructors =========================================================================================================================

    public VMList(Machine machine) {
        super(machine);

        NodeVmTable nvt = NodeVmTable.getInstance();
        DataRowArray rows = (DataRowArray) nvt.getNodeVms(machine.getMachineRow());

        addVMs(rows);
    }

    //~ Methods ==============================================================================================================================

    protected void addVMs(DataRowArray dataRowArray) {
        // The parent machine is fetched only when rows exist; each row becomes a VM in table
        // order.
        if (dataRowArray != null) {
            Machine machine = (Machine) getParentObject();
            Debug.kcassert(machine != null);

            VM vm = null;
            NodeVmRow row = null;

            for (int i = 0; i < dataRowArray.size(); ++i) {
                row = (NodeVmRow) dataRowArray.elementAt(i);
                vm = new VM(row, machine);
                addObjectToList(vm);
            }
        }
    }
}
