package com.soltedex.connect.gui.deploy;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.deploy.DeployList;
import com.soltedex.connect.common.bl.deploy.Deployment;
import com.soltedex.connect.common.certificate.SignedCertificate;
import com.soltedex.connect.common.db.InteractionTable;
import com.soltedex.connect.common.db.JmsConnectionFactoryTable;
import com.soltedex.connect.common.db.DeploymentRow;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.common.messageengine.CRMUtils;
import com.soltedex.connect.gui.admin2.ListMarkDefaultDeploymentEvent;
import com.soltedex.connect.gui.lib.ListCreateObjectEvent;
import com.soltedex.connect.gui.lib.ListDeleteEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.ListSelectAndGoEvent;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.UIEvent;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * List page for deployments; the shared DeployList singleton is both the displayed list and the
 * page object, so edits here act on the global list.
 */
public class DeployListPage extends ListPage
{
    // ---------------------------------------------------------------------
    //| Constructors
    // ---------------------------------------------------------------------

    public DeployListPage(DeployNavigator nav, HttpServletRequest request)
    {
        super(nav, request);
        
        // The same instance is passed to setList and setObject, so updates made through the list
        // page persist the whole deployment list.
        DeployList list = DeployList.getInstance();
        setList(list);
        setObject(list);
    
    }

    // ---------------------------------------------------------------------
    //| Events
    // ---------------------------------------------------------------------

    public void processEvent(ListDeleteEvent ev)
    {
        Deployment deploy = (Deployment)getList().elementAt(ev.getIndex());
        String msg = null;

        // The default deployment is refused before the generic delete runs, so nothing is removed
        // and the user only sees the alert.
        if (deploy.isDefault()) {
            msg = I18n.get("business.object.exception.cannotDeleteDeploymentDefault", loc, new Object[] {deploy.getName()});
            ev.alert(msg);
            return;
        }

        // The generic delete sets the message type; 1 is read as a confirmation prompt and 2 as a
        // refusal, and any other type keeps the generic text.
        super.processEvent(ev);

        // replace the generic message with a deployment specific one
        if (ev.getMsgType() == UIEvent.E_MSG_TYPE_CONFIRM) {
            msg = I18n.get("business.object.exception.confirmDeleteDeployment", loc, new Object[] {deploy.getName()});
        } else if (ev.getMsgType() == UIEvent.E_MSG_TYPE_ALERT) {
            msg = I18n.get("business.object.exception.cannotDeleteDeployment",  loc, new Object[] {deploy.getName()});
        }
        
        if(msg != null) {
            ev.setMsgText(msg);        
        }
    }

    /**
     * After the generic selection the navigator's selected object is the chosen deployment, which
     * later deployment pages read through getDeploy.
     */
    public void processEvent(ListSelectAndGoEvent ev)
    {
        super.processEvent(ev);

        // let the nav know which deployment was selected
        ((DeployNavigator)nav).setDeploy((Deployment)nav.getSelectedObject());
    }

    /**
     * Creates an unsaved Deployment and makes it current; it is added to this list only after its
     * first save to the database, so cancelling leaves the list unchanged.
     */
    public void processEvent(ListCreateObjectEvent ev)
    {
        Deployment deploy = new Deployment();
        ((DeployNavigator)nav).setDeploy(deploy);
        nav.setSelectedObject(deploy);
        deploy.setListToAddAfterFirstSaveToDB(getList());
    }

    // ---------------------------------------------------------------------
    //| HTML Methods
    // ---------------------------------------------------------------------
    public String getHtmlEffectiveDate(Deployment deploy) {
        // Status 1 shows a creating label, 2 the effective date, 3 the range "effective -
        // terminated", e.g. two dates joined by " - "; any other value shows the error label.
        int status = deploy.getDeployStatus();

        switch (status) {
        case DeploymentRow.STATUS_EDITING:
            return I18n.get("admin.deploy.label.creating",  loc, new Object[] {});
        case DeploymentRow.STATUS_ACTIVE:
            return CRMUtils.getHtmlDate(deploy.getDeployEffectDate());
        case DeploymentRow.STATUS_HISTORY:
            String s = CRMUtils.getHtmlDate(deploy.getDeployEffectDate());
            s += " - ";
            s += CRMUtils.getHtmlDate(deploy.getDeployTerminatDate());
            return s;
        default:
            return I18n.get("admin.deploy.label.error",  loc, new Object[] {});
        }
    }

    /**
     * Status code 2 means active, matching case 2 of getHtmlEffectiveDate and the active check in
     * DeploymentParameterDefinePage.
     */
    public int getActiveStatusCode()
    {
        return 2;
    }

    /**
     * Refuses activation when active deployments already equal or exceed the cluster certificate
     * count, e.g. 2 active with 2 certificates fails, 1 with 2 passes.
     */
    private void validateClusterActivation()
    throws BusinessObjectException
    {
        List<Deployment> activeDeployments = DeployList.getInstance().getActiveDeployments();
        int numberOfActiveDeployments = activeDeployments.size();

        // getSession(false) creates no session, so this call assumes one already exists; a missing
        // certificate attribute is reported as no license.
        SignedCertificate signedCertificate = (SignedCertificate)getRequest().getSession(false).getAttribute("certificate");

        if (signedCertificate == null)
        {
            throw new BusinessObjectException(I18n.get("business.object.exception.cannotCreateDeploymentNoLicense", 
            		Localizer.getBrowserLocale(), new Object[] {}));
        }

        int numberOfClusterCertificates = signedCertificate.getNumberOfBulkClusterCertificates();

        // The equal and greater cases get different messages; the greater one quotes both counts.
        if (numberOfActiveDeployments == numberOfClusterCertificates)
        {
            throw new BusinessObjectException(I18n.get("business.object.exception.cannotCreateDeploymentMaxActiveClusters", loc, new Object[] {Integer.valueOf(numberOfClusterCertificates)}));        	
        }
        else if (numberOfActiveDeployments > numberOfClusterCertificates)
        {
            throw new BusinessObjectException(I18n.get("business.object.exception.cannotCreateDeploymentFewerCertificates", loc, 
                new Object[] {Integer.valueOf(numberOfClusterCertificates), Integer.valueOf(numberOfActiveDeployments)}));        	
        }
    }

    /**
     * @param ev
     * 
     * Marks a deployment as the default one. Changes the current default deployment as well.
     */
    public void processEvent(ListMarkDefaultDeploymentEvent ev)
    {
        // The selected deployment is read before the reset loop, so it ends as the only default
        // even if it already was one.
        Deployment selectedDeployment = (Deployment)getList().elementAt(ev.getIndex());
        DeployList deployList = (DeployList)getList();

        //change all deployments that are marked as default, to not default
        for(int i = 0; i < getList().size(); i++) {
            Deployment deployment = (Deployment)deployList.elementAt(i);

            if(deployment.isDefault()) {
                deployment.setDefault(false);
            }
        }

        selectedDeployment.setDefault(true);
        // All default flags are cleared and then one is set, so exactly one deployment is default
        // when the update is saved.
        super.updateObject(ev);
    }

    /**
     * Deactivation; the default deployment can never be deactivated, and the user is sent back to
     * the previous page.
     */
    public void processEvent(DeactivateDeploymentEvent ev) {
    	Deployment deploy = (Deployment)getList().elementAt(ev.getIndex());

    	//You cannot deactivate the default deployment
    	
    	String msg = null;
    	if(deploy.isDefault()) {
    		msg = I18n.get("business.object.exception.cannotDeactivateDeploymentDefault", loc, new Object[] {deploy.getName()});
    		ev.alert(msg);
    		ev.setNextPage(ev.getPreviousPage());
        	return;
    	}
    	
    	// When deactivating a deployment, if it can be deleted
    	// you can deactivate it silently (no warning)
    	// otherwise, 2 options:
    	// - 1) cancel deactivation, so you can go and look at the data
    	// - 2) deactivate deployment and proceed to clean up page
    	
    	if(!deploy.canDelete()) {
    		msg = I18n.get("business.object.exception.confirmDeactivateDeployment", loc, new Object[] {deploy.getName()});
    		
    		// The next page is set before confirming so that a NO answer goes back to the
    		// deployment page.
    		ev.setNextPage(ev.getPreviousPage()); // if user chooses NO option,
    		                                      // then you want to go to the deployment page
    		
    		if(ev.confirm(msg)) {
    			// move interactions and connection factories away from this deployment
    	        InteractionTable.getInstance().migrateInteractionsToDefaultDeployment(deploy.getID());
    	        // Interactions move to the default deployment and connection factories are
    	        // detached before deactivation, so nothing still references this deployment.
    	        JmsConnectionFactoryTable.getInstance().assignToNoDeployment(deploy.getID());
    	        ev.setNextPage("activateCleanDeploy.jsp");
    		}
    		
    		// Response 2 cancels: the deployment stays active and the generic deactivation below
    		// is skipped.
    		if(ev.getMsgResponse() == UIEvent.E_MSG_RESPONSE_CANCEL) {
    			// cancel deactivation, but stay on deployment page
    			// irrespective of the previous page
    			return;
    		}
    	}

    	// this code will be executed if deployment can be deleted silently
    	// or if user presses YES in the confirmation alert
    	
    	super.processEvent(ev);
    	
    	// let the nav know which deployment was selected
        ((DeployNavigator)nav).setDeploy((Deployment)nav.getSelectedObject());
    }
}
