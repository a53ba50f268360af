/*
 * Builds a list of MachineLog entries for the active deployment chosen from the given deployment
 * ids. The constructor finds that deployment and its machines. For each machine it opens an FTP
 * session, lists the files in home/connectdir/logs and adds one MachineLog per file. FTP and I/O
 * failures on one machine become localized messages in exceptionStatus and that machine adds no
 * entries, so the list can be partial; callers read the messages through exceptionStatusValue.
 */
package com.soltedex.connect.common.bl.deploy;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.common.net.ftp.FTPFileInfo;
import com.soltedex.connect.common.net.ftp.FtpFailureException;
import com.soltedex.connect.common.net.ftp.KcFtpClient;
import com.soltedex.connect.common.sysparam.sys.InstallHome;
import com.soltedex.connect.gui.lib.Localizer;

import java.io.File;
import java.io.IOException;

public class MachineLogList extends BusinessObjectList {

    private String connectdir;
    private String kcHome;
    private MachineList machineList;
    /**
     * Set by getMachineList and read by addMachineAndFileInfo, so getMachineList must run first.
     */
    private Deployment deploy = null;
    private VArray exceptionStatus = new VArray();

    public MachineLogList(long ...deplIds) throws BusinessObjectException {
       connectdir = InstallEnv.getInstance().connectDir();
       machineList = getMachineList(deplIds);
       // An active deployment with no machines fails this assertion before any FTP work starts.
       Debug.kcassert(machineList.size()!=0);
       addMachineAndFileInfo();
    }
    //adds one entry per log file found on each machine
    public void addMachineAndFileInfo() throws BusinessObjectException {
      for(int i=0; i<machineList.size(); i++) {
        // The loop bound comes from machineList and each element from deploy.getMachines();
        // getMachineList fills both from the same deployment.
        Machine machine = (Machine)(deploy.getMachines().elementAt(i));
        FTPFileInfo[] fileInfo = getLogFileInfo(machine);
        if (fileInfo != null) {
          for(int f=0; f<fileInfo.length; f++) {
            addToListNow(machine, fileInfo[f]);
          }
        }
      }
    }
    public MachineList getMachineList(long ...deplIds) throws BusinessObjectException {
        DeployList list = DeployList.getInstance();
        try {
            // Both lookup failures are rethrown as BusinessObjectException carrying the original
            // message.
            deploy = list.getActiveDeployment(deplIds);
            machineList = deploy.getMachines();
            return machineList;
        } catch (NoDeployException e1) {
            throw new BusinessObjectException(e1.getMessage());
        } catch (NoActiveDeployException e2) {
            throw new BusinessObjectException(e2.getMessage());
        }
    }
    public FTPFileInfo[] getLogFileInfo(Machine machine) {
        // Establish ftp connection and get the log file list
        String hostName   = machine.getName();
        String ftpUser    = machine.getFTPUser();
        String ftpPass    = machine.getFTPPass();
        boolean isUnix = machine.getOSType() != 1;
        String kcHomePath = machine.getHomeDir();
        KcFtpClient ftp = KcFtpClient.getNewClient(hostName, ftpUser, ftpPass, isUnix);

        try {
          kcHome    = Installer.adjustKcHome(kcHomePath, ftp);

          // check local log dir has "all_logs"
          String installPath = InstallHome.getInstance().getString();
          Debug.kcassert(installPath!=null);
          // Each call prepares the local all_logs directory: it is created if missing, and
          // otherwise its plain files are deleted while subdirectories are left alone. This runs
          // once per machine, before that machine's remote listing.
          File gatherdLogDir = new File(installPath + "/all_logs");

          Debug.CE.println("gatherdLogDir" + gatherdLogDir);
          if (!gatherdLogDir.exists()) {
              gatherdLogDir.mkdir();
          }
          else {
              String[] files = gatherdLogDir.list();
              if (files != null) {
                  for (int i = 0; i < files.length; i++) {
                      File file = new File(gatherdLogDir, files[i]);
                      if (file.isFile()) {
                          file.delete();
                      }
                  }
              }
          }
          kcHome = Installer.adjustKcHome(kcHomePath, ftp);
          if (!ftp.existsDir(kcHome + "/" + connectdir + "/" + "logs")) {
            throw new BusinessObjectException(I18n.get("business.object.exception.logDirectory", Localizer.getBrowserLocale(), new Object[0]));
          }
          ftp.chdir(kcHome + "/" + connectdir + "/" + "logs");
          // Lists the remote logs directory after the chdir; a null return from this method means
          // the machine failed.
          return ftp.listFiles();
        } catch (IOException ioe) {
          String ioexception = I18n.get("business.object.exception.ftpError", Localizer.getBrowserLocale(), new Object[] {machine.getName(), ioe.getMessage()});
          // The failure is recorded with the machine name and swallowed, so addMachineAndFileInfo
          // moves on to the next machine.
          exceptionStatus.addElement(ioexception);
          return null;
        } catch (FtpFailureException ffe) {
          String ftpexception = I18n.get("business.object.exception.ftpError", Localizer.getBrowserLocale(), new Object[] {machine.getName(), ffe.getMessage()});
          exceptionStatus.addElement(ftpexception);
          return null;
        } finally {
          // The client is quit whether the listing succeeded or failed.
          ftp.quit();
        }
    }
    public VArray exceptionStatusValue() {
      return exceptionStatus;
    }
    protected void addToListNow(Machine machine1, FTPFileInfo fileInfo) {
        Debug.kcassert(machine1 != null);
        MachineLog machineLog = new MachineLog(machine1, fileInfo);
        addObjectToList(machineLog);
    }
}
