/*
 * Spreads inside components over three or more machines in the order they were given. The first
 * machine takes component 5 and the second takes component 6. The remaining entries of
 * insideCompIds are dealt round-robin from the third machine onward, and then loadVCAndEL handles
 * components 18 and 9.
 */
package com.soltedex.connect.common.bl.deploy;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.Debug;

/**
 *  <code>PolicyInMulti</code> dispatches the inside VMs, when there are
 *  more than two machines inside the firewall.
 */

public class PolicyInMulti extends PolicyIn {

    PolicyInMulti(VArray machines) {
        super(machines);
    }

    public void deployComponents(Deployment deploy) throws MissingComponentException {
        Debug.CE.println("deloy PolicyMulti");
        unDeploy();

        Debug.kcassert(getMyMachines().size() > 2);

        Machine machine1 = (Machine) getMyMachines().elementAt(0);
        Machine machine2 = (Machine) getMyMachines().elementAt(1);
        Machine machine3 = (Machine) getMyMachines().elementAt(2);

        Debug.CE.println("1st machine: " + machine1.getName() + " speed: " + machine1.getNumberOfCPU() * machine1.getCPUSpeed());
        Debug.CE.println("2st machine: " + machine2.getName() + " speed: " + machine2.getNumberOfCPU() * machine2.getCPUSpeed());
        Debug.CE.println("3st machine: " + machine3.getName() + " speed: " + machine3.getNumberOfCPU() * machine3.getCPUSpeed());

        long[] fast = { 5 };
        long[] secondfast = { 6 };

        machine1.loadComponents(fast);
        machine2.loadComponents(secondfast);

        // Sized for exactly one 5 and one 6 in insideCompIds; any other count makes the copy loop
        // fall short of or run past the array.
        long[] others = new long[insideCompIds.length - 2];
        int otherId = 0;

        for (int i = 0; i < insideCompIds.length; i++) {
            if ((insideCompIds[i] != 5) && (insideCompIds[i] != 6)) {
                others[otherId] = insideCompIds[i];
                otherId++;
            }
        }

        Machine machine;
        for (int i = 0; i < others.length; i++) {

            // mIndex counts from the third machine: with five machines and four other ids, the
            // targets are machines 2, 3, 4 and 2, and the log below prints 0, 1, 2 and 0.
            int mIndex = i % (getMyMachines().size() - 2);
            machine = (Machine) getMyMachines().elementAt(mIndex + 2);
            machine.loadComponent(others[i]);

            Debug.CE.println("Machine: " + mIndex + " Comp: " + others[i]);
        }

        loadVCAndEL(deploy);
    }

    public void unDeploy(Deployment deploy) {
    }
}
