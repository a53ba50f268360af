/*
 * Wraps another inside policy and honours manual component choices. When every machine uses
 * automatic selection, the wrapped policy deploys as usual. Otherwise manual machines load the
 * components their option flags pick, and auto machines share out the rest. Any component left
 * unplaced, except id 9, aborts with a BusinessObjectException.
 */
package com.soltedex.connect.common.bl.deploy;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PolicyInCustomized extends PolicyIn {

    private PolicyIn basePolicy;

    PolicyInCustomized(PolicyIn basePolicy) {
        this.basePolicy = basePolicy;
    }

    /**
     * Uses the wrapped policy's machine list, so both objects work on the same machines.
     */
    @Override
    protected VArray<Machine> getMyMachines() {
        return basePolicy.getMyMachines();
    }

    @Override
    public void deployComponents(Deployment deploy) throws MissingComponentException {

        boolean allMachinesSetToAutoSelection = true;

        // Stops at the first manual machine; an empty machine list counts as all automatic and
        // goes to the wrapped policy.
        for (Machine m: getMyMachines().toList()) {
            allMachinesSetToAutoSelection &= m.isAutoComponentSelection();
            if (!allMachinesSetToAutoSelection) {
                break;
            }
        }

        if (allMachinesSetToAutoSelection) {
            basePolicy.deployComponents(deploy);
        } else {

            unDeploy();

            boolean[] loadedInsideComponents = new boolean[MachineInside.INSIDE_COMPONENT_IDS.length];

            List<Machine> autoMachines = new ArrayList<Machine>();

            for (Machine m: getMyMachines().toList()) {

                boolean[] options = m.getMachineLocation().getOptions();
                if (m.isAutoComponentSelection()) {
                    autoMachines.add(m);
                } else {
                    long[] componentIds = new long[0];

                    int componentIndex = 0;
                    // Option flags line up by index with MachineInside.INSIDE_COMPONENT_IDS, so
                    // flags at indexes 0 and 2 load the ids at those same indexes. The flag array
                    // must not be longer than that table.
                    for (boolean option: options) {
                        if (option) {
                            loadedInsideComponents[componentIndex] = true;
                            componentIds = Arrays.copyOf(componentIds, componentIds.length + 1);
                            componentIds[componentIds.length - 1] = MachineInside.INSIDE_COMPONENT_IDS[componentIndex];
                        }
                        componentIndex++;
                    }
                    m.loadComponents(componentIds);
                }

            }

            if (autoMachines.size() > 0) {
                int autoMachineIndex = 0;
                // Free components go round-robin over the auto machines: with two auto machines
                // and free indexes 1, 3 and 4, they go to the first, the second, then the first
                // again. A skipped id 9 still uses up a machine's turn.
                for (int compIndex = 0; compIndex < loadedInsideComponents.length; compIndex++) {
                    if (!loadedInsideComponents[compIndex]) {
                        Machine autoMachine = autoMachines.get(autoMachineIndex++);
                        if (autoMachineIndex >= autoMachines.size()) {
                            autoMachineIndex = 0;
                        }
                        // Component 9 is only placed on auto machines in verbose QA mode
                        if (Debug.QA.verbose || (MachineInside.INSIDE_COMPONENT_IDS[compIndex] != 9)) {
                            autoMachine.enableInsideComponents(MachineInside.INSIDE_COMPONENT_IDS[compIndex]);
                            autoMachine.loadComponent(MachineInside.INSIDE_COMPONENT_IDS[compIndex]);
                            autoMachine.update();
                            loadedInsideComponents[compIndex] = true;
                        }
                    }
                }
            }

            // A component still unmarked here was picked by no manual machine and not placed on an
            // auto machine; with no auto machines, every unpicked component other than id 9 ends
            // up here.
            for (int compIndex = 0; compIndex < loadedInsideComponents.length; compIndex++) {
                if (!loadedInsideComponents[compIndex]) {
                    if (MachineInside.INSIDE_COMPONENT_IDS[compIndex] != 9) {
                        throw new BusinessObjectException(I18n.get("business.object.exception.insideComponentNotLoaded", Localizer.getBrowserLocale(), new Object[] {MachineInside.INSIDE_COMPONENT_NAMES[compIndex]}));
                    }
                }
            }
        }

    }

}
