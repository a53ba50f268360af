/*
 * Business object over one ComponentRow of a deployment. The first constructor wraps a stored row.
 * The second creates a new row from a ComponentConfig and sets its deployment, component id and
 * name. The name and id are read from the row rather than kept in fields.
 */
package com.soltedex.connect.common.bl.deploy;

import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.config.ComponentConfig;
import com.soltedex.connect.common.db.ComponentRow;
import com.soltedex.connect.common.db.ComponentTable;

public class DeployComponent extends BusinessObject
{
    public DeployComponent( ComponentRow compRow, BusinessObject deploy)
    {
        super( compRow, deploy);
    }

    public DeployComponent(Deployment deploy, ComponentConfig configinfo){
        super( deploy);
        ComponentRow componentRow = (ComponentRow) ComponentTable.getInstance().createRow();
        setDataRow (componentRow);
        componentRow.setDeployment (deploy.getDeployRow());
        componentRow.setComponentID (configinfo.getId());
        setDataRow (componentRow);
        setName(configinfo.getName());
    }

    ComponentRow getComponentRow()
    {
        return (ComponentRow) getDataRow();
    }

    public boolean isReadOnly()
    {
        boolean ro = false;

        if( getParentObject() != null)
        {
            ro = getParentObject().isReadOnly();
        }
        // Read-only when either this object or its parent deployment is read-only.
        return ( super.isReadOnly() || ro);
    }

    public long getID()
    {
        return getComponentRow().getComponentID();
    }

    public String getName(){
        return getComponentRow().getName();
    }

    /**
     * Private, so the name is set only from the ComponentConfig in the constructor.
     */
    private void setName(String name){
       getComponentRow().setName(name);
    }
}
