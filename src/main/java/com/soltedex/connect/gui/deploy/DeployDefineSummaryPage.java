/*
 * Shows a deployment's name, base port, environment users, home directory and machine list without
 * accepting edits. From this page the user can open a machine for viewing or copy the whole
 * deployment. The constructor takes the deployment from the navigator and binds both the page
 * object and the list to it, so every getter reads that same deployment.
 */
package com.soltedex.connect.gui.deploy;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.deploy.Deployment;
import com.soltedex.connect.common.bl.deploy.Machine;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.ListSelectAndGoEvent;
import com.soltedex.connect.gui.lib.UIEvent;

import javax.servlet.http.HttpServletRequest;

public class DeployDefineSummaryPage extends ListPage
{
    // Editor choice values.

    public static final int E_COPY = 2;

    // Parameter names.
    public static final String P_BASEPORT = "basePort";

    // Page elements.
    Deployment deploy = null;

    public DeployDefineSummaryPage( DeployNavigator nav, HttpServletRequest request )
    {
        super( nav, request );
        deploy = nav.getDeploy();
        setObject( deploy );
        setList( deploy.getMachines() );
    }

    // Methods:
    protected void setValues() throws BusinessObjectException
    {}

    /**
     * This method is called when the user wants to view an existing machine.
     */
    public void processEvent( ListSelectAndGoEvent ev )
    {
        // The base handler runs first. The navigator's selected object is then cast to Machine and
        // stored as the navigator's current machine for the next page.
        super.processEvent( ev );
        ((DeployNavigator)nav).setMachine( (Machine)nav.getSelectedObject() );
    }

    public void processEvent( UIEvent ev )
    {
        int select = ev.getParam1AsInt();

        // Only the copy choice is acted on; any other choice value leaves the deployment
        // untouched.
        if ( select == E_COPY )
        {
            copyDeploy( ev );
        }
    }

    // Actions:
    private void copyDeploy( UIEvent ev )
    {
        try
        {
            deploy.copyDeployment();
        }
        catch ( BusinessObjectException e )
        {
            String msg = e.getMessage();
            // A failed copy keeps the user on this page and shows the exception text as an alert.
            ev.alertAndStay( msg );
        }
    }

    // Screen items

    public String getHtmlName()
    {
        return getHtmlNameValue( "name", deploy.getName() );
    }

    public String getEnvSysUser()
    {
        return deploy.getDeployEnv().getSysUser();
    }

    public String getEnvFTPUser()
    {
        return deploy.getDeployEnv().getFTPUser();
    }

    public String getHomeDir()
    {
        return deploy.getDeployEnv().getHomeDir();
    }

    public String getHtmlPort()
    {
        return getHtmlNameValue( P_BASEPORT, deploy.getBasePort() + "" );
    }
}
