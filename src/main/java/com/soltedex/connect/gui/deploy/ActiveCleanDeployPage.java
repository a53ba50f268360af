/*
 * Backs the page that shuts down and cleans an active deployment. The constructor looks up the
 * active deployment, and a failed lookup is kept as a status message. Methods start or stop every
 * machine through MachineControler, check whether all of them run or stop, and read the SystemSync
 * flush status: -1 means disabled, above 0 means in progress, and 0 means finished. Once the flush
 * status is 0 and every machine is stopped, getOverAllStatusText marks the deployment terminated
 * and getRefresh stops the 60-second reload. Per-machine errors are stored in ExceptionsStatus and
 * read through getErrorString.
 */
package com.soltedex.connect.gui.deploy;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.deploy.DeployList;
import com.soltedex.connect.common.bl.deploy.Deployment;
import com.soltedex.connect.common.bl.deploy.Machine;
import com.soltedex.connect.common.bl.deploy.MachineControler;
import com.soltedex.connect.common.bl.deploy.NoActiveDeployException;
import com.soltedex.connect.common.bl.deploy.NoDeployException;
import com.soltedex.connect.common.db.SystemSync;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.common.sysparam.sys.RemoteStatus;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.UpdateAndGoEvent;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public class ActiveCleanDeployPage extends NewJspPage {

	Deployment deploy = null;
	/**
	 * Makes the browser reload every 60 seconds; getRefresh returns it until the flush completes
	 * and all machines are stopped.
	 */
	private final String refreshHtml = "<META http-equiv='refresh' content='60;'>";
	private String activeDeploymentStatus = null;
	
	/**
	 * Holds the most recent localized per-machine error; each new failure overwrites the previous
	 * one.
	 */
	String ExceptionsStatus = null;

	public ActiveCleanDeployPage(DeployNavigator nav,
			HttpServletRequest request) {
		super(nav, request);
		// The first lookup only records a failure message. The second lookup, made only when no
		// message was recorded, stores the deployment, so a failed lookup leaves deploy null.
		getActiveDeploymentForCleaning(nav.getDeploy().getID());
		if (getActiveDeploymentStatus() == null) {
			deploy = getActiveDeploymentForCleaning(nav.getDeploy().getID());
		}
		setObject(deploy);
	}

	public String getErrorString() {
		return ExceptionsStatus;
	}

	/**
	 * Returns null and records the exception message when deplId has no deployment or no active
	 * deployment.
	 */
	public Deployment getActiveDeploymentForCleaning(long deplId) {
		DeployList list = DeployList.getInstance();
		Deployment deploy = null;
		try {
			deploy = list.getActiveDeployment(deplId);
		} catch (NoDeployException e1) {
			setActiveDeploymentStatus(e1.getMessage());
		} catch (NoActiveDeployException e2) {
			setActiveDeploymentStatus(e2.getMessage());
		}
		return deploy;
	}

	@Override
	protected void setValues() throws BusinessObjectException {

	}

	@Override
	public void processEvent(UpdateAndGoEvent ev) {
		// Storage is deleted only if every machine is already stopped, because cleanStorage checks
		// isAllStop. Sync then resumes only when the flush status is 0.
		cleanStorage();

		long currentActiveDeploymentId = deploy.getID();
		if (SystemSync.getFlushStatus(currentActiveDeploymentId) == 0) {
			SystemSync.syncedResume(currentActiveDeploymentId);
		}
		super.processEvent(ev);
	}

	/**
	 * Returns false at the first machine that is not running. A machine whose check throws has its
	 * error recorded and is then skipped, so it counts as running. An empty machine list yields
	 * true.
	 */
	public boolean isAllRunning() {
		boolean isRuns = false;
		Machine machine = null;

		for (int i = 0; i < deploy.getMachines().size(); i++) {
			try {
				machine = (Machine) deploy.getMachines().elementAt(i);
				MachineControler ftpControler = new MachineControler(machine);
				isRuns = ftpControler.isKCSystemRunning();
				if (isRuns == false) {
					return false;
				}
			} catch (BusinessObjectException e) {
				ExceptionsStatus = I18n.get(
						"business.object.exception.exceptionOccured.checking",
						loc, new Object[] { machine.getName(), e.getMessage() });
			}
		}
		return true;
	}

	/**
	 * Returns false at the first machine still running. A machine whose check throws has its error
	 * recorded and counts as stopped. An empty machine list yields true.
	 */
	public boolean isAllStop() {
		boolean isRunning = false;
		Machine machine = null;

		for (int i = 0; i < deploy.getMachines().size(); i++) {
			try {
				machine = (Machine) deploy.getMachines().elementAt(i);
				MachineControler ftpControler = new MachineControler(machine);
				isRunning = ftpControler.isKCSystemRunning();
				if (isRunning == true) {
					return false;
				}
			} catch (BusinessObjectException e) {
				ExceptionsStatus = I18n
						.get("business.object.exception.exceptionOccured.stopping",
								loc, new Object[] { machine.getName(),
										e.getMessage() });
			}
		}
		return true;
	}

	/**
	 * Starts the machines unless all are already running, then pauses sync only when the flush
	 * status is -1 (disabled).
	 */
	public void enableFlush(long selectedActiveDeploymentId) {
		
		if (!isAllRunning()) {
			StartSystem();
		}

		if (SystemSync.getFlushStatus(selectedActiveDeploymentId) == -1) {
			SystemSync.syncedPause(selectedActiveDeploymentId);
		}
	}

	/**
	 * For example, a flush status of 42 yields the in-progress message with 42 as its argument.
	 * Completion updates the deployment every time this text is built while that state holds.
	 * Negative values other than -1 give an empty string.
	 */
	public String getOverAllStatusText() {
		
		long currentActiveDeploymentId = deploy.getID();
		
		long flushStatus = SystemSync.getFlushStatus(currentActiveDeploymentId);
		if (flushStatus == -1) {
			return I18n.get("admin.deploy.label.flush.disabled", loc, new Object[0]);
		} else if (flushStatus > 0) {
			return I18n.get("admin.deploy.label.flush.process", loc,
					new Object[] { flushStatus });
		} else if (flushStatus == 0 && isAllStop()) {
			changeStatusForDeactivatedDeployment();
			return I18n.get("admin.deploy.label.flush.complete", loc, new Object[0]);
		} else if (flushStatus == 0) {
			return I18n.get("admin.deploy.label.flush.stopping", loc, new Object[0]);
		} else {
			return "";
		}
	}

	private void changeStatusForDeactivatedDeployment() {
		deploy.setStatus(3);
		// Each call overwrites the termination date with the current time before update persists
		// it.
		deploy.setTerminationDate(new java.util.Date());
		deploy.update();
		Debug.CE.println("DeActive deploy: " + deploy.getName());
	}

	/**
	 * Stops machines in list order. The first failure records an error and skips the remaining
	 * machines.
	 */
	public void StopSystem() {
		Machine machine = null;
		try {
			for (int i = 0; i < deploy.getMachines().size(); i++) {
				machine = (Machine) deploy.getMachines().elementAt(i);
				MachineControler ftpControler = new MachineControler(machine);
				ftpControler.stopConnect();
			}
			// Reached only when every machine stopped without an exception.
			RemoteStatus.getInstance().setBoolean(false);

		} catch (BusinessObjectException e) {
			ExceptionsStatus = I18n
					.get("business.object.exception.exceptionOccured.stopping",
							loc,
							new Object[] { machine.getName(), e.getMessage() });
		}
	}

	/**
	 * Starts machines in list order. The first failure records an error, skips the remaining
	 * machines, and leaves RemoteStatus unchanged.
	 */
	public void StartSystem() {
		Machine machine = null;
		try {
			for (int i = 0; i < deploy.getMachines().size(); i++) {
				machine = (Machine) deploy.getMachines().elementAt(i);
				MachineControler ftpControler = new MachineControler(machine);
				ftpControler.startConnect();
			}
			RemoteStatus.getInstance().setBoolean(true);

		} catch (BusinessObjectException e) {
			ExceptionsStatus = I18n
					.get("business.object.exception.exceptionOccured.starting",
							loc,
							new Object[] { machine.getName(), e.getMessage() });
		}
	}

	/**
	 * Does nothing unless every machine is stopped. A failure on one machine records an error and
	 * leaves the remaining machines' storage untouched.
	 */
	public void cleanStorage() {
		Machine machine = null;

		if (isAllStop() == true) {
			try {
				for (int i = 0; i < deploy.getMachines().size(); i++) {
					machine = (Machine) deploy.getMachines().elementAt(i);
					MachineControler ftpControler = new MachineControler(
							machine);

					ftpControler.deleteStorage();
				}
			} catch (BusinessObjectException e) {
				ExceptionsStatus = I18n
						.get("business.object.exception.exceptionOccured.cleaning",
								loc, new Object[] { machine.getName(),
										e.getMessage() });
			}
		}
	}

	public String getRefresh() {
		long currentActiveDeploymentId = deploy.getID(); 
		// Uses the same condition under which getOverAllStatusText reports completion, so
		// reloading ends once completion is shown.
		if (SystemSync.getFlushStatus(currentActiveDeploymentId) == 0
				&& isAllStop() == true)
			return "";
		else
			return refreshHtml;
	}

	public String getActiveDeploymentStatus() {
		return this.activeDeploymentStatus;
	}

	public void setActiveDeploymentStatus(String activeDeploymentStatus) {
		this.activeDeploymentStatus = activeDeploymentStatus;
	}

}
