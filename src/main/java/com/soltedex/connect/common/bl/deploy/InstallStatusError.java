/*
 * Error state of a machine's install. Creating it sets status code 4 on the machine row, and it
 * reports the failure reason, which is "Unknown" unless one is given. Cancelling does nothing;
 * installing again first resets the machine to the not-installed state and then asks it to
 * install.
 */
package com.soltedex.connect.common.bl.deploy;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.lib.Debug;

public class InstallStatusError extends CRMObject implements InstallStatus {
    Machine machine;
    String reason = "Unknown";

    public InstallStatusError(Machine machine) {
        super();
        Debug.CE.println("creating error");
        this.machine = machine;
        machine.getMachineRow().setStatus(4);
    }

    public InstallStatusError(Machine machine, String reason) {
        this(machine);
        this.reason = reason;
    }

    @Override
    public int myStatus() {
        return 4;
    }

    @Override
    public String myStatusName() {
        // The reason is added after a fixed prefix, giving "Error.Reason: Unknown" by default.
        return "Error.Reason: " + reason;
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
        // no install to cancle

    }
}
