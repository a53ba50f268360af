/*
 * Loads the component rows stored for one VM and wraps each in a Component whose parent is that
 * VM, keeping the table's order.
 */
package com.soltedex.connect.common.bl.deploy;

import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.VmComponentRow;
import com.soltedex.connect.common.db.VmComponentTable;
import com.soltedex.connect.common.lib.Debug;

public class ComponentList extends BusinessObjectList
{
    public ComponentList( VM vm)
    {
        super(vm);
        DataRowArray rows = (DataRowArray)
            VmComponentTable.getInstance().getVmComponents(vm.getVMRow());
        addComponents( rows);
    }

    protected void addComponents(DataRowArray dataRowArray)
    {
        // A null array adds nothing and leaves the list empty.
        if (null != dataRowArray)
        {
            // Relies on the parent being the VM set by the constructor; any other parent type
            // fails this cast.
            VM vm = (VM)getParentObject();
            Debug.kcassert( vm != null);
            Component component = null;
            VmComponentRow row = null;
            for (int i = 0; i < dataRowArray.size(); ++i)
            {
                row = (VmComponentRow) dataRowArray.elementAt(i);
                component = new Component(row, vm);
                addObjectToList(component);
            }
        }

    }

}
