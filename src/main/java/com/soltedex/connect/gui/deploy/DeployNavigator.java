/*
 * Holds the navigation state of the deployment pages: the deployment, machine and service
 * currently being worked on. Pages such as DeployListPage and DeploymentParameterDefinePage read
 * and replace these fields. getInstance fetches the navigator registered under this class name for
 * the request, and getDefaultPage chooses the landing page according to whether an active
 * deployment can be found.
 */
package com.soltedex.connect.gui.deploy;

import com.soltedex.connect.common.bl.deploy.DeployList;
import com.soltedex.connect.common.bl.deploy.Deployment;
import com.soltedex.connect.common.bl.deploy.Machine;
import com.soltedex.connect.common.bl.deploy.NoActiveDeployException;
import com.soltedex.connect.common.bl.deploy.NoDeployException;
import com.soltedex.connect.common.bl.deploy.Service;
import com.soltedex.connect.gui.lib.NewNavigator;

import javax.servlet.http.HttpServletRequest;

public class DeployNavigator extends NewNavigator
{
    public static String getHomePage()
    {
        // The key from genKey is added as the sessionKey query parameter of the home link.
        return "deployment.jsp?sessionKey=" + genKey();
    }

    // deploy accessor
    private Deployment deploy = null;
    public Deployment getDeploy() { return deploy; }
    public void setDeploy(Deployment obj) { deploy = obj; }

    // machine accessor
    private Machine machine = null;
    public Machine getMachine() { return machine; }
    public void setMachine(Machine obj) { machine = obj; }

    // service accessor
    private Service service = null;
    public Service getService() { return service; }
    public void setService(Service obj) { service = obj; }

	// ---------------------------------------------------------------------
	// | Instance access
	// ---------------------------------------------------------------------

	public static DeployNavigator getInstance(HttpServletRequest request)
	{
		// The class name string must match this class, or the cast of the returned navigator
		// fails.
		return (DeployNavigator)getInstance("com.soltedex.connect.gui.deploy.DeployNavigator", request);
	}

   	// ---------------------------------------------------------
   	// | Navigation functions
   	// ---------------------------------------------------------

   	public String getDefaultPage()
   	{
        DeployList list = DeployList.getInstance();
        try {
            // On success the active deployment becomes the current deploy before the admin page is
            // returned. The pages that open next read it through getDeploy.
            Deployment deploy = list.getActiveDeployment(-1L);
            setDeploy(deploy);
            return "adminDeploy.jsp";
	    }
        catch (NoDeployException e) {
            // Both lookup failures lead to the deployment list instead of the admin page, and the
            // current deploy is left unchanged.
            return "deployList.jsp";
        }
        catch (NoActiveDeployException e) {
            return "deployList.jsp";
        }
   	}

   public int currentNav()
   {
       return 5;
   }

}
