/*
 * Holds the components of one deployment. The constructor loads the deployment's stored component
 * rows. When none exist, including a null result, it creates one DeployComponent per
 * ComponentConfig entry, calls update on each and adds it, so a new deployment gets the configured
 * set. getComponentById looks a component up by its component id and throws when it is absent, and
 * getComponentName turns that failure into a localized message.
 */
package com.soltedex.connect.common.bl.deploy;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.config.ComponentConfig;
import com.soltedex.connect.common.db.ComponentRow;
import com.soltedex.connect.common.db.ComponentTable;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

public class DeployComponentList extends BusinessObjectList
{

    public DeployComponentList( Deployment deploy)
    {
        super(deploy);
        DataRowArray rows = (DataRowArray)
            ComponentTable.getInstance().getDeploymentRows(deploy.getDeployRow());
        addComponents( rows);
    }

    protected void addComponents(DataRowArray dataRowArray )
    {
        // Read before the null check because loadComponents also needs the deployment when the
        // array is null.
        Deployment deploy = (Deployment)getParentObject();
        if (null != dataRowArray)
        {
            Debug.kcassert (deploy != null);
            DeployComponent deployComponent = null;
            ComponentRow row = null;
            for (int i = 0; i < dataRowArray.size(); ++i)
            {
                row = (ComponentRow) dataRowArray.elementAt(i);
                deployComponent = new DeployComponent(row, deploy);
                addObjectToList(deployComponent);
            }
        }

        //At this point we should load up the components
        if( size() == 0 ){
            // Seeding runs only when no stored row was added, so an existing deployment keeps its
            // rows even if the configuration gains entries.
            loadComponents(deploy);
        }
    }

    private void loadComponents(Deployment deploy){
        VArray components = ComponentConfig.createComponents();
        DeployComponent deployComponent = null;

        for (int i = 0; i < components.size(); ++i)
        {
            deployComponent = new DeployComponent(deploy,
                (ComponentConfig) components.elementAt(i));
            // Each seeded component is updated as soon as it is built, before it joins the list.
            deployComponent.update();
            addObjectToList(deployComponent);
        }
    }


    public DeployComponent getComponentById(long componentId) throws BusinessObjectException
    {
        // Linear scan; with duplicate ids the first in list order wins.
        for (int i = 0; i < size(); ++i)
        {
            DeployComponent deployComponent = (DeployComponent) elementAt(i);
            if ( deployComponent.getID() == componentId)
            {
                return deployComponent;
            }
        }

        // either the list is empty or no component with this id has been registered
        String errorMessage = I18n.get("admin.deploy.error.component.not.found", Localizer.getBrowserLocale(), new Object[] {} );

        throw new BusinessObjectException(errorMessage);

    }

    public String getComponentName(long componentId)
    {
        String retName = "";
        try
        {
            retName = getComponentById(componentId).getName();
        }
        catch( BusinessObjectException e)
        {
            // The id is the message's only argument, so callers get a string here instead of an
            // exception.
            retName = I18n.get("admin.deploy.error.component.none", Localizer.getBrowserLocale(), new Object[] { Long.valueOf(componentId) } );
        }

        return retName;
    }
}
