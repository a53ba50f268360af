/*
 * Lets the user make the navigator's current deployment an active deployment chosen by id; the
 * page edits no object of its own.
 */
package com.soltedex.connect.gui.deploy;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.deploy.DeployList;
import com.soltedex.connect.common.bl.deploy.NoActiveDeployException;
import com.soltedex.connect.common.bl.deploy.NoDeployException;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.UIEvent;

import javax.servlet.http.HttpServletRequest;

public class MachineCompPage extends NewJspPage
{

    public MachineCompPage(DeployNavigator nav, HttpServletRequest request)
    {
        super(nav, request);
        setObject(null);
    }

    protected void setValues() throws BusinessObjectException
    {
    }

    public String getHtmlName()
    {
		return I18n.get("business.object.exception.debugDeploy",
			Localizer.getBrowserLocale(), new Object[]{});
    }
    
    public void processEvent(UIEvent ev)
    {
        // The id comes from the activeDeployment request parameter.
        long selectedActiveDeployment = getLongParam("activeDeployment");
        
        // Only positive ids are looked up. A failed lookup only prints a stack trace, and the
        // navigator keeps its previous deployment.
        if(selectedActiveDeployment > 0)
        {
	        try {
				((DeployNavigator)nav).setDeploy(DeployList.getInstance().getActiveDeployment(selectedActiveDeployment));
			} catch (NoDeployException e) {
				e.printStackTrace();
			} catch (NoActiveDeployException e) {
				e.printStackTrace();
			}
        }
    }
}
