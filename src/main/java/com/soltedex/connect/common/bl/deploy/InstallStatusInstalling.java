/*
 * In-progress install state (code 2) that holds the running Installer. Install does nothing here,
 * and cancel stops the installer only if one is set and still alive. callBack ends the run: it
 * picks the next state from the result code, sets the machine's version to match and saves the
 * machine.
 */
package com.soltedex.connect.common.bl.deploy;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.Version;

public class InstallStatusInstalling extends CRMObject implements InstallStatus {
    Machine machine = null;
    Installer installer = null;

    public InstallStatusInstalling(Machine machine) {
        this.machine = machine;
    }

    @Override
    public int myStatus() {
        return 2;
    }

    @Override
    public void Install() {
    // means we are already installing
    }

    @Override
    public String myStatusName() {
        return "Installing";
    }

    @Override
    public void cancleInstall() {
        if (installer != null && installer.isAlive()) {
            installer.stopInstall();
        }
    }

    /**
     * Each new state's constructor writes its code to the machine row before setInstallStatus, so
     * saveToDB persists both status and version. Only success records Version.version; the other
     * outcomes clear it.
     */
    public void callBack(int status, String msg) {
        Debug.QA.println("Installing got callback");
        InstallStatus newStatus = null;
        // 4 = error, 3 = installed, 1 = not installed
        if (status == 4) {
            machine.setVersion("");
            newStatus = new InstallStatusError(machine, msg);

        } else if (status == 3) {
            machine.setVersion(Version.version);
            newStatus = new InstallStatusInstalled(machine);
        } else if (status == 1) {
            machine.setVersion("");
            newStatus = new InstallStatusNot(machine);
        } else {
            Debug.kcassert(false, "Illeagle state happend during installation");
        }
        machine.setInstallStatus(newStatus);
        saveToDB();
    }

    /**
     * Synchronized on this state object, so overlapping callbacks cannot run machine.update at the
     * same time.
     */
    synchronized void saveToDB() {
        Debug.QA.println("start update machine status");
        machine.update(); // tell the machine to update the db
        Debug.QA.println("update machine status");

    }

    public void setInstaller(Installer installer) {
        this.installer = installer;
    }
}
