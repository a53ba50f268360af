/*
 * Controls a remote node by placing, checking and removing files in its home directory under the
 * connect directory, over a fresh FTP client for each operation. Every operation follows the same
 * order: it connects, resolves the home path into kcHome with Installer.adjustKcHome, and rejects
 * a server whose OS does not match the machine's declared type (isKCSystemRunning skips this
 * check). It then acts and quits the client in a finally block. The MonitorExit file is uploaded
 * by stopConnect, removed by startConnect and tested by checkMonitorExit. IO and FTP failures are
 * rethrown as BusinessObjectException with a localized message.
 */
package com.soltedex.connect.common.bl.deploy;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.Util;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.common.net.ftp.FTPFileInfo;
import com.soltedex.connect.common.net.ftp.FtpFailureException;
import com.soltedex.connect.common.net.ftp.KcFtpClient;
import com.soltedex.connect.common.sysparam.monitor.TimeToLookForExitFile;
import com.soltedex.connect.gui.lib.Localizer;

import java.io.File;
import java.io.IOException;

/**
 * 
 * This class is used to control the Machine, such as startConnect, stop
 * Connect, putConfig and so on. And the main method is put these actions to the
 * FTPServer
 * 
 */
public class MachineControler extends CRMObject
{
  private String    hostName;
  private String    connectdir;
  private String    ftpUser;
  private String    ftpPass;
  /**
   * Resolved again on each remote call from kcHomePath and the live connection, so it only holds a
   * usable value after the first call has connected.
   */
  private String    kcHome;

  // String piece of machine home directory as tokens in path string.
  private String    kcHomePath;
  // "false" -> NT
  // "true" -> Unix
  private boolean   isUnix;

  public static final String CONFIG0 = "config0.dat";
  public static final String RUN_STATUS  = "MonitorRunning";
  
  /**
   * Set to true only by deleteStorage after it removes an existing storage directory, and never
   * reset, so one controller reports true from then on.
   */
  private boolean   cleanStatus = false;

  public MachineControler(Machine machin)
  {
    Debug.kcassert(machin != null);
    
    // The connect directory is taken from the install environment, not from the machine, so every
    // controller uses the same subdirectory under each host's home.
    connectdir = InstallEnv.getInstance().connectDir();

    hostName = machin.getName();
    ftpUser = machin.getFTPUser();
    ftpPass = machin.getFTPPass();
    // Any OS type other than 1 counts as Unix, and that choice also decides which server type the
    // mismatch checks accept.
    isUnix = (machin.getOSType() != 1);
    kcHomePath = machin.getHomeDir();
  }

  /**
   * Signals the node's monitor to stop by uploading a MonitorExit file into home/connectdir;
   * startConnect deletes that file again.
   */
  public void stopConnect() throws BusinessObjectException
  {
    KcFtpClient ftp = null;

    try
    {
      ftp = KcFtpClient.getNewClient(hostName, ftpUser, ftpPass, isUnix);
      // resolve dynamic home dir for this host.
      kcHome = Installer.adjustKcHome(kcHomePath, ftp);
      // A machine declared Unix must reach a Unix server and a non-Unix machine must reach a WinNT
      // server; anything else aborts before any file is touched.
      if (isUnix && !ftp.isUnix() || !isUnix && !ftp.isWinNT())
      {
        // Machine type mismatch
        throw new BusinessObjectException(I18n.get(
            "business.object.exception.userTypeMismatch", Localizer
                .getBrowserLocale(), new Object[] {}));
      }

      // FTPSend the exit file to KC Home directory.
      File mE = new File("MonitorExit");
      // The upload needs a local source file, so it is created in the working directory if missing
      // and reused on later calls.
      if (!mE.exists())
      {
        Util.createFile(mE);
      }
      // FTPSend the MonitorExit to KC KCHOME/connectdir.
      ftp.chdir(kcHome + "/" + connectdir);
      ftp.putFile("MonitorExit");
    }
    catch (IOException ioe)
    {
      throw new BusinessObjectException(I18n.get(
          "business.object.exception.ioException", Localizer
              .getBrowserLocale(),
          new Object[] {
            ioe.getLocalizedMessage() }));
    }
    catch (FtpFailureException ffe)
    {
      throw new BusinessObjectException(I18n.get(
          "business.object.exception.ftpFailure", Localizer.getBrowserLocale(),
          new Object[] {
            ffe.getLocalizedMessage() }));
    }
    finally
    {
      if (ftp != null)
      {
        // Quitting in finally closes the session whether the call returned or threw, including
        // after the type-mismatch exception.
        ftp.quit();
      }
    }
  }

  /*
   * The method can be used to kill component or kill the machine's monitor
   */
  public void putConnectCommand(String command) throws BusinessObjectException
  {
    // Writes the command text into a local exec.txt and uploads it to home/connectdir, waiting
    // while an earlier exec.txt is still on the server.
    KcFtpClient ftp = null;

    try
    {
      ftp = KcFtpClient.getNewClient(hostName, ftpUser, ftpPass, isUnix);
      // resolve dynamic home dir for this host.
      kcHome = Installer.adjustKcHome(kcHomePath, ftp);
      if (isUnix && !ftp.isUnix() || !isUnix && !ftp.isWinNT())
      {
        // Machine type mismatch
        throw new BusinessObjectException(I18n.get(
            "business.object.exception.userTypeMismatch", Localizer
                .getBrowserLocale(), new Object[] {}));
      }

      // Prepare the local command file.
      File cmdF = new File("exec.txt");
      // A leftover local exec.txt is deleted first so the new command is written fresh; if the
      // delete fails, the call stops with a commandFile error.
      if (cmdF.exists())
      {
        if (cmdF.delete())
        {
          // discard local command file before retry.
        }
        else
        {
          throw new BusinessObjectException(I18n.get(
              "business.object.exception.commandFile", Localizer
                  .getBrowserLocale(),
              new Object[] {
                                cmdF.getName() }));
        }
      }

      // create new command file and send it over FTP.
      Util.createFile(cmdF, command.getBytes());
      // FTPSend the command file to KC KCHOME/connectdir.
      ftp.chdir(kcHome + "/" + connectdir);

      boolean fileSent = false;
      String message = "";
      // The wait budget is twice the exit-file polling interval, and each pass spends 1000 ms of
      // it; with an interval of 5000 ms, that allows up to 10 passes.
      long timeToWait = 2 * TimeToLookForExitFile.getInstance().getMillis();

      while ((timeToWait > 0) && (fileSent == false))
      {
        try
        {
          // send the command file only if none is already there.
          if (ftp.existsFile("exec.txt") == false)
          {
            ftp.putFile("exec.txt");
            fileSent = true;
          }
          else
          {
            // command file still exists; wait a short interval and try again.
            Util.sleepMs(1000L);
          }
        }
        catch (IOException e)
        {
          // Failures inside the loop do not end it; only the last message is kept for the error
          // raised if no pass succeeds.
          message = e.getMessage();
        }
        catch (FtpFailureException fe)
        {
          message = fe.getMessage();
        }
        // The budget shrinks on every pass, including passes that threw and did not sleep, so
        // repeated failures can use up the budget quickly.
        timeToWait -= 1000L;
      }
      
      // Running out of budget without an upload reports the host name together with the last
      // failure message, which is empty if no pass threw.
      if (fileSent == false)
      {
        throw new BusinessObjectException(I18n.get(
            "business.object.exception.cannotCopyCommand", Localizer
                .getBrowserLocale(),
            new Object[] {
                this.hostName, message }));

      }
    }
    catch (IOException ioe)
    {
      throw new BusinessObjectException(I18n.get(
          "business.object.exception.ioException", Localizer
              .getBrowserLocale(),
          new Object[] {
            ioe.getLocalizedMessage() }));
    }
    catch (FtpFailureException ffe)
    {
      throw new BusinessObjectException(I18n.get(
          "business.object.exception.ftpFailure", Localizer.getBrowserLocale(),
          new Object[] {
            ffe.getLocalizedMessage() }));
    }
    finally
    {
      if (ftp != null)
      {
        ftp.quit();
      }
    }
  }
  
  /**
   * Uploads under the same remote name as the local file.
   */
  public void putDeployConfig() throws BusinessObjectException
  {
	  putDeployConfig("deployment.dat");
  }

  /**
   * Uploads the local deployment.dat into home/connectdir under the given remote name, so callers
   * can stage it as deployment.dat.new.
   */
  public void putDeployConfig(String remoteDeployFilename) throws BusinessObjectException
  {
    KcFtpClient ftp = null;

    try
    {
      ftp = KcFtpClient.getNewClient(hostName, ftpUser, ftpPass, isUnix);
      // resolve dynamic home dir for this host.
      kcHome = Installer.adjustKcHome(kcHomePath, ftp);
      if (isUnix && !ftp.isUnix() || !isUnix && !ftp.isWinNT())
      {
        // Machine type mismatch
        throw new BusinessObjectException(I18n.get(
            "business.object.exception.userTypeMismatch", Localizer
                .getBrowserLocale(), new Object[] {}));
      }

      // FTPSend the config files file to KcHome/connectdir directory.
      ftp.chdir(kcHome + "/" + connectdir);
      // Binary mode keeps the file's bytes unchanged in transit.
      ftp.setFileType(KcFtpClient.BINARY);
      ftp.putFile("deployment.dat", remoteDeployFilename);
    }
    catch (IOException ioe)
    {
      throw new BusinessObjectException(I18n.get(
          "business.object.exception.ioExceptionPutDeployConfig", Localizer
              .getBrowserLocale(),
          new Object[] {
            ioe.getLocalizedMessage() }));
    }
    catch (FtpFailureException ffe)
    {
      throw new BusinessObjectException(I18n.get(
          "business.object.exception.ftpFailurePutDeployConfig", Localizer
              .getBrowserLocale(),
          new Object[] {
            ffe.getLocalizedMessage() }));
    }
    finally
    {
      if (ftp != null)
      {
        ftp.quit();
      }
    }
  }

  /**
   * Replaces the node's configuration: every remote config*.dat is deleted, then the local
   * config0.dat is uploaded under the same name.
   */
  public void putConfig() throws BusinessObjectException
  {
    KcFtpClient ftp = null;

    try
    {
      ftp = KcFtpClient.getNewClient(hostName, ftpUser, ftpPass, isUnix);
      // resolve dynamic home dir for this host.
      kcHome = Installer.adjustKcHome(kcHomePath, ftp);
      if (isUnix && !ftp.isUnix() || !isUnix && !ftp.isWinNT())
      {
        // Machine type mismatch
        throw new BusinessObjectException(I18n.get(
            "business.object.exception.userTypeMismatch", Localizer
                .getBrowserLocale(), new Object[] {}));
      }

      // FTPSend the config files file to KC Home/connectdir directory
      // First delete the old config***.dat files
      ftp.chdir(kcHome + "/" + connectdir);
      // Must run after chdir because deleteOldConfig lists the current directory; for example,
      // config0.dat and config3.dat are both removed before the new config0.dat arrives.
      deleteOldConfig(ftp, "config");

      // FTPSend the new config files file to KcHome/connectdir directory.
      ftp.setFileType(KcFtpClient.BINARY);
      ftp.putFile(MachineControler.CONFIG0, MachineControler.CONFIG0);
    }
    catch (IOException ioe)
    {
      throw new BusinessObjectException(I18n.get(
          "business.object.exception.ioExceptionGeneric", 
          Localizer.getBrowserLocale(),
          new Object[] {
            "putConfig", ioe.getLocalizedMessage() }));
    }
    catch (FtpFailureException ffe)
    {
      throw new BusinessObjectException(I18n.get(
          "business.object.exception.ftpFailureGeneric", Localizer.getBrowserLocale(),
          new Object[] {
            "putConfig", ffe.getLocalizedMessage() }));
    }
    finally
    {
      if (ftp != null)
      {
        ftp.quit();
      }
    }
  }

  /**
   * Removes every smpp*.dat from home/connectdir and uploads nothing in its place.
   */
  public void deleteOldSmppConfig() throws BusinessObjectException
  {
      KcFtpClient ftp = null;

      try
      {
        ftp = KcFtpClient.getNewClient(hostName, ftpUser, ftpPass, isUnix);
        // resolve dynamic home dir for this host.
        kcHome = Installer.adjustKcHome(kcHomePath, ftp);
        if (isUnix && !ftp.isUnix() || !isUnix && !ftp.isWinNT())
        {
          // Machine type mismatch
          throw new BusinessObjectException(I18n.get(
              "business.object.exception.userTypeMismatch", Localizer
                  .getBrowserLocale(), new Object[] {}));
        }

        // FTPSend the config files file to KC Home/connectdir directory
        // First delete the old smpp*.dat files
        ftp.chdir(kcHome + "/" + connectdir);
        deleteOldConfig(ftp, "smpp");
      }
      catch (IOException ioe)
      {
        throw new BusinessObjectException(I18n.get(
            "business.object.exception.ioExceptionGeneric", 
            Localizer.getBrowserLocale(),
            new Object[] {
              "deleteOldSmppConfig()", ioe.getLocalizedMessage() }));
      }
      catch (FtpFailureException ffe)
      {
        throw new BusinessObjectException(I18n.get(
            "business.object.exception.ftpFailureGeneric", Localizer.getBrowserLocale(),
            new Object[] {
              "deleteOldSmppConfig()", ffe.getLocalizedMessage() }));
      }
      finally
      {
        if (ftp != null)
        {
          ftp.quit();
        }
      }
  }


  /**
   * Deletes each file in the client's current directory whose name starts with the given prefix
   * and ends with .dat; the caller must chdir first.
   */
  private void deleteOldConfig(KcFtpClient ftp, String fileName) throws 
    IOException, FtpFailureException
  {
    FTPFileInfo[] files = ftp.listFiles();
    Debug.CE.println("list "+fileName +"*.dat got " + files.length);
    for (int i = 0; i < files.length; i++)
    {
      String name = files[i].getName();
      Debug.CE.println("find " + name);
      // The match is a plain prefix test, so the prefix "config" also removes, for example,
      // configBackup.dat.
      if ((name.startsWith(fileName)) && (name.endsWith(".dat")))
      {
        // Each candidate is checked again before deletion, so a file that disappeared after the
        // listing is skipped instead of failing the delete.
        if (ftp.existsFile(name))
        {
          Debug.CE.println("delete " + files[i].getName());
          ftp.deleteFile(files[i].getName());
        }
      }
    }
  }

  /**
   * Lets the monitor run by removing the MonitorExit file that stopConnect uploaded.
   */
  public void startConnect() throws BusinessObjectException
  {
    KcFtpClient ftp = null;

    try
    {
      ftp = KcFtpClient.getNewClient(hostName, ftpUser, ftpPass, isUnix);
      // resolve dynamic home dir for this host.
      kcHome = Installer.adjustKcHome(kcHomePath, ftp);
      if (isUnix && !ftp.isUnix() || !isUnix && !ftp.isWinNT())
      {
        // Machine type mismatch
        throw new BusinessObjectException(I18n.get(
            "business.object.exception.userTypeMismatch", Localizer
                .getBrowserLocale(), new Object[] {}));
      }

      // Remove the exit file from KCHOME/connectdir.
      ftp.chdir(kcHome + "/" + connectdir);
      // Deleting only when present makes a start on a node without an exit file succeed quietly.
      if (ftp.existsFile("MonitorExit"))
      {
        ftp.deleteFile("MonitorExit");
      }
    }
    catch (IOException ioe)
    {
      throw new BusinessObjectException(I18n.get(
          "business.object.exception.ioExceptionGeneric", 
          Localizer.getBrowserLocale(),
          new Object[] {
            "startConnect()", ioe.getLocalizedMessage() }));
    }
    catch (FtpFailureException ffe)
    {
      throw new BusinessObjectException(I18n.get(
          "business.object.exception.ftpFailureGeneric", Localizer.getBrowserLocale(),
          new Object[] {
            "startConnect()", ffe.getLocalizedMessage() }));
    }
    finally
    {
      if (ftp != null)
      {
        ftp.quit();
      }
    }
  }

  /**
   * Recursively deletes home/connectdir/storage if it exists and records the deletion in
   * cleanStatus for checkCleanStatus.
   */
  public void deleteStorage() throws BusinessObjectException
  {
    KcFtpClient ftp = null;

    try
    {
      ftp = KcFtpClient.getNewClient(hostName, ftpUser, ftpPass, isUnix);
      // resolve dynamic home dir for this host.
      kcHome = Installer.adjustKcHome(kcHomePath, ftp);
      if (isUnix && !ftp.isUnix() || !isUnix && !ftp.isWinNT())
      {
        // Machine type mismatch
        throw new BusinessObjectException(I18n.get(
            "business.object.exception.userTypeMismatch", Localizer
                .getBrowserLocale(), new Object[] {}));
      }

      if (ftp.existsDir(kcHome + "/" + connectdir + "/" + "storage"))
      {
        ftp.deleteDir(kcHome + "/" + connectdir + "/" + "storage", true);
        cleanStatus = true;
      }
    }
    catch (IOException ioe)
    {
      throw new BusinessObjectException(I18n.get(
          "business.object.exception.ioExceptionGeneric", 
          Localizer.getBrowserLocale(),
          new Object[] {
            "deleteStorage()", ioe.getLocalizedMessage() }));
    }
    catch (FtpFailureException ffe)
    {
      throw new BusinessObjectException(I18n.get(
          "business.object.exception.ftpFailureGeneric", Localizer.getBrowserLocale(),
          new Object[] {
            "deleteStorage()", ffe.getLocalizedMessage() }));
    }
    finally
    {
      if (ftp != null)
      {
        ftp.quit();
      }
    }
  }

  public boolean checkCleanStatus()
  {
    return cleanStatus;
  }

  /**
   * Reports whether the MonitorRunning marker exists, using an absolute path without chdir and
   * without the OS type check the other calls make.
   */
  public synchronized boolean isKCSystemRunning()
      throws BusinessObjectException
  {
    KcFtpClient ftp = null;
    try
    {
      ftp = KcFtpClient.getNewClient(hostName, ftpUser, ftpPass, isUnix);

      // resolve dynamic home dir for this host.
      kcHome = Installer.adjustKcHome(kcHomePath, ftp);
      if (ftp.existsFile(kcHome + "/" + connectdir + "/" + RUN_STATUS))
      {
        Debug.CE.println("monitorRunning found on " + hostName);
        return true;
      }
      else
      {
        return false;
      }
    }
    catch (IOException ioe)
    {
      // Unlike the other methods, failures here become plain text messages rather than localized
      // ones.
      throw new BusinessObjectException("IOException: "
          + ioe.getLocalizedMessage());
    }
    catch (FtpFailureException ffe)
    {
      throw new BusinessObjectException("FtpFailureException: "
          + ffe.getLocalizedMessage());
    }
    finally
    {
      if (ftp != null)
      {
        ftp.quit();
      }
    }
  }


  /**
   * Returns true when MonitorExit is present in home/connectdir, i.e. after stopConnect and before
   * startConnect.
   */
  public boolean checkMonitorExit() throws BusinessObjectException
  {
    KcFtpClient ftp = null;

    try
    {
      ftp = KcFtpClient.getNewClient(hostName, ftpUser, ftpPass, isUnix);
      // resolve dynamic home dir for this host.
      kcHome = Installer.adjustKcHome(kcHomePath, ftp);
      if (isUnix && !ftp.isUnix() || !isUnix && !ftp.isWinNT())
      {
        // Machine type mismatch
        throw new BusinessObjectException(I18n.get(
            "business.object.exception.userTypeMismatch", Localizer
                .getBrowserLocale(), new Object[] {}));
      }

      // Look for the exit file in KCHOME/connectdir.
      ftp.chdir(kcHome + "/" + connectdir);
      if (!ftp.existsFile("MonitorExit"))
      {
        return false;
      }
      else
      {
        return true;
      }
    }
    catch (IOException ioe)
    {
      throw new BusinessObjectException(I18n.get(
          "business.object.exception.ioExceptionGeneric", 
          Localizer.getBrowserLocale(),
          new Object[] {
            "checkMonitorExit", ioe.getLocalizedMessage() }));
    }
    catch (FtpFailureException ffe)
    {
      throw new BusinessObjectException(I18n.get(
          "business.object.exception.ftpFailureGeneric", Localizer.getBrowserLocale(),
          new Object[] {
            "checkMonitorExit", ffe.getLocalizedMessage() }));
    }
    finally
    {
      if (ftp != null)
      {
        ftp.quit();
      }
    }
  }

  public boolean checkStorageExist() throws BusinessObjectException
  {
    KcFtpClient ftp = null;

    try
    {
      ftp = KcFtpClient.getNewClient(hostName, ftpUser, ftpPass, isUnix);
      // resolve dynamic home dir for this host.
      kcHome = Installer.adjustKcHome(kcHomePath, ftp);
      if (isUnix && !ftp.isUnix() || !isUnix && !ftp.isWinNT())
      {
        // Machine type mismatch
        throw new BusinessObjectException(I18n.get(
            "business.object.exception.userTypeMismatch", Localizer
                .getBrowserLocale(), new Object[] {}));
      }

      ftp.chdir(kcHome + "/" + connectdir);
      // The check uses an absolute path, so it does not depend on the chdir on the line before.
      if (!ftp.existsDir(kcHome + "/" + connectdir + "/" + "storage"))
      {
        return false;
      }
      else
      {
        return true;
      }
    }
    catch (IOException ioe)
    {
      throw new BusinessObjectException(I18n.get(
          "business.object.exception.ioExceptionGeneric", 
          Localizer.getBrowserLocale(),
          new Object[] {
            "checkStorageExist", ioe.getLocalizedMessage() }));
    }
    catch (FtpFailureException ffe)
    {
      throw new BusinessObjectException(I18n.get(
          "business.object.exception.ftpFailureGeneric", Localizer.getBrowserLocale(),
          new Object[] {
            "checkStorageExist", ffe.getLocalizedMessage() }));
    }
    finally
    {
      if (ftp != null)
      {
        ftp.quit();
      }
    }
  }
  
  /**
   * For each machine of the deployment in order, a new controller uploads the local deployment.dat
   * as deployment.dat.new; a failure propagates and leaves the remaining machines untouched.
   */
  public static void putDeploymentNewFileToNodes(Deployment deploy)
  {
    for (int i = 0; i < deploy.getMachines().size(); i++)
    {
      Machine machine = (Machine) deploy.getMachines().elementAt(i);
      MachineControler ftpControler = new MachineControler(machine);
      ftpControler.putDeployConfig("deployment.dat.new");
    }
  }

}
