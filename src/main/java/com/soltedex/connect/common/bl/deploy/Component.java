/*
 * Business object over one VmComponentRow. One constructor wraps an existing row. The other builds
 * a new row that copies the VM's deployment, node and VM ids and takes the given component id.
 */
package com.soltedex.connect.common.bl.deploy;

import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.db.VmComponentRow;
import com.soltedex.connect.common.db.VmComponentTable;

public class Component extends BusinessObject
{
    public Component( VmComponentRow vmcRow, BusinessObject parent)
    {
        super( vmcRow, parent);
    }

    public Component( VM vm, long compID)
    {
        super( vm);

        VmComponentRow vmCRow = 
            (VmComponentRow )VmComponentTable.getInstance().createRow();

        vmCRow.setDeploymentID(vm.getDeployID());
        vmCRow.setNodeID( vm.getNodeID());
        vmCRow.setVmID( vm.getID());
        vmCRow.setComponentID( compID);
        setDataRow(vmCRow);
    }

    VmComponentRow getVMComponentRow()
    {
        return (VmComponentRow) getDataRow();
    }

    public boolean isReadOnly()
    {
        boolean ro = false;
        
        if( getParentObject() != null)
        {
            ro = getParentObject().isReadOnly();
        }
        // Read-only when either this object or its parent is read-only.
        return ( super.isReadOnly() || ro);
    }

    public long getID()
    {
        // The identity reported is the component id held in the row.
        return getVMComponentRow().getComponentID();
    }
    
}
