/*
 * Looks up the machines in the active deployment that host a given component. When either a
 * NoActiveDeployException or a NoDeployException is raised, it returns null instead of throwing.
 */
package com.soltedex.connect.server.vc;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.deploy.DeployList;
import com.soltedex.connect.common.bl.deploy.Deployment;
import com.soltedex.connect.common.bl.deploy.Machine;
import com.soltedex.connect.common.bl.deploy.NoActiveDeployException;
import com.soltedex.connect.common.bl.deploy.NoDeployException;
import com.soltedex.connect.common.lib.Debug;

public class ReadDeployment {

    public VArray getMachineList(long componentId)
    {
        DeployList deployList = DeployList.getInstance();
        VArray machinelist = null;
        Machine machine = null;
          
       // Either caught exception is logged on Debug.VC_MULTI and turned into a null return, so
       // callers must check for null before using the list.
       try {
            Deployment deploy = deployList.getActiveDeployment();
            machinelist = deploy.getMachines().findMachines(componentId);

            return machinelist;
        }
        catch (NoActiveDeployException e1) {
                Debug.VC_MULTI.println("Exception while reading deployment"+ e1);
                return (VArray)null;
        }
        catch (NoDeployException e2) {
            Debug.VC_MULTI.println("Exception while reading deployment" + e2);
            return (VArray)null;
        }
    }
}
