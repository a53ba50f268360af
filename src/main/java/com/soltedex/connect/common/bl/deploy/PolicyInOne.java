/*
 * Undeploys, places every id in insideCompIds on the single inside machine, then lets loadVCAndEL
 * add components 18 and 9 as its options ask.
 */
package com.soltedex.connect.common.bl.deploy;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.Debug;

public class PolicyInOne extends PolicyIn {

    PolicyInOne(VArray machines) {
        super(machines);
    }

    public void deployComponents(Deployment deploy) throws MissingComponentException {
        Debug.CE .println("Config for policyinOne");

        unDeploy();

        Debug.kcassert(getMyMachines().size() == 1);

        ((Machine) getMyMachines().elementAt(0)).loadComponents(insideCompIds);
        loadVCAndEL(deploy);
    }

}
