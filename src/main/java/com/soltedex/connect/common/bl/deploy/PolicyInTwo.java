/*
 * Splits the inside components over exactly two machines in the given order. The first loads only
 * component 5 and the second loads every other id in insideCompIds; then loadVCAndEL checks
 * components 18 and 9.
 */
package com.soltedex.connect.common.bl.deploy;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.Debug;

/**
 *  <code>PolicyInTwo</code> dispatches the inside VM's, when there are just
 *  two machines inside the firewall.
 */

public class PolicyInTwo extends PolicyIn {

    PolicyInTwo(VArray machines) {
        super(machines);
    }

    public void deployComponents(Deployment deploy) throws  MissingComponentException {
        Debug.CE.println("deloy PolicyTwoIn");
        unDeploy();

        Debug.kcassert(getMyMachines().size() == 2);

        Machine machine1 = (Machine) getMyMachines().elementAt(0);
        Machine machine2 = (Machine) getMyMachines().elementAt(1);

        Debug.CE.println("1st machine: " + machine1.getName() + " speed: " + machine1.getNumberOfCPU() * machine1.getCPUSpeed());
        Debug.CE.println("2st machine: " + machine2.getName() + " speed: " + machine2.getNumberOfCPU() * machine2.getCPUSpeed());

        long[] fast = { 5 };

        // Sized on the basis that 5 appears exactly once in insideCompIds; ids 5, 7 and 8 yield
        // others of 7 and 8.
        long[] others = new long[insideCompIds.length - 1];
        int otherId = 0;

        for (int i = 0; i < insideCompIds.length; i++) {
            if (insideCompIds[i] != 5) {
                others[otherId] = insideCompIds[i];
                otherId++;
            }
        }

        Debug.CE.println("Start to load comps");

        machine1.loadComponents(fast);
        machine2.loadComponents(others);

        loadVCAndEL(deploy);
    }

}
