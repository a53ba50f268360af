package com.soltedex.connect.gui.deploy;

import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.deploy.DeployList;
import com.soltedex.connect.common.bl.deploy.Deployment;
import com.soltedex.connect.common.bl.deploy.Machine;
import com.soltedex.connect.common.bl.deploy.MachineControler;
import com.soltedex.connect.common.bl.deploy.MachineList;
import com.soltedex.connect.common.bl.deploy.MissingComponentException;
import com.soltedex.connect.common.certificate.SignedCertificate;
import com.soltedex.connect.common.config.DeploymentConfig;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.ListCreateObjectEvent;
import com.soltedex.connect.gui.lib.ListDeleteEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.ListSelectAndGoEvent;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.UIEvent;
import com.soltedex.connect.gui.lib.UpdateAndGoEvent;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import com.soltedex.connect.common.db.DeploymentRow;

/**
 * Page for editing a deployment and its machines. The list shown is the deployment's own machine
 * list. The top right button either installs the deployment or pushes changes to nodes that are
 * already installed.
 */
public class DeployDefinePage extends ListPage
{

    // Editor choice values.
    public static final int E_INSTALL = 1;
    public static final int E_COPY = 2;

    // Parameter names.
    public static final String P_BASEPORT = "basePort";

    // Page elements.
    Deployment deploy = null;

    /**
     * The page object and the list both come from the navigator's current deployment, so the
     * navigator must hold a deployment before this page is built.
     */
    public DeployDefinePage( DeployNavigator nav, HttpServletRequest request )
    {
        super( nav, request );
        deploy = nav.getDeploy();
        setObject( deploy );
        setList( deploy.getMachines() );
    }

    // Methods:
    protected void setValues() throws BusinessObjectException
    {
        deploy.setName( getStringParam( "name" ) );
        deploy.setBasePort( getIntParam( P_BASEPORT ) );
        deploy.getDeployEnv().setSysUser( deploy.getDeployEnv().getSysUser(), deploy
                .getDeployEnv().getSysPass() );
    }

    public void processEvent( ListDeleteEvent ev )
    {
        // The machine is read by index before the base handler runs, so the name in the message
        // belongs to the row the event refers to.
        Machine machine = (Machine)this.getList().elementAt( ev.getIndex() );
        String msg = null;
        super.processEvent( ev );
        // The base handler decides the message type. Only confirm and alert get a machine-specific
        // text; any other type keeps the text the event already has.
        if ( ev.getMsgType() == UIEvent.E_MSG_TYPE_CONFIRM )
        {
            msg = I18n.get( "business.object.exception.deleteMachineConfirm", loc,
                    new Object[]
                    { machine.getName() } );
        }
        else if ( ev.getMsgType() == UIEvent.E_MSG_TYPE_ALERT )
        {
            msg = I18n.get( "business.object.exception.cannotDeleteMachine", loc,
                    new Object[]
                    { machine.getName() } );
        }
        if ( msg != null )
        {
            ev.setMsgText( msg );
        }
    }

    /**
     * This method is called when the user wants to modify an existing machine.
     */
    public void processEvent( ListSelectAndGoEvent ev )
    {
        // The base handler sets the selected object first, and the navigator's machine is then
        // taken from that selection.
        super.processEvent( ev );
        ((DeployNavigator)nav).setMachine( (Machine)nav.getSelectedObject() );
    }

    /**
     * This method is called when the user wants to create a new machine.
     */
    public void processEvent( ListCreateObjectEvent ev )
    {
        // Update name before adding machine for uniqueness check.
        updateObject( ev );
        // The new machine belongs to this deployment but is not put in the list yet. It is handed
        // the list so that it joins it only after its first save to the database.
        Machine machine = new Machine( deploy );
        ((DeployNavigator)nav).setMachine( machine );
        nav.setSelectedObject( machine );
        machine.setListToAddAfterFirstSaveToDB( getList() );
    }

    public void processEvent( UIEvent ev )
    {
        // Only E_COPY is acted on here. E_INSTALL and any other value do nothing.
        int select = ev.getParam1AsInt();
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
            // A failed copy is shown as an alert and the page stays; nothing is rethrown.
            ev.alertAndStay( msg );
        }
    }

    /* START - validate there aren't more running active deployments than allowed by certificate */
    private void validateClusterActivation() throws BusinessObjectException
    {
        // Counts the deployments that are already active and compares them with the cluster
        // certificates in the session's certificate.
        List<Deployment> activeDeployments = DeployList.getInstance().getActiveDeployments();
        int numberOfActiveDeployments = activeDeployments.size();
        SignedCertificate signedCertificate = (SignedCertificate)super.getRequest().getSession(
                false ).getAttribute( "certificate" );
        // With no certificate in the session, no deployment can be activated. This message uses
        // the browser locale, while the others use the page locale.
        if ( signedCertificate == null )
        {
            throw new BusinessObjectException(
                    I18n
                            .get( "business.object.exception.cannotCreateDeploymentNoLicense",
                                    Localizer.getBrowserLocale(), new Object[]
                                    {} ) );
        }
        int numberOfClusterCertificates = signedCertificate.getNumberOfBulkClusterCertificates();

        // Reaching the limit blocks another activation, e.g. 3 active deployments with 3
        // certificates. Fewer active deployments than certificates passes.
        if ( numberOfActiveDeployments == numberOfClusterCertificates )
        {
            throw new BusinessObjectException(
                    I18n
                            .get( "business.object.exception.cannotCreateDeploymentMaxActiveClusters",
                                    loc, new Object[]
                                    { Integer.valueOf( numberOfClusterCertificates ) } ) );
        }
        // Having more active deployments than allowed gets its own message naming both counts,
        // e.g. 2 certificates and 4 active.
        if ( numberOfActiveDeployments > numberOfClusterCertificates )
        {
            throw new BusinessObjectException(
                    I18n
                            .get( "business.object.exception.cannotCreateDeploymentFewerCertificates",
                                    loc, new Object[]
                                    { Integer.valueOf( numberOfClusterCertificates ),
                                            Integer.valueOf( numberOfActiveDeployments ), } ) );
        }
    }

    /* END - validate there aren't more running active deployments than allowed by certificate */

    /*
     * This method is called when the user presses the upper right button of the page. This
     * button is used to either "install" a deployment or "update" it.
     */
    public void processEvent( UpdateAndGoEvent ev )
    {
        // The install branch runs when the target page is installMachine.jsp or the user answered
        // OK to a prompt. Otherwise only the base handler runs.
        String select = ev.getParam1();
        // There are two case handled here:
        // 1. The deployment machines are not installed yet. In this case we go to
        // installation progress page.
        // 2. The deployment machines are installed. In this case we go to admin page
        // with a progress dialog.
        if ( select.compareTo( "installMachine.jsp" ) == 0 || ev.getMsgResponse() == UIEvent.E_MSG_RESPONSE_OK )
        {
            // check if Deployment has been applied
            if ( deploy.getStatus() != DeploymentRow.STATUS_ACTIVE )
            {
                // First time deploy. Install later.
                // validate cluster activation induced from number of active deployments
                try
                {
                    // The certificate limit is checked only when the deployment is not active yet.
                    validateClusterActivation();
                }
                catch ( BusinessObjectException ex )
                {
                    ev.alertAndStay( ex.getMessage() );
                    // Returning here skips the base handler, so the user stays on this page with
                    // the alert.
                    return;
                }

                // ok to install
                startDeploy( ev );
            }
            else if ( deploy.getStatus() == DeploymentRow.STATUS_ACTIVE
                    && deployHasNonInstalledNodes() )
            {
                // An active deployment with any machine not yet installed goes through the install
                // again, without the certificate check.
                startDeploy( ev );
            }
            else
            { // deploy may have changed. Propagate change.
                // Every machine is installed, so changes are propagated instead.
                updateDeploy( ev );
            }
        }
        // Runs on every path except a failed certificate check, including after an install that
        // showed an alert.
        super.processEvent( ev );
    }

    /* updates the deploy -on the web server- updates the admin listing page. */
    private void updateDeploy( UpdateAndGoEvent ev )
    {
        try
        {
            try
            {
                // The policy is created before the deployment file is rewritten and copied. A
                // missing component is rethrown as a BadValueException carrying its message.
                deploy.createPolicy();

                /*
                 * now that we made important changes (add machines) we need to copy the new file to
                 * the remote nodes.
                 */
                recreateDeploymentFileAndCopyToNodes( ev );

                // Reached only when policy creation and the file write did not throw.
                ev.setNextPage( "adminDeploy.jsp" );
            }
            catch ( MissingComponentException missing )
            {
                throw new BadValueException( missing.getMessage() );
            }
        }
        catch ( BusinessObjectException e )
        {
            String msg = e.getMessage();
            // Failures are shown as an alert and the page stays.
            ev.alertAndStay( msg );
        }
    }

    // Helper methods

    /**
     * Returns true if any of the machines of the deployment has not been installed*/
    private boolean deployHasNonInstalledNodes()
    {
        // An empty machine list counts as fully installed.
        MachineList machineList = deploy.getMachines();
        for ( int i = 0; i < machineList.size(); i++ )
        {
            Machine machine = (Machine)machineList.elementAt( i );
            // Only install status 3 is taken as installed; any other value makes this return true
            // at once.
            if ( machine.getInstatllStatus() != 3 )
            {
                // we found a machine that is not installed.
                return true;
            }
        }
        // all machines of the deployment were installed.
        return false;
    }

    /**
     * Failures are reported through the event as an alert rather than thrown.
     */
    private boolean startDeploy( UpdateAndGoEvent ev )
    {

        try
        {
            // Components are deployed first. The services are reloaded next because deploying may
            // change them, and then the components are read again.
            deploy.deployComponents();
            // service list may have changed.
            deploy.getServices().loadServices();
            deploy.getComponents();
        }
        catch ( BusinessObjectException e )
        {
            String msg = e.getMessage();
            ev.alertAndStay( msg );
        }
        return true;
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

    /**
     * Should be called every time the machines change (add / enable / disable / delete machine).
     * The deployment file is rewritten from the database and the new file is copied to the nodes.
     * 
     * @param ev -
     *            the event thrown.
     */
    private void recreateDeploymentFileAndCopyToNodes( UIEvent ev )
    {
        // The configuration is loaded from the database for this deployment's ID before getCurrent
        // is read, so the file written holds the stored state.
        DeploymentConfig.initializeDeploymentFromDB( deploy.getID() );
        DeploymentConfig deploymentConfig = DeploymentConfig.getCurrent();

        try
        {
            DeploymentConfig.writeToFile( deploymentConfig );
            // copy the newly created deployment file to all nodes.
            try
            {
                // A failed copy to the nodes is shown as an alert and is not rethrown.
                MachineControler.putDeploymentNewFileToNodes( deploy );
            }
            catch ( BusinessObjectException e )
            {
                String errorMsg = e.getMessage();
                ev.alertAndStay( errorMsg );
            }
            Debug.CE
                    .println( "task_68: CAUSE: Machine deleted OR enable/disable component. EFFECT: deployment.dat.new file was copied to nodes of deployment with id "
                            + deploy.getID() );
        }
        catch ( IOException e )
        {
            // A failed file write is logged and turned into a BusinessObjectException with a
            // localized message naming the deployment.
            String errorMessage = I18n.get(
                    "business.object.exception.cannotWriteDeployToFile", loc, new Object[]
                        {
                            deploy.getName() } );
            Debug.CE.println( errorMessage );
            throw new BusinessObjectException( errorMessage );
        }
    }
}
