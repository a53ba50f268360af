package com.soltedex.connect.common.bl.deploy;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.Debug;

/** <code>PolicySingle</code> dispatches all components on the only machine,
 * when there is no machine outside of the firewall. This is a special case and
 * the easiest to take care of.
 */

public class PolicySingle extends PolicyIn {

    PolicySingle(VArray machines) {
        super(machines);
    }

    /**
     * Used when the only machine in the deployment is inside, so it receives totalCompIds, not
     * just the inside components.
     */
    public void deployComponents(Deployment deploy) throws MissingComponentException {
        Debug.CE.println("Config for policySingle");
        unDeploy();

        Debug.kcassert(getMyMachines().size() == 1);

        ((Machine) getMyMachines().elementAt(0)).loadComponents(totalCompIds);

        loadVCAndEL(deploy);
    }
}
