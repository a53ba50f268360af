/*
 * Builds the list of network rules a deployment needs. Either constructor reads the deployment's
 * base port and machines, splits the machines into inside and outside arrays, and keeps the
 * machines returned by findMachines(4). Only then does it call loadList, which reads all three.
 * loadList adds one TCP rule for every inside/outside pair and two Internet rules for each kept
 * machine. The split arrays stay readable afterwards through getInsiders and getOutsiders.
 */
package com.soltedex.connect.common.bl.deploy;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.common.lib.NodeVM;
import com.soltedex.connect.gui.lib.Localizer;

public class NetConfiger extends BusinessObjectList {

    private Machine[] machineInside;
    private Machine[] machineOutside;
    private VArray msMachine;
    private int basePort;

    /**
     * Resolves the active deployment from the given ids. The no-deployment and
     * no-active-deployment cases are both logged and rethrown as a BusinessObjectException
     * carrying the same localized noActiveDeploy message.
     */
    public NetConfiger(long... deplIds) throws BusinessObjectException {

        try {
            Deployment deploy = DeployList.getInstance().getActiveDeployment(deplIds);
            basePort = deploy.getBasePort();

            MachineList machineList = deploy.getMachines();
            msMachine = machineList.findMachines(4);

            int num = machineList.getNumOfInside();
            // Array sizes come from getNumOfInside, so that count must equal the number of
            // machines whose isInside is true, or the fill loop below runs past the end of one
            // array.
            machineInside = new Machine[num];
            machineOutside = new Machine[machineList.size() - num];

            int inside = 0;
            int outside = 0;

            for (int i = 0; i < machineList.size(); i++) {

                Machine m = (Machine) machineList.elementAt(i);

                if (m.isInside()) {
                    machineInside[inside++] = m;
                } else {
                    machineOutside[outside++] = m;
                }
            }
            loadList();
        } catch (NoDeployException e1) {
            Debug.QA.println("No Deploy Yet");
            throw new BusinessObjectException(I18n.get("business.object.exception.noActiveDeploy", Localizer.getBrowserLocale(), new Object[] {}));
        } catch (NoActiveDeployException e2) {
            Debug.QA.println("No Active Deploy Yet");
            throw new BusinessObjectException(I18n.get("business.object.exception.noActiveDeploy", Localizer.getBrowserLocale(), new Object[] {}));
        }
    }

    /**
     * Same setup for a deployment the caller already holds, without the lookup or its exceptions.
     */
    public NetConfiger(Deployment deploy) {
        basePort = deploy.getBasePort();

        MachineList machineList = deploy.getMachines();
        msMachine = machineList.findMachines(4);

        int num = machineList.getNumOfInside();
        machineInside = new Machine[num];
        machineOutside = new Machine[machineList.size() - num];

        int inside = 0;
        int outside = 0;

        for (int i = 0; i < machineList.size(); i++) {
            Machine m = (Machine) machineList.elementAt(i);

            if (m.isInside()) {
                machineInside[inside++] = m;
            } else {
                machineOutside[outside++] = m;
            }
        }

        loadList();
    }

    public Machine[] getInsiders() {
        return machineInside;
    }

    public Machine[] getOutsiders() {
        return machineOutside;
    }

    private void loadList() {

        NetConfig netConfig = null;
        VArray services = null;

        String insideName;
        String outsideName;

        int numOfVms;

        // Pairs are produced inside-major: with inside A, B and outside X, Y the order is A-X,
        // A-Y, B-X, B-Y. If either array is empty, no pair rules are added.
        for (int i = 0; i < machineInside.length; i++) {
            for (int j = 0; j < machineOutside.length; j++) {
                insideName = machineInside[i].getName();

                outsideName = machineOutside[j].getName();
                numOfVms = machineOutside[j].getVms().size();

                services = new VArray();

                // One port at offset 1, then one per VM of the outside machine
                services.addElement(new Integer(NodeVM.getPort(basePort, 1)).toString());
                // Offsets continue from 2, one per VM, so an outside machine with three VMs gets
                // ports at offsets 1, 2, 3 and 4.
                for (int p = 0; p < numOfVms; p++) {
                    services.addElement(new Integer(NodeVM.getPort(basePort, p + 2)).toString());
                }

                netConfig = new NetConfig(insideName, outsideName, services, NetConfig.TCP);
                this.addObjectToList(netConfig);
            }
        }

        // Each kept machine gets a UDP rule carrying "DNS" and then a TCP rule carrying "http",
        // both towards the destination "Internet".
        for (int k = 0; k < msMachine.size(); k++) {

            String name = ((Machine) msMachine.elementAt(k)).getName();
            services = new VArray();

            services.addElement("DNS");

            netConfig = new NetConfig(name, "Internet", services, NetConfig.UDP);
            this.addObjectToList(netConfig);

            services = new VArray();

            services.addElement("http");

            netConfig = new NetConfig(name, "Internet", services, NetConfig.TCP);
            this.addObjectToList(netConfig);
        }
    }

}
