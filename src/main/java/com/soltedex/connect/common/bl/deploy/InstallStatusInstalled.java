/*
 * Installed state of a machine's install. Creating it sets status code 3 on the machine row, and
 * cancelling does nothing. Installing again resets the machine to the not-installed state before
 * asking it to install afresh, as the error state does.
 */
package com.soltedex.connect.common.bl.deploy;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.lib.Debug;

public class InstallStatusInstalled extends CRMObject implements InstallStatus {
    Machine machine;

    public InstallStatusInstalled(Machine machine) {
        this.machine = machine;
        machine.getMachineRow().setStatus(3);
        Debug.CE.println("save NodeRow NodeRow.INSTALLED status to the db");
    }

    @Override
    public int myStatus() {
        return 3;
    }

    @Override
    public String myStatusName() {
        return "Installed";

    }

    @Override
    public void Install() {
        // reset to not installed, then start a fresh install
        InstallStatus error = new InstallStatusNot(machine);
        machine.setInstallStatus(error);
        machine.installConnect();
    }

    @Override
    public void cancleInstall() {
        // no install to cancel

    }
}
