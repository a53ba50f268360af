/*
 * Checks the outside components rather than placing them. It counts the first five option flags
 * across the outside machines and fails when none sets one of the first three. It only logs when
 * SmppSender or SmppReceiver is absent.
 */
package com.soltedex.connect.common.bl.deploy;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.Debug;

public class PolicyOut extends DeployPolicy {

    private static final String[] comps = {"MailSender", "MailReceiver", "Traker", "SmppSender", "SmppReceiver"};
    private static final int SMPPSENDER_COMP_INDEX = 3;
    private static final int SMPPRECVR_COMP_INDEX = 4;

    PolicyOut(VArray machines) {
        super(machines);
    }

    public void deployComponents(Deployment deploy) throws MissingComponentException {
        Debug.kcassert(getMyMachines().size() > 0);
        Debug.CE.println("deploy outside machines");


        Machine machine;
        int[] counters = new int[]{0, 0, 0, 0, 0};

        for (int i = 0; i < getMyMachines().size(); i++) {
            machine = (Machine) getMyMachines().elementAt(i);
            boolean[] options = machine.getMachineLocation().getOptions();

            // The bound of 5 matches comps, so every outside machine's option array needs at least
            // five entries.
            for (int j = 0; j < 5; j++) {
                if (options[j]) {
                    counters[j]++;
                }
            }
        }

        for (int i = 0; i < 5; i++) {
            if (counters[i] == 0) {
                Debug.CE.println(comps[i] + " not in deploy");
                // Indexes 3 and 4 are exempt; the first of indexes 0 to 2 with a zero count ends
                // the check.
                if (i != SMPPSENDER_COMP_INDEX && i != SMPPRECVR_COMP_INDEX) {
                    throw new MissingComponentException(comps[i]);
                }
            }
        }
        Debug.CE.println("policyOut deploy finished");

    }

    public void unDeploy(Deployment deploy) {
    }

}
