package com.soltedex.connect.common.bl.deploy;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.Debug;

/**
 * Not-installed state, code 1; the only state whose Install actually starts an installation.
 */
public class InstallStatusNot extends CRMObject implements InstallStatus {

    Machine machine = null;

    public InstallStatusNot(Machine machine) {
        this.machine = machine;
        machine.getMachineRow().setStatus(1);

        Debug.CE.println("save NodeRow status to the db");
    }

    @Override
    public int myStatus() {
        return 1;
    }

    @Override
    public String myStatusName() {
        return "Not Installed";

    }

    @Override
    public void Install() {
        // Captures the current user on the calling thread before handing work to the installer
        // thread.
        UserRow user = CRMRuntime.getInstance().getUser();
        InstallStatusInstalling newStatus = new InstallStatusInstalling(machine);
        // The state switches to installing before the thread starts, so a second Install call in
        // the meantime is ignored.
        machine.setInstallStatus(newStatus);
        Installer installer;
        try {
            installer = new Installer(machine, newStatus, user);
        } catch (BusinessObjectException e) {
            // a failure while setting up, such as a remote home that cannot be probed, ends the
            // install in error, as a failed run does
            newStatus.callBack(4, e.getMessage());
            return;
        }
        installer.start();//start install on side thread; it calls back newStatus when done

    }

    @Override
    public void cancleInstall() {
        // no install in progress so nothing to do

    }
}
