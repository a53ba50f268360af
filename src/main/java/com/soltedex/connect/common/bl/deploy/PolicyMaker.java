/*
 * Picks the deployment policies for a machine list and checks manual component choices before
 * deployment. getInstance creates the single instance and fills a shared map from component id to
 * name, which getCompDict returns; before the first getInstance call that map is null.
 * createPolicyIn and createPolicyOut choose a policy class from how many machines are inside or
 * outside. The validate methods count each machine's option flags to find components nobody
 * picked, or that were picked twice.
 */
package com.soltedex.connect.common.bl.deploy;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.config.ComponentConfig;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

import java.util.Hashtable;

/**
 * <code>PolicyMaker</code> is a singleton class, which has the only instance in the system.
 */

public class PolicyMaker extends CRMObject {

    private static Hashtable compDict;
    private static PolicyMaker instance = null;

    private PolicyMaker() {
    }

    /**
     * createComponents is read only on the first call; later calls return the same instance and
     * map.
     */
    public static PolicyMaker getInstance() {
        if (instance == null) {
            instance = new PolicyMaker();
            compDict = new Hashtable();
            setCompName();
        }
        return instance;
    }

    private static final void setCompName() {

        VArray allComp = ComponentConfig.createComponents();
        for (int i = 0; i < allComp.size(); i++) {
            ComponentConfig cp = (ComponentConfig) allComp.elementAt(i);
            // Keys are boxed Long ids, so lookups must use a Long, not an Integer.
            compDict.put(new Long(cp.getId()), cp.getName());
        }
    }

    static Hashtable getCompDict() {
        return compDict;
    }

    public DeployPolicy createPolicyIn(MachineList machineList) throws NoInsideException {
        DeployPolicy policyIn = null;
        Machine machine = null;
        int numInside = machineList.getNumOfInside();

        // A list with no inside machine, including an empty list, fails here before any policy is
        // built.
        if (numInside == 0) {
            throw new NoInsideException();
        }

        VArray insider = new VArray();

        for (int i = 0; i < machineList.size(); i++) {
            machine = (Machine) machineList.elementAt(i);

            if (machine.isInside()) {
                insider.addElement(machine);
            }

        }

        Debug.kcassert(insider.size() > 0, "the size is " + insider.size());
        // The order of the tests matters: a one-machine list gets PolicySingle even though it is
        // also a one-inside case, so PolicyInOne only serves lists that also hold outside
        // machines.
        if (machineList.size() == 1) {
            policyIn = new PolicySingle(insider);
        } else if (insider.size() == 1) {
            policyIn = new PolicyInOne(insider);
        } else if (insider.size()== 2) {
                // Sorting comes before construction because PolicyInTwo and PolicyInMulti assign
                // components by position. Only these two cases get the PolicyInCustomized handling
                // of manual selections.
                insider.bubbleSort(new CompareByCPU());
                policyIn = new PolicyInCustomized(new PolicyInTwo(insider));
        } else {
                insider.bubbleSort(new CompareByCPU());
                policyIn = new PolicyInCustomized(new PolicyInMulti(insider));
        }
        return policyIn;
    }

    public DeployPolicy createPolicyOut(MachineList machineList) throws NoOutsideException {

        int numInside = machineList.getNumOfInside();
        int size = machineList.size();
        Machine machine = null;
        VArray outsider = new VArray();
        DeployPolicy policyOut = null;

        // When every machine is inside, only a single-machine list gets a policy: PolicyOutZero
        // over that one machine. An all-inside list of two or more, or an empty list (where 0
        // equals 0), throws NoOutsideException.
        if (numInside == size) {

            if (size != 1) {
                throw new NoOutsideException();
            }

            for (int i = 0; i < machineList.size(); i++) {
                outsider.addElement(machineList.elementAt(i));
            }

            policyOut = new PolicyOutZero(outsider);
        } else {

            for (int i = 0; i < machineList.size(); i++) {

                machine = (Machine) machineList.elementAt(i);
                if (!machine.isInside()) {
                    outsider.addElement(machine);
                }
            }

            policyOut = new PolicyOut(outsider);
        }

        return policyOut;
    }

    /**
     * Inside checks run first, so an inside problem is reported before any outside one is
     * examined.
     */
    public void validateForMissingComponents(MachineList machineList) throws MissingComponentException {
        validateForMissingInsideComponents(machineList);

        validateForMissingOutsideComponents(machineList);
    }

    private void validateForMissingOutsideComponents(MachineList machineList) throws MissingComponentException {
        VArray machineOutsideList = getOutsideMachines(machineList);

        if (machineOutsideList.size() == 0) {
            return;
        }

        // Only the first three option flags of each outside machine are counted. Each of these
        // three must be set on at least one machine, and the first one missing is reported by its
        // label.
        String[] comps = {"MailSender", "MailReceiver", "Traker"};
        Machine machine;
        int[] counters;

        counters = new int[]{0, 0, 0};

        for (int i = 0; i < machineOutsideList.size(); i++) {
            machine = (Machine) machineOutsideList.elementAt(i);

            boolean[] options = machine.getMachineLocation().getOptions();

            for (int j = 0; j < comps.length; j++) {
                if (options[j]) {
                    counters[j]++;
                }
            }
        }

        for (int i = 0; i < comps.length; i++) {
            if (counters[i] == 0) {
                throw new MissingComponentException(comps[i]);
            }
        }
    }

    private VArray getOutsideMachines(MachineList machineList) {
        int numInside = machineList.getNumOfInside();
        int size = machineList.size();
        Machine machine = null;
        VArray outsider = new VArray();

        // A lone inside-only machine yields an empty list, so outside validation is skipped for
        // it.
        if (numInside == size && size == 1) {
            return outsider;
        }

        for (int i = 0; i < machineList.size(); i++) {
            machine = (Machine) machineList.elementAt(i);
            if (!machine.isInside()) {
                outsider.addElement(machine);
            }
        }

        return outsider;
    }

    public void validateForMissingInsideComponents(MachineList machineList) throws MissingComponentException {

        VArray machineInsideList = getInsideMachines(machineList);

        if (machineInsideList.size() == 0) {
            return;
        }

        int[] counters = new int[MachineInside.INSIDE_COMPONENT_IDS.length];
        int autoCompCount = 0;

        for (int i = 0; i < machineInsideList.size(); i++) {

            Machine machine = (Machine) machineInsideList.elementAt(i);

            // Auto machines add nothing to the counters, and a single auto machine switches off
            // all the checks below, since PolicyInCustomized places unpicked components on auto
            // machines.
            if (machine.isAutoComponentSelection()) {
                autoCompCount++;
            } else {

                boolean[] options = machine.getMachineLocation().getOptions();

                for (int optIndex = 0; optIndex < options.length; optIndex++) {
                    if (options[optIndex]) {
                        counters[optIndex]++;
                    }
                }

            }

        }

        if (autoCompCount == 0) {

            // With all machines manual, each component needs a count of exactly one. Zero raises
            // MissingComponentException, except for id 9, which is only logged. Two or more raise
            // a BusinessObjectException, except for ids 9 and 18, which may repeat. For example,
            // two machines flagging the same non-exempt index give a count of 2 and fail.
            for (int comp = 0; comp < counters.length; comp++) {
                if (counters[comp] == 0) {
                    Debug.CE.println(MachineInside.INSIDE_COMPONENT_NAMES[comp] + " not in deploy");
                    if (MachineInside.INSIDE_COMPONENT_IDS[comp] != 9) {
                        throw new MissingComponentException(MachineInside.INSIDE_COMPONENT_NAMES[comp]);
                    }
                } else {
                    if (counters[comp] != 1) {
                        if (MachineInside.INSIDE_COMPONENT_IDS[comp] != 9 && MachineInside.INSIDE_COMPONENT_IDS[comp] != 18) {
                            throw new BusinessObjectException(I18n.get("business.object.exception.incorrectlyDeployed", Localizer.getBrowserLocale(), new Object[]{MachineInside.INSIDE_COMPONENT_NAMES[comp]}));
                        }
                    }
                }
            }

        }

    }

    private VArray getInsideMachines(MachineList machineList) {
        Machine machine = null;
        VArray insider = new VArray();

        for (int i = 0; i < machineList.size(); i++) {
            machine = (Machine) machineList.elementAt(i);

            if (machine.isInside()) {
                insider.addElement(machine);
            }
        }

        return insider;
    }

}
