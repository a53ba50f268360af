/*
 * Common base for the inside-firewall policies. Its loadVCAndEL runs after a subclass has placed
 * its components; it makes sure component 18 is present, while component 9 stays optional.
 */
package com.soltedex.connect.common.bl.deploy;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.Debug;

public abstract class PolicyIn extends DeployPolicy {

    private static final String[] comps = { "Event Listener" };

    PolicyIn(VArray machines) {
        super(machines);
    }
    
    PolicyIn() {
        super();
    }

    protected void loadVCAndEL(Deployment deploy) throws MissingComponentException {

        int[] counters = { 0, 0, 0, 0, 0, 0, 0, 0 };
        
        // These checks run before the loop loads anything. Any machine the deployment already
        // returns for id 18 or 9 therefore counts, and then component 18 cannot trigger the
        // exception even if none of this policy's machines load it.
        if (deploy.getMachines().findMachines(18).size() > 0) {
            counters[0]++;
        }

        if (deploy.getMachines().findMachines(9).size() > 0) {
            counters[7]++;
        }

        for (int i = 0; i < getMyMachines().size(); i++) {
            Machine machine1 = (Machine) getMyMachines().elementAt(i);

            boolean[] op1 = machine1.getMachineLocation().getOptions();

            if (op1[0] || machine1.isAutoComponentSelection()) {
                machine1.loadComponent(18);
                ++counters[0];
            }

            if (op1[7]) {
                machine1.loadComponent(9);
                ++counters[7];
            }

        }

        if (counters[0] == 0) {
            Debug.CE.println(comps[0] + " not in deploy");
            throw new MissingComponentException(comps[0]);
        }

        if (counters[7] == 0 && Debug.QA.verbose) {
            Debug.CE.println("VC not in deploy in machines inside");
        }
    }

}
