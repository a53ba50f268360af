/*
 * Gives the service instruction page the navigator's deployment; osType returns the OS type name
 * of the deployment's last machine, or null when it has no machines.
 */
package com.soltedex.connect.gui.deploy;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.deploy.DeployList;
import com.soltedex.connect.common.bl.deploy.Deployment;

import javax.servlet.http.HttpServletRequest;

public class ServiceInstructionPage extends com.soltedex.connect.gui.lib.NewJspPage
{
    Deployment deploy = null;
    public ServiceInstructionPage( DeployNavigator nav,
                              HttpServletRequest request) {
      super( nav, request );
      deploy = nav.getDeploy();
      setObject( deploy );
    }

    /**
     * Nothing from this page is saved.
     */
    protected void setValues() throws BusinessObjectException
    {

    }

     public String osType() {
        DeployList.getInstance();
        String os = null;
        int i =0;
        com.soltedex.connect.common.bl.deploy.Machine machine = null;
        // Each pass overwrites os, so only the last machine counts; two machines of different
        // types report the second one's name.
        for (i=0;i<deploy.getMachines().size();i++) {
             machine = (com.soltedex.connect.common.bl.deploy.Machine)deploy.getMachines().elementAt(i);
             os  = machine.getOSTypeName();
        }
        return os;
      };
}
