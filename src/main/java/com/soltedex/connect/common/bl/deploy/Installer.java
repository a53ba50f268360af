package com.soltedex.connect.common.bl.deploy;

import com.solritra.common.lib.Util;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.common.lib.Version;
import com.soltedex.connect.common.net.ftp.FtpFailureException;
import com.soltedex.connect.common.net.ftp.KcFtpClient;
import com.soltedex.connect.gui.lib.Localizer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class Installer extends Thread {
  /**
   * name of the JAVA executable used to run Monitor
   */
  public static final String JAVA_EXE = "java";

  /**
   * special string for JavaDir, ConnectDir and JavaDebug
   * 
   * meaning all these stuff are preinstalled on the node
   */
  public static final String NONE = "none";

  /**
   * file which signals the JVMs running under Monitor to exit
   */
  public static final String MONITOR_EXIT = "MonitorExit";

  public static final String MONITOR_BUSY = "MonitorBusy";

  public static final String MONITOR_NOT_BUSY = "MonitorNotBusy";

  public static final String DAEMON_EXIT = "DaemonExit";

  public static final String DAEMON_ALIVE = "DaemonAlive";

  /**
   * environment file name
   */
  public static final String ENV_FILE = "crm.env";

  /**
   * archive containing the bulk of ConNect binaries; used for installation on
   * the server.
   */
  public static final String KCZIP_FILE = "connect.jar";

  public static final String CONFIG_ALL = "config*.dat";

  /**
   * character serving as a separator between component directories in the file
   * tree
   */
  public static final String FILE_SEP = "/";

  /**
   * name of the batch file used to run Monitor on NT
   */
  private static final String RUN_BAT = "run.bat";

  /**
   * name of Monitor registration file
   */
  private static final String REG_FILE = "Monitor.reg";

  private static final String SOLARIS_JRE_TAR = "solaris.jre.tar";

  private static final String AIX_JRE_TAR = "aix.jre.tar";

  private static final String LINUX_JRE_TAR = "linux.jre.tar";

  /**
   * solaris proc
   */
  private static final String proc = "sparc";

  /**
   * solaris VM type
   */
  private static final String ttype = "native_threads";

  /**
   * NT VM type
   */
  private static final String vmtype = "classic";

  /**
   * list of directories to deploy under the remote ConNect directory, needed in
   * production
   */
  private static final String[] dirToDeploy = { "import", "install", "scripts" };

  /**
   * list of directories to deploy under the remote ConNect directory, needed in
   * QA when verbose mode enabled
   */
  private static final String[] dirToDeployQA = { "testscripts" };

  private String installPath;

  private String localJava;

  private String localKc;

  private int localOs;

  private String CONNECT_DIR;

  private String JAVA_DIR;

  private String hostName;

  private String sysUser;

  private String sysPass;

  private String ftpUser;

  private String ftpPass;

  private String kcHomePath;

  private String kcHome;

  private String remoteKc;

  private String remoteJava;

  private boolean isUnix;

  private int osType;

  private boolean needDB;

  private boolean isTHnode;

  private KcFtpClient ftp;

  private InstallStatusInstalling callback;

  private boolean cancleInstall = false;

  private String bitMode;

  private UserRow user;

  /**
   * converts a home directory with a drive letter into the path form used on
   * the remote FTP server.
   */
  public static final String adjustKcHome(String homeDir, KcFtpClient ftpClient) {
    // Only the drive-letter check reads the FTP client; a path with no colon is returned
    // unchanged, so ftpClient may then be unused.
    Debug.kcassert(homeDir != null);
    String result = "";
    int idx = homeDir.indexOf(':');
    // A colon at index 0 is not treated as a drive letter; the path is kept as given.
    if (idx > 0) {
      // Protocol 2 uses a "/cygdrive/<letter><rest>" form when /cygdrive/c exists, else "/" plus
      // the whole path; "C:/kc" becomes "/cygdrive/C/kc" or "/C:/kc". Other protocols drop the
      // drive, giving "/kc".
      if (ftpClient.getProtocol() == KcFtpClient.SFTP_PROTOCOL)
        try {
          if (ftpClient.existsDir("/cygdrive/c"))
            result = "/cygdrive/" + homeDir.substring(0, idx) + homeDir.substring(idx + 1);
          else
            result = "/" + homeDir;
        } catch (IOException e) {
          // A failed probe is reported, not taken as an empty home, which would be the remote root.
          throw new BusinessObjectException(I18n.get("business.object.exception.ioException",
              Localizer.getBrowserLocale(), new Object[] { e.getLocalizedMessage() }));
        } catch (FtpFailureException e) {
          throw new BusinessObjectException(I18n.get("business.object.exception.ftpFailure",
              Localizer.getBrowserLocale(), new Object[] { e.getLocalizedMessage() }));
        }
      else
        result = homeDir.substring(idx + 1);
    } else {
      result = homeDir;
    }
    return result;
  }

  /**
   * Delayed construction. set all properties.
   * 
   * @param machine
   *          machine node to be installed on
   */
  public Installer(Machine machine, InstallStatusInstalling callback, UserRow user) {
    this.user = user;
    InstallEnv env = InstallEnv.getInstance();
    installPath = env.getInstallPath();
    CONNECT_DIR = env.connectDir();
    JAVA_DIR = env.javaDir();
    localJava = env.getJavaHome();
    localKc = installPath + FILE_SEP + CONNECT_DIR;

    localOs = env.localOs();
    bitMode = env.getBitMode();
    Debug.CE.println("the installPath: " + installPath);
    Debug.CE.println("the CONNECT_DIR: " + CONNECT_DIR);
    Debug.CE.println("the JAVA_DIR: " + JAVA_DIR);
    Debug.CE.println("local java path: " + localJava);
    Debug.CE.println("local os is: " + localOs);
    Debug.CE.println("Bit Mode: " + bitMode);
    Debug.kcassert(machine != null);
    hostName = machine.getName();
    ftpUser = machine.getFTPUser();
    ftpPass = machine.getFTPPass();
    // OS type 1 is the only non-Unix type; it selects CRLF line endings, run.bat creation and the
    // NT Java directory.
    isUnix = (machine.getOSType() != 1);
    osType = machine.getOSType();
    needDB = machine.getMachineLocation().isDBNeeded();
    sysUser = machine.getDefaultEnv().getSysUser();
    sysPass = machine.getDefaultEnv().getSysPass();
    kcHomePath = machine.getHomeDir();
    // The client is created here, before run(), so stopInstall() can abort its transfer even
    // before the thread starts; adjustKcHome needs this client to probe the remote layout.
    ftp = KcFtpClient.getNewClient(hostName, ftpUser, ftpPass, isUnix);
    kcHome = adjustKcHome(kcHomePath, ftp);
    remoteKc = kcHome + FILE_SEP + CONNECT_DIR;
    remoteJava = kcHome + FILE_SEP + JAVA_DIR;
    isTHnode = machine.isTestHarnessNode();
    this.callback = callback;
    // Registering with the callback lets the status side reach stopInstall() on this installer.
    callback.setInstaller(this);
    Debug.CE.println("install from Local Dir: " + installPath);
  }

  /**
   * to stop single node installation
   * 
   */
  public void stopInstall() {
    // Locking on the callback makes cancellation and the final status report mutually exclusive,
    // so once a stop is reported no success or failure report follows. A second stop request
    // returns without reporting again.
    synchronized (callback) {
      if (cancleInstall) {
        return;
      }
      cancleInstall = true;
      // Aborting the FTP transfer makes the running step fail quickly; run() then sees
      // cancleInstall set and stays silent instead of reporting that failure.
      ftp.stopFTP();
      callback.callBack(1, "");
    }

    Debug.QA.println("Installer: get stop request");
  }

  /**
   * performs the actual installation tasks.
   */
  public void run() {
    // The user is bound on this thread, since per-thread runtime state is not inherited from the
    // creator.
    CRMRuntime.getInstance().setUser(user);

    String message = "";
    try {
      connectLogin(ftp);
      // Cancellation is only observed between steps; a step already in progress finishes or fails
      // on the aborted FTP connection.
      if (cancleInstall) {
        return;
      }
      boolean doTimings = Debug.CEV.isEnabled();
      long start = System.currentTimeMillis();
      message = "makeDir on: " + hostName;
      Debug.CE.println(message);
      makeDir(ftp);
      if (doTimings) {
        message += " took " + (new Long(System.currentTimeMillis() - start)).toString() + "msecs";
        Debug.CEV.println(message);
        start = System.currentTimeMillis();
      }
      if (cancleInstall) {
        return;
      }
      message = "SendAscii to: " + hostName;
      Debug.CE.println(message);
      sendAscii(ftp);
      if (doTimings) {
        message += " took " + (new Long(System.currentTimeMillis() - start)).toString() + "msecs";
        Debug.CEV.println(message);
        start = System.currentTimeMillis();
      }
      if (cancleInstall) {
        return;
      }
      message = "SendEnv to: " + hostName;
      Debug.CE.println(message);
      // The env file is written locally first and then uploaded; the upload relies on makeDir
      // having left the working directory at remoteKc.
      String env_file_name = createEnvFile();
      Debug.CE.println("Created env file: " + env_file_name);
      sendEnvFile(ftp, env_file_name);
      Debug.CE.println("Sent env file: " + env_file_name);
      if (doTimings) {
        message += " took " + (new Long(System.currentTimeMillis() - start)).toString() + "msecs";
        Debug.CEV.println(message);
        start = System.currentTimeMillis();
      }
      if (cancleInstall) {
        return;
      }
      if (!isUnix) {
        message = "SendRun to: " + hostName;
        Debug.CE.println(message);
        // run.bat is only needed on NT; Unix nodes start through the shell scripts sent by
        // sendAscii.
        sendRunfile(ftp, createRunFile());
        if (doTimings) {
          message += " took " + (new Long(System.currentTimeMillis() - start)).toString() + "msecs";
          Debug.CEV.println(message);
          start = System.currentTimeMillis();
        }
        if (cancleInstall) {
          return;
        }
      }

      message = "SendBinary to: " + hostName;
      Debug.CE.println(message);
      sendBinary(ftp);
      if (doTimings) {

        message += " took " + (new Long(System.currentTimeMillis() - start)).toString() + "msecs";
        Debug.CEV.println(message);

        start = System.currentTimeMillis();
      }
      if (cancleInstall) {
        return;
      }
      // A Java directory of "none" means Java is preinstalled on the node, so no JRE is sent.
      if (!JAVA_DIR.equalsIgnoreCase(NONE)) {
        message = "SendJava to: " + hostName;
        Debug.CE.println(message);
        sendJava(ftp);
        if (doTimings) {

          message += " took " + (new Long(System.currentTimeMillis() - start)).toString() + "msecs";
          Debug.CEV.println(message);

          start = System.currentTimeMillis();
        }
        if (cancleInstall) {
          return;
        }
      }
      // Status 3 marks success and is reported only if no stop arrived meanwhile.
      synchronized (callback) {
        if (cancleInstall) {
          return;
        }
        callback.callBack(3, "");
      }

      Debug.CE.println("Install finished");

    } catch (IOException ioe) {
      synchronized (callback) {
        if (cancleInstall) {
          return;
        }
        // Status 4 carries the failure text; it is suppressed after a cancel because the failure
        // was caused by the abort.
        callback.callBack(4, "IOException: "
            + ioe.toString());
      }

      return;
    } catch (FtpFailureException ffe) {
      synchronized (callback) {
        if (cancleInstall) {
          return;
        }
        callback.callBack(4,
            "FtpFailureException: " + ffe.getMessage());
      }

    } finally {
      // The connection is closed on every path, including cancellation returns.
      ftp.quit();
    }

  }

  /**
   * prepare the FTP connection to the remote server.
   */
  private void connectLogin(KcFtpClient ftp) throws IOException, FtpFailureException {
    // limit data timeout to 30 seconds
    ftp.setAutoReconnect(true);
    // Auto reconnect lets long uploads survive a dropped control connection; the timeout is in
    // milliseconds.
    ftp.setDataTimeout(30 * 1000);
  }

  /**
   * Public variant for callers that resend single files through this installer's client outside
   * run().
   */
  public void connectLogin() throws IOException, FtpFailureException {
    ftp.setAutoReconnect(true);
    ftp.setDataTimeout(30 * 1000);
  }

  /**
   * make the directory on the remote server to install ConNect into.
   */
  private void makeDir(KcFtpClient ftp) throws IOException, FtpFailureException {
    // make sure all the needed directories are created
    ftp.mkdirs(kcHome); /* create all directories on the path if necessary */
    // mkdir is used on the children since mkdirs above already created the parents.
    ftp.mkdir(remoteJava);
    ftp.mkdir(remoteKc);
    // Later relative paths such as "install/prepare.sh" resolve against remoteKc, so this chdir
    // must stay before sendAscii and sendBinary.
    ftp.chdir(remoteKc);
    for (int i = 0; i < dirToDeploy.length; i++)
      ftp.mkdir(dirToDeploy[i]);
    // QA test scripts only get a directory in verbose QA mode, matching the uploads in sendAscii.
    if (Debug.QA.verbose) {
      for (int i = 0; i < dirToDeployQA.length; i++)
        ftp.mkdir(dirToDeployQA[i]);
    }
    Debug.CE.println(hostName + ": Created the directory structure under " + kcHome);
  }

  /**
   * send ascii files.
   * 
   * Files sent are: database.properties and jdbc.properties (when a database
   * is needed) crypto.properties vcustomer.properties (QA)
   * testharness.properties (QA) MonitorExit prepare.bat and runmonitor.bat (for
   * NT) prepare.sh, S80connect, runmonitor.sh and runvm.sh (for 'nix)
   */
  private void sendAscii(KcFtpClient ftp) throws IOException, FtpFailureException {
    String dbProp = "database.properties";
    String jdbcProp = "jdbc.properties";
    String cryptoProp = "crypto.properties";
    String testProp = "testharness.properties";
    String vcProp = "vcustomer.properties";

    // if MonitorExit does not exist, it will be created
    File monitorExit = new File(MONITOR_EXIT);
    // An empty MonitorExit file is created in the local working directory when missing so it can
    // always be uploaded.
    if (!monitorExit.exists()) {
      Util.createFile(monitorExit);
    }

    // Type 0 is used for text files, sent before the binaries switch to type 1.
    ftp.setFileType(KcFtpClient.ASCII);
    ftp.chdir(remoteKc);
    if (needDB) {
      // deploy database.properties and jdbc.properties only where a database is needed
      ftp.putFile(localKc + FILE_SEP + dbProp, dbProp);
      String jdbcPropFullName = localKc + FILE_SEP + jdbcProp;
      // jdbc.properties is optional, while database.properties must exist locally whenever a
      // database is needed.
      if ((new File(jdbcPropFullName)).exists()) {
        ftp.putFile(jdbcPropFullName, jdbcProp);
      }
    }
    ftp.putFile(localKc + FILE_SEP + cryptoProp, cryptoProp);
    ftp.putFile(MONITOR_EXIT, MONITOR_EXIT);
    if (isUnix) {
      ftp.putFile(localKc + "/install/prepare.sh", "install/prepare.sh");
      ftp.putFile(localKc + "/install/S80connect", "install/S80connect");
    } else
      ftp.putFile(localKc + "/install/prepare.bat", "install/prepare.bat");
    if (Debug.QA.verbose) {
      ftp.putFile(localKc + FILE_SEP + vcProp, vcProp);
      ftp.putFile(localKc + FILE_SEP + testProp, testProp);
      // send scripts
      if (isTHnode) {
        ftp.putContentsOfDir(localKc + "/testscripts", "testscripts", true);
      }
    }
    if (isUnix) {
      ftp.putFile(localKc + "/scripts/runmonitor.sh", "scripts/runmonitor.sh");
      ftp.putFile(localKc + "/scripts/runvm.sh", "scripts/runvm.sh");
    } else {
      ftp.putFile(localKc + "/scripts/runmonitor.bat", "scripts/runmonitor.bat");
    }

  }

  /**
   * send binary files
   * 
   * Files sent are: connect.jar and the files of the local import directory
   */
  private void sendBinary(KcFtpClient ftp) throws IOException, FtpFailureException {

    // send binary
    ftp.setFileType(KcFtpClient.BINARY);
    ftp.putFile(localKc + FILE_SEP + KCZIP_FILE, KCZIP_FILE);
    // The import directory already exists from makeDir; mkdirs is expected to tolerate that.
    ftp.mkdirs("import/");
    File importDir = new File(localKc + "/import");

    // listFiles returns null if the local import directory is missing or unreadable, which fails
    // the loop with a NullPointerException.
    File[] importFile = importDir.listFiles();
    for (int i = 0; i < importFile.length; ++i) {
      // Subdirectories of import are not sent; only plain files are copied flat.
      if (importFile[i].isFile()) {
        String filename = importFile[i].getName();
        Debug.CE.println("file in import " + filename);
        ftp.putFile(localKc + "/import/" + filename, "import/" + filename);

      }
    }
  }

  /**
   * send java binaries
   * 
   * Java binaries sent are: the JRE tar for AIX, Linux or Solaris, or the
   * contents of the nt directory for NT
   */
  private void sendJava(KcFtpClient ftp) throws IOException, FtpFailureException {
    ftp.chdir(kcHome);
    // if version file doesn't exists, java binary has not yet been installed
    if (ftp.existsFile(JAVA_DIR + "/version") == false) {
      Debug.CE.println("Installing java on " + hostName);
      // send the java archive for this platform
      if (isUnix) {
        // OS type 3 gets the AIX tar, 4 the Linux tar, and every other Unix type the Solaris tar.
        switch (osType) {
          case 3:
            ftp.putFile(localJava + "/aix/" + AIX_JRE_TAR, JAVA_DIR + "/" + AIX_JRE_TAR);
            break;
          case 4:
            ftp.putFile(localJava + "/linux/" + LINUX_JRE_TAR, JAVA_DIR + "/" + LINUX_JRE_TAR);
            break;
          default:
            ftp.putFile(localJava + "/sun/" + SOLARIS_JRE_TAR, JAVA_DIR + "/" + SOLARIS_JRE_TAR);
        }

      } else {
        ftp.putContentsOfDir(localJava + "/nt", JAVA_DIR, true);
      }

      // The version marker is an empty local file created in the working directory when missing.
      File versionFile = new File("version");
      if (!versionFile.exists())
        Util.createFile(versionFile);
      // The version file is uploaded by its bare name, so the remote working directory must be the
      // Java directory.
      ftp.chdir(kcHome + FILE_SEP + JAVA_DIR);
      ftp.putFile("version");
    }
  }

  /**
   * @param content
   *          file name of the environment file to place in the remote ConNect
   *          tree
   */
  private void sendEnvFile(KcFtpClient ftp, String content) throws IOException, FtpFailureException {
    Debug.CE.println("Sending crm.env file to node " + hostName);
    // The local per-host file, for example "node1.crm.env", is stored remotely under the fixed
    // name crm.env in the current remote directory.
    ftp.putFile(installPath + FILE_SEP + CONNECT_DIR + FILE_SEP + content, ENV_FILE);
  }

  private void sendRunfile(KcFtpClient ftp, String content) throws IOException,
      FtpFailureException {
    // The per-host "node1.run.bat" becomes run.bat on the node; this relies on run() still being
    // in remoteKc.
    ftp.putFile(installPath + FILE_SEP + CONNECT_DIR + FILE_SEP + content, RUN_BAT);
  }

  /**
   * Unlike the run() path, this method sets the remote directory itself, so it can be called on
   * its own.
   */
  public void createAndSendRunfile() throws IOException, FtpFailureException {
    ftp.chdir(remoteKc);
    ftp.putFile(installPath + FILE_SEP + CONNECT_DIR + FILE_SEP + createRunFile(), RUN_BAT);
  }

  public void createAndSendEnvfile() throws IOException, FtpFailureException {
    ftp.chdir(remoteKc);
    ftp.putFile(installPath + FILE_SEP + CONNECT_DIR + FILE_SEP + createEnvFile(), ENV_FILE);
  }

  private String getTargetCRLF() {
    return (isUnix ? "\n" : "\r\n");
  }

  /**
   * creates a shell script file containing environment settings for the
   * remote machine;
   * 
   * @return file name
   */
  private String createEnvFile() throws IOException {
    StringBuffer buf = new StringBuffer();
    String CRLF = getTargetCRLF();
    String SEP = System.getProperty("file.separator");
    /* KCHOME and JAVAHOME must contain absolute path */
    buf.append("KCHOME=" + kcHomePath + FILE_SEP + CONNECT_DIR + CRLF);
    buf.append("JAVAHOME=" + kcHomePath + FILE_SEP + JAVA_DIR + CRLF);

    buf.append("JAVAOPTIONS=" + InstallEnv.getInstance().getJavaOptions() + CRLF);

    String envJavaDebug = InstallEnv.getInstance().getJavaDebug();
    // A missing debug setting gives an empty JAVA_DEBUG= line rather than "null".
    if (envJavaDebug == null)
      envJavaDebug = "";
    buf.append("JAVA_DEBUG=" + envJavaDebug + CRLF);

    if (osType == 1) {
      buf.append("JAVAEXE=java.exe" + CRLF);
    } else {
      buf.append("JAVAEXE=" + JAVA_EXE + CRLF);
      buf.append("CONNECT_USER=" + InstallEnv.getInstance().getConnectUser() + CRLF);
    }
    buf.append("VERSION=\"" + Version.version + "\"" + CRLF);
    buf.append("CONNECT_NODENAME=" + hostName + CRLF);
    buf.append(CRLF);
    if (isUnix) {
      // Existing PATH is appended after the deployed Java path, so the deployed java is found
      // first.
      buf.append("PATH=" + InstallEnv.getInstance().getUnixJavaPath() + ":${PATH}" + CRLF);
      buf.append(CRLF);
      buf.append("CLASSPATH=" + InstallEnv.getInstance().getUnixClassPath() + CRLF);
      buf.append(CRLF);
      buf.append("export PATH" + CRLF);
      buf.append("export CLASSPATH" + CRLF);
      buf.append("export JAVAHOME" + CRLF);
      buf.append("export JAVAEXE" + CRLF);
      buf.append("export JAVAOPTIONS" + CRLF);
      buf.append("export JAVA_DEBUG" + CRLF);

      buf.append("export CONNECT_USER" + CRLF);
      buf.append("export VERSION" + CRLF);
      buf.append("export CONNECT_NODENAME" + CRLF);
      buf.append(CRLF);
    }
    String env_file_contents = buf.toString();
    Debug.CEV.println(hostName + ENV_FILE + CRLF + env_file_contents);
    // The local file uses the platform separator and is named per host so parallel installers on
    // different nodes do not overwrite each other.
    String env_file_path = installPath + SEP + CONNECT_DIR + SEP + hostName + "." + ENV_FILE;
    // create the environment file
    Debug.CE.println("writing env file contents to " + env_file_path);
    try {
      PrintWriter out = new PrintWriter(new FileWriter(env_file_path));
      out.println(env_file_contents);
      out.flush();
      out.close();
      Debug.CE.println("wrote env file contents to " + env_file_path);
    } catch (IOException ex) {
      Errors.println(ex, "Installer error creating environment file");
      // The error is logged and rethrown so run() can report status 4.
      throw ex;
    }
    return hostName + "." + ENV_FILE;
  }

  private String createRunFile() throws IOException {
    PrintWriter out;
    out = new PrintWriter(new FileWriter(installPath + FILE_SEP + CONNECT_DIR + FILE_SEP + hostName
        + "." + RUN_BAT));
    out.println("set KCHOME=" + kcHomePath + FILE_SEP + CONNECT_DIR);
    out.println("set CONNECT_NODENAME=" + hostName);
    out.println("set JAVAHOME=" + kcHomePath + FILE_SEP + JAVA_DIR);
    out.println("set JAVAEXE=java.exe");
    out.println("set JAVAOPTIONS=" + InstallEnv.getInstance().getJavaOptions());
    out.println("set JAVA_DEBUG=" + StringUtils.defaultString(InstallEnv.getInstance().getJavaDebug()));
    // The caller's CLASSPATH is saved in KCTMP and restored after Monitor exits, so the batch file
    // leaves the calling shell unchanged.
    out.println("set KCTMP=%CLASSPATH%");
    out.println("set CLASSPATH=" + InstallEnv.getInstance().getWinClassPath());
    out.println();
    out.println("%JAVAHOME%/bin/%JAVAEXE% %JAVAOPTIONS% %JAVA_DEBUG% -Dcom.kana.connect.NodeName=%CONNECT_NODENAME% -classpath \"%CLASSPATH%\" com.soltedex.connect.server.CRM -Monitor");
    out.println("set CLASSPATH=%KCTMP%");
    out.println("set KCTMP=");
    out.println("exit");
    out.flush();
    out.close();
    return hostName + "." + RUN_BAT;
  }

  /**
   * send the given jar files from the local import directory.
   * 
   */
  public void sendJarFilesInImport(List<String> jarNames) throws IOException, FtpFailureException {
    // Binary type is set because the jars would be corrupted in text mode.
    ftp.chdir(remoteKc);
    ftp.setFileType(KcFtpClient.BINARY);
    for (String jarName : jarNames) {
      ftp.putFile(localKc + "/import/" + jarName, "import/" + jarName);
    }
  }

}
