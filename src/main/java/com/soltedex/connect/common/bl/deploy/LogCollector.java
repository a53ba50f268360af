/*
 * Copies the remote log files of every machine in the active deployment into one local directory.
 * The directory name comes from the first program argument or a default. The remote ConNect
 * directory name is taken from the last part of the local working directory. One thread is started
 * per machine. Each thread opens its own FTP client and saves each plain file of that host's
 * remote logs directory under a host-name prefix. The static fields are set before any thread
 * starts and are then only read.
 */
package com.soltedex.connect.common.bl.deploy;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.net.ftp.FTPFileInfo;
import com.soltedex.connect.common.net.ftp.FtpFailureException;
import com.soltedex.connect.common.net.ftp.KcFtpClient;
import com.soltedex.connect.common.sysparam.Config;

import java.io.File;
import java.io.IOException;

public class LogCollector extends CRMObject {

  /**
   * Local directory used when no non-empty first argument is given.
   */
  private final static String QA_LOG = "debug_logs";

  private static String localKc;

  private static String CONNECT_DIR;

  private static String logdirName;

  public static void main(String[] args) {
    if (args.length > 0 && (args[0] != null && args[0].length() > 0)) {
      logdirName = args[0];
    } else {
      logdirName = QA_LOG;
    }
    // the file transfer settings of the FTP clients are system parameters
    Config.init();
    LogCollector collector = new LogCollector();
    collector.collect();
  }

  void collect() {

    Deployment activeDeploy = null;

    try {

      activeDeploy = DeployList.getInstance().getActiveDeployment();
      File logdir = new File(logdirName);
      if (!logdir.exists()) {
        logdir.mkdir();
      }
      // Backslashes are turned into slashes so one lastIndexOf finds the last component; for
      // example, a working directory of C:\app\connect gives CONNECT_DIR "connect".
      localKc = System.getProperty("user.dir");
      localKc = localKc.replace('\\', '/');
      int index = localKc.lastIndexOf("/");
      CONNECT_DIR = localKc.substring(index + 1);
      MachineList list = activeDeploy.getMachines();
      // The threads are not joined, so collect returns while downloads may still be running.
      for (int i = 0; i < list.size(); ++i) {
        Machine m = (Machine) list.elementAt(i);
        new LogCollectorThread(m).start();
      }
    } catch (NoDeployException noDeploy) {
      Log.println("No Deployment found");
      System.exit(1);

    } catch (NoActiveDeployException noActiveDeploy) {
      Log.println("No Active Deployment found");
      System.exit(1);

    }
  }

  class LogCollectorThread extends Thread {
    Machine machine;

    LogCollectorThread(Machine machine) {
      this.machine = machine;
    }

    public void run() {
      Debug.kcassert(machine != null);

      String hostName = machine.getName();
      String ftpUser = machine.getFTPUser();
      String ftpPass = machine.getFTPPass();
      boolean isUnix = (machine.getOSType() != 1);
      String kcHomePath = machine.getHomeDir();

      KcFtpClient ftp = null;
      String kcHome = "";
      FTPFileInfo[] logfiles = null;

      try {
        ftp = KcFtpClient.getNewClient(hostName, ftpUser, ftpPass, isUnix);
        // Needs the live client, because a drive-letter home over SFTP is resolved by probing the
        // remote tree.
        kcHome = Installer.adjustKcHome(kcHomePath, ftp);
        ftp.setAutoReconnect(true);
        // set timeout (in mSec) on data socket read
        ftp.setDataTimeout(30 * 1000);
        ftp.setFileType(KcFtpClient.ASCII);
        // now, change to the remote logs directory
        String remoteKc = kcHome + Installer.FILE_SEP + CONNECT_DIR;
        ftp.chdir(remoteKc + Installer.FILE_SEP + "logs");
        logfiles = ftp.listFiles();
        
        // A failure on one file is logged and the loop goes on; file "server.log" from host "n1"
        // is saved as "n1.server.log".
        for (int i = 0; i < logfiles.length; ++i) {
          String name = null;
          if (logfiles[i].isFile()) {
            try {
              name = logfiles[i].getName();
              ftp.get(name, new File(logdirName).getAbsolutePath() + "/" + hostName + "." + name);
            } catch (IOException ioe) {
              Log.println("IOException when get " + name + " on " + hostName + ": " + ioe.toString());
            } catch (FtpFailureException ffe) {
              Log.println("FtpFailureException when get " + name + " on " + hostName + ": " + ffe.getMessage());
            }

          }
        }
      } catch (IOException ioe) {
        Log.println("IOException on " + hostName + ": " + ioe.toString());
      } catch (FtpFailureException ffe) {
        Log.println("FtpFailureException on " + hostName + ": " + ffe.getMessage());
      } finally {
        // ftp is still null if creating the client failed, so quit is skipped.
        if (ftp != null) {
          ftp.quit();
        }
      }

    }
  }

}
