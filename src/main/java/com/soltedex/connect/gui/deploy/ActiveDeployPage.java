/*
 * Backs the page that activates the navigator's deployment when the user continues to
 * "serviceInstruction.jsp". setActive registers the deployment as active in DeployList, pushes
 * configuration to each machine through MachineControler, and then deletes the local
 * deployment.dat. If the deployment was already active, the new deployment file is pushed to the
 * nodes once and the per-node deploy config is skipped.
 */
package com.soltedex.connect.gui.deploy;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.deploy.DeployList;
import com.soltedex.connect.common.bl.deploy.Deployment;
import com.soltedex.connect.common.bl.deploy.Machine;
import com.soltedex.connect.common.bl.deploy.MachineControler;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.UpdateAndGoEvent;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import com.soltedex.connect.common.db.DeploymentRow;

public class ActiveDeployPage extends NewJspPage {

	Deployment deploy = null;

	public ActiveDeployPage(DeployNavigator nav, HttpServletRequest request) {
		super(nav, request);
		deploy = nav.getDeploy();
		setObject(deploy);
	}

	@Override
	protected void setValues() throws BusinessObjectException {
	}

	@Override
	public void processEvent(UpdateAndGoEvent ev) {
		String select = ev.getParam1();
		// Only this target triggers activation. On failure the user is alerted and stays on the
		// page, and super.processEvent is not called.
		if (select.compareTo("serviceInstruction.jsp") == 0) {
			try {
				setActive(ev);
			} catch (BusinessObjectException ex) {
				ev.alertAndStay(ex.getMessage());
				return;
			}
		}
		super.processEvent(ev);
	}

	private void setActive(UpdateAndGoEvent ev) {
		// status 2 marks a deployment that is already active
		boolean deployAlreadyActivated = deploy.getStatus() == DeploymentRow.STATUS_ACTIVE;
		DeployList list = DeployList.getInstance();
		try {
    		list.setActiveDeployment(deploy);
    		if (deployAlreadyActivated) {
  			  MachineControler.putDeploymentNewFileToNodes(deploy);	
    		  Debug.CE.println("task_68: CAUSE: Added machine to active deployment. EFFECT: deployment.dat.new file was copied to nodes of deployment with id "+deploy.getID());
    		}
		    
			int i = 0;

			MachineControler ftpControler = null;
			Machine machine = null;
			for (i = 0; i < deploy.getMachines().size(); i++) {
				machine = (Machine) deploy.getMachines().elementAt(i);
				ftpControler = new MachineControler(machine);
				//NOTE: we do not need to send deployment.dat file to nodes again
				if (!deployAlreadyActivated) {
					ftpControler.putDeployConfig();
				}
				// Every machine receives its config and has its old SMPP config removed, whether
				// or not the deployment was already active.
				ftpControler.putConfig();
				ftpControler.deleteOldSmppConfig();
			}

			// The relative path resolves against the process working directory. The delete is
			// reached only after every machine has been configured without an exception.
			File deploymentFile = new File("deployment.dat");
			deploymentFile.delete();

		} catch (BusinessObjectException e) {
			// Rethrowing without a throws clause compiles only because BusinessObjectException is
			// unchecked; processEvent catches it and shows its message.
			throw e;
		}

	}
}
