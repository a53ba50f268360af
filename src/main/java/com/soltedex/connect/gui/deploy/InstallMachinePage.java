/*
 * Installs the system on chosen machines of the navigator's current deployment, and cleans storage
 * on the machines of the active deployment. Each listed machine has a checkbox named P_CHECK_COMM
 * plus its index, mirrored in toInstall. Install and cancel read those boxes, select-all and
 * clear-all set the array, and rendering reads it back. Installing first FTP-checks every chosen
 * machine and requires the SMPP sender and receiver to be chosen together, and only then installs.
 * On update, storage is deleted when nothing is left to flush and no active machine is running,
 * and then the generic update follows.
 */
package com.soltedex.connect.gui.deploy;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.deploy.DeployList;
import com.soltedex.connect.common.bl.deploy.Deployment;
import com.soltedex.connect.common.bl.deploy.InstallStatus;
import com.soltedex.connect.common.bl.deploy.Machine;
import com.soltedex.connect.common.bl.deploy.MachineControler;
import com.soltedex.connect.common.bl.deploy.MachineFtpChecker;
import com.soltedex.connect.common.bl.deploy.MachineList;
import com.soltedex.connect.common.bl.deploy.NoActiveDeployException;
import com.soltedex.connect.common.bl.deploy.NoDeployException;
import com.soltedex.connect.common.bl.deploy.VM;
import com.soltedex.connect.common.bl.deploy.VMList;
import com.soltedex.connect.common.db.SystemSync;
import com.soltedex.connect.common.db.ComponentRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.UIEvent;
import com.soltedex.connect.gui.lib.UpdateAndGoEvent;

import javax.servlet.http.HttpServletRequest;

public class InstallMachinePage extends ListPage
{
    /**
     * These codes are matched against the event's first parameter in processEvent(UIEvent); any
     * other value is ignored.
     */
    public final static int E_INSTALL = 1;
    public final static int E_SELALL = 2;
    public final static int E_CLEARALL = 3;
    public final static String P_CHECK_COMM = "bool";
    /**
     * Makes the browser reload the page every 60 seconds. getRefresh returns it while an
     * installation is in progress.
     */
    private final String  refreshHtml = "<META http-equiv='refresh' content='60;'>";

    Deployment deploy = null;
    /**
     * Sized once in the constructor to the machine count. Element i belongs to machine i of
     * deploy.getMachines().
     */
    boolean[] toInstall = null;
    /**
     * Null whenever no active deployment could be found; the reason is then kept in
     * activeDeploymentStatus.
     */
    Deployment activeDeploy = null;
    String activeDeploymentStatus = null;

    public InstallMachinePage(DeployNavigator nav, HttpServletRequest request)
    {
        super(nav, request);
        deploy = nav.getDeploy();
        setObject(deploy);
        setList(deploy.getMachines());
        toInstall = new boolean[deploy.getMachines().size()];
        // The first lookup only records a failure message. The deployment is looked up again and
        // kept only when no message was recorded, so activeDeploy stays null when the lookup
        // fails.
        getActiveDeploymentForCleaning(deploy.getID());
        if (activeDeploymentStatus == null )
        	activeDeploy = getActiveDeploymentForCleaning(deploy.getID());
    }
    public String getErrorString()
    {
    	return activeDeploymentStatus;
    }
    // ---------------------------------------------------------------------
    //| Events
    // ---------------------------------------------------------------------
    protected void setValues() throws BusinessObjectException
    {
    }
    
    public void processEvent(CancelInstallEvent ev)
    {
    	cancleInstall(ev);
    }

    private void cancleInstall(CancelInstallEvent ev)
    {
    	Machine machine = null;
    	
    	getMachineCheck();
    	// Only machines whose box was ticked in this request are cancelled; the others are left
    	// untouched.
    	for (int i = 0; i < toInstall.length; i++)
    	{
    		if (toInstall[i])
    		{
    			machine = (Machine)deploy.getMachines().elementAt(i);
    			machine.cancleIntall();
    		}
    	}
	    
    }
    
	    private void getMachineCheck()
    {
	    	for (int i = 0; i < toInstall.length; i++)
	    	{
	            // Reads the boxes bool0, bool1 and so on. The posted state replaces whatever
	            // select-all or clear-all put in the array before.
	            toInstall[i] = getBoolParam(P_CHECK_COMM + i);
	    	}
    }
    
    public void processEvent(UIEvent ev)
    {
       // Select-all and clear-all change only toInstall, so they take effect when the checkboxes
       // are rendered again.
       switch (ev.getParam1AsInt())
       {
            case E_INSTALL:
               startInstall(ev);
               break;
            case E_SELALL:
                for (int i = 0; i < toInstall.length; i++)
                {
                    toInstall[i] = true;
                }
               break;
            case E_CLEARALL:
                for (int i = 0; i < toInstall.length; i++)
                {
                    toInstall[i] = false;
                }
               break;
       }

    }
 
    private void startInstall(UIEvent ev)
    {
    	int i =0;
    	Debug.CE.println("Start to install");
    	Machine machine = null;
    	MachineFtpChecker fc = null;
    	
    	getMachineCheck();
    	try
    	{
    		boolean installSmppSender = false;
        	boolean installSmppRecvr = false;
    		// The first pass installs nothing. An FTP check failure or a missing SMPP partner
    		// therefore stops the run before any machine is touched.
    		for (i = 0; i < toInstall.length; i++)
    		{
    			if (toInstall[i])
    			{
    				machine = (Machine)deploy.getMachines().elementAt(i);
    				fc = new MachineFtpChecker(machine);
    				fc.check();
    	    		VMList vl = machine.getVms();
    	    		for (int y = 0; y < vl.size(); y++)
    	    		{
    	    			VM vm = (VM)vl.elementAt(y);
    	    			if (vm.getComponentID() == ComponentRow.COMPONENT_ID_SMPP_SENDER)
    	    				installSmppSender = true;
    	    			else if(vm.getComponentID() == ComponentRow.COMPONENT_ID_SMPP_RECEIVER)
    	    				installSmppRecvr = true;
    	    		}
    			}
    		}
		    // For example, if the chosen machines run an SMPP sender but no receiver, the flags
		    // differ and nothing is installed. If they run neither, the flags match and the
		    // install goes ahead.
		    if (installSmppSender != installSmppRecvr)
		    {
		    	String errorMsg = I18n.get  ("business.object.exception.smppMustBeInstalled", 
		    			Localizer.getBrowserLocale(), new Object[] {});
		    	throw new BusinessObjectException(errorMsg);
		    }
    		// The second pass installs the machines in order. A failure part way leaves the
    		// earlier machines installed.
    		for (i = 0; i < toInstall.length; i++)
    		{
    			if (toInstall[i])
    			{
    				machine = (Machine)deploy.getMachines().elementAt(i);
    				machine.installConnect();
    			}
    		}
    	}
    	catch (BusinessObjectException e)
    	{
            String msg = e.getMessage();
            ev.alertAndStay(msg);
    		// i is the index of the machine that failed in either loop, and its box is cleared on
    		// redisplay. After an SMPP error, i equals the array length, so no box is cleared.
    		if (i < toInstall.length)
    			toInstall[i] = false;
    	}
    }

    // Clean the storage when nothing is left to flush and all nodes are stopped
    public void processEvent(UpdateAndGoEvent ev)
    {
    	// The storage is cleaned before the generic update runs, and only when the flush status is
    	// zero and no machine is running.
    	if (SystemSync.getFlushStatus(deploy.getID())==0 && isAllStop())
    	{
    		cleanStorage(ev);
    	}
    	super.processEvent(ev);

    }
    
    // ---------------------------------------------------------------------
    //| html stuff
    // ---------------------------------------------------------------------

    // true when every machine of the deployment has status 3
    public boolean InstallStatus()
    {
    	Machine machine = null;
		for (int i = 0; i < deploy.getMachines().size(); i++)
		{
			machine = (Machine)deploy.getMachines().elementAt(i);
			// An empty machine list returns true.
			if (machine.getInstatllStatus() != 3)
			{
				return false;
			}
		}
    	return true;
    }
    public String getHtmlName()
    {
        return getHtmlNameValue("name", deploy.getName());
    }

    public String getHtmlInstall(int i)
    {
    	boolean checked = toInstall[i];
        // Each box is posted with the value 1, and its checked state comes from toInstall, so a
        // select-all or clear-all shows up here.
        return getHtmlNameValue(new String(P_CHECK_COMM + i), 1L, checked, false);
    }
    
    public String getHtmlInstallStatus(int i)
    {
    	Machine machine = (Machine)deploy.getMachines().elementAt(i);
        InstallStatus status = machine.getCurrentStatus();
        return status.myStatusName();
    }

    public String getRefresh()
    {
    	for (int i = 0; i < deploy.getMachines().size(); i++)
		{
			Machine machine = (Machine)deploy.getMachines().elementAt(i);
			// If any machine has status 2, the refresh tag is returned; otherwise the result is an
			// empty string and the page does not reload.
			if (machine.getInstatllStatus() == 2)
			{
				return refreshHtml;
			}
		}
    	return "";
    }


    // Returns the active deployment; if there is none, the error message is kept in activeDeploymentStatus
    public Deployment getActiveDeploymentForCleaning(long...deplIds) 
    {
        DeployList list = DeployList.getInstance();  
        Deployment deploy = null;

        try {
            // Either lookup failure stores its message and returns null. A later successful call
            // does not clear the stored message.
            deploy = list.getActiveDeployment(deplIds);
    	}catch (NoDeployException e1) {
    		activeDeploymentStatus = e1.getMessage();
    	}
        catch (NoActiveDeployException e2) {
       		activeDeploymentStatus = e2.getMessage();
       	}
        return deploy;
    }
    
    // true if no machine of the active deployment is running the system
    public boolean isAllStop()
    {
    	// This checks the active deployment found in the constructor, not the deployment shown on
    	// this page.
    	return isAllStop(activeDeploy);
    }
    
    
    public static boolean isAllStop(Deployment activeDeploy)
    {
    	boolean isRunning = false;
	    // A null deployment counts as not stopped, so without an active deployment no storage is
	    // ever cleaned. An active deployment with no machines counts as stopped.
	    if (activeDeploy != null)
	    {
    		for (int i = 0; i < activeDeploy.getMachines().size(); i++)
	    	{
    			try {
		    		Machine machine = (Machine)activeDeploy.getMachines().elementAt(i);
		    		MachineControler ftpControler = new MachineControler(machine);
		    		// Each machine is contacted in turn. The first one found running, or the first
		    		// error while contacting one, ends the check with false.
		    		isRunning = ftpControler.isKCSystemRunning();
		    		if (!isRunning)
		    		{
		    			//continue to next machine
		    		}
		    		else
		    		{
		    			return false;
		    		}
    			} catch (BusinessObjectException boe) {
    				return false;
    			}
	    		
	    	}
	    	return true;
	    }
	    return false;
    }

    public boolean checkStatusAndClean() 
    {
    	// This returns the same condition the update handler checks, and it performs no cleaning
    	// itself.
    	if (SystemSync.getFlushStatus(deploy.getID())==0 && isAllStop()) 
    		return true;
    	return false;
    }
    
    public void cleanStorage(UpdateAndGoEvent ev)
    {
    	// isAllStop is checked again here, contacting every machine once more right before
    	// deletion.
    	if (activeDeploy != null &&  isAllStop())
    	{
	    	try {
		    	// The loop stops at the first failure and shows an alert. Storage on the machines
		    	// already processed stays deleted.
		    	for (int i = 0; i < activeDeploy.getMachines().size(); i++)
		    	{
			    	Machine machine = (Machine)activeDeploy.getMachines().elementAt(i);
		    		MachineControler ftpControler = new MachineControler(machine);
		    		ftpControler.deleteStorage();
		    	}
	    	}
	    	catch (BusinessObjectException boe)
	    	{
	            String msg = boe.getMessage();
	            ev.alertAndStay(msg);
	    	}
    	} 
    }
    
    /**
     * Validates that the SMPP sender and the SMPP receiver are either both
     * deployed or both absent on the machines of the current deployment.
     */

    public boolean validateSMPPDeployment() {
		boolean smppSender = false;
		boolean smppRecvr = false;
		// This covers every machine in the listed deployment, not only the ticked ones as in
		// startInstall. An empty list returns true.
		MachineList machineList = (MachineList)getList();
		for (int i = 0; i < machineList.size(); i++) {
			Machine machine = (Machine)machineList.elementAt(i);
			VMList vl = machine.getVms();
			for (int y = 0; y < vl.size(); y++) {
				VM vm = (VM)vl.elementAt(y);
				if (vm.getComponentID() == ComponentRow.COMPONENT_ID_SMPP_SENDER)
					smppSender = true;
				else if(vm.getComponentID() == ComponentRow.COMPONENT_ID_SMPP_RECEIVER)
					smppRecvr = true;
			}
		}
		return smppSender == smppRecvr;
	}
    
}
