/*
 * Wraps a third-party SSH file transfer client behind the KcFtpClient operations: the constructor
 * stores the connection settings and immediately calls initFtpClient, which builds the client,
 * loads host keys from the working directory and connects. Success is recorded in the inherited
 * initialized flag and failure text in error, so construction never throws for a failed
 * connection. Each remote operation first checks that ftp is non-null and initialized, and most
 * library FTPExceptions are rethrown as FtpFailureException. Uploads retry once through
 * reestablishConnection, which rebuilds the client and then restores currentDir and
 * currentFileType through chdir and setFileType.
 */
package com.soltedex.connect.common.net.ftp;

import com.solritra.common.logging.Errors;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPFile;
import com.enterprisedt.net.ftp.FTPTransferType;
import com.enterprisedt.net.ftp.ssh.SSHFTPClient;
import com.enterprisedt.util.debug.Level;
import com.enterprisedt.util.debug.Logger;
import com.enterprisedt.util.license.License;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.sys.SftpDisableHostValidation;
import com.soltedex.connect.common.sysparam.sys.SftpSendOnlyAsBinary;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;

/**
 * Holds one live SSHFTPClient in ftp and shares connection state with the superclass fields
 * hostName, initialized, error, currentDir, currentFileType and isAuto.
 */
public class SFTPClient extends KcFtpClient
{

    // Ftp Client Object
    private SSHFTPClient ftp = null;
    /**
     * Default text for the IOException thrown by operations called while disconnected; the
     * constructor swaps in a variant naming the host.
     */
    private String notConnected = "Not connected to SFTP server." ;

    /**
     * Constructor for the SFTPClient with string parameters
     * @param hostname string containing a hostname
     * @param hostport int
     * @param username string
     * @param password string
     * @param isunix boolean
     * @param protocol
     */
    public SFTPClient(String hostname, int hostport, String username,
                    String password, boolean isunix, int protocol) {

           // set new Licencse Details
           License.setLicenseDetails("ExampleLicensee", "LICENSE-KEY-PLACEHOLDER");
           hostName = hostname;
           // With a null hostname the generic message is kept; initFtpClient will also refuse to
           // connect in that case.
           if (hostName != null) notConnected = "Not connected to SFTP server on " + hostName;
           // A zero or negative port falls back to the SSH default, so 0 becomes 22 while 2222 is
           // kept as given.
           hostPort = (hostport > 0) ? hostport: 22;
           userName = username;
           passWord = password;
           isUnix   = isunix;
           // The connection attempt happens here, so callers learn of failure only by checking
           // initialized or error afterwards.
           initFtpClient(protocol);
    }

    /**
     * loads host key files into the specified ssh object
     * @param ftp
     * @param currentDir
     */
    private void loadHostKeys(SSHFTPClient ftp, String currentDir) {
        // currentDir here is a local directory (the process working directory), not the remote
        // currentDir field.
        File curdir = new File(currentDir);

        /* attempt to load the known_hosts file */
        File known_hosts = new File(curdir, "known_hosts");
        // A failure reading known_hosts is only logged, so the .ssh2 hostkeys scan below still
        // runs.
        try {
            if (known_hosts.isFile()) {
                if (Debug.FTPVV.isEnabled())
                    Debug.FTPVV.println("ssh: found known_hosts file: "+known_hosts.getAbsolutePath());
                // Hands the whole known_hosts file to the client's validator, which checks the
                // server key during connect.
                ftp.getValidator().loadKnownHosts(known_hosts.getAbsolutePath());
            }
        } catch (Exception x) {
                if (Debug.FTP.isEnabled())
                Debug.FTP.println("Error loading " + known_hosts.getAbsolutePath()+
                           ": "+x.getStackTrace());
        }

        /* attempt to load all the files in .ssh2/hostkeys */
        File ssh2_hostkeys = new File(currentDir, ".ssh2"+File.separator+"hostkeys");
        // Declared outside the loop so the catch block can name the file that was being processed
        // when the error occurred.
        File hostkeyfile = null;
        try {
            if (ssh2_hostkeys.isDirectory()) {
                File[] hostkeys = ssh2_hostkeys.listFiles();
                for (int i=0; i < hostkeys.length; i++) {
                    hostkeyfile = hostkeys[i];

                    String fname = hostkeyfile.getName();
                    // Only entries whose names begin with key_ are used; every other file is
                    // logged and skipped.
                    if (fname != null && fname.startsWith("key_")) {
                        if (Debug.FTPVV.isEnabled())
                            Debug.FTPVV.println("ssh2: found host key file: " + fname + " " +
                                   hostkeyfile.getAbsolutePath());

                        // strip out the key type (e.g. key_22_), and support both
                        // key_22_<host> and key_22_<host>.pub conventions
                        fname = fname.substring(4);
                        // Worked example: "key_22_myhost.pub" becomes "22_myhost.pub" after the
                        // prefix is cut, the underscore at index 2 leaves "myhost.pub", and the
                        // suffix strip gives host "myhost"; a name like "key_abc" has no further
                        // underscore and is skipped.
                        int idx = fname.indexOf("_");
                        if (idx >= 0)
                        {
                            fname = fname.substring(idx+1);

                            // remove .pub extension if present
                            if (fname.endsWith(".pub"))
                                fname = fname.substring(0, fname.length() - 4);

                            // and load the ssh2 key into the validator
                            if (Debug.FTPVV.isEnabled())
                                Debug.FTPVV.println("ssh2: load key for host: " + fname + " " +
                                       hostkeyfile.getAbsolutePath());

                            // Registers the derived host name against the key file's path, so the
                            // server must present that key when the names match.
                            ftp.getValidator().addKnownHost(fname,
                                                            hostkeyfile.getAbsolutePath());
                        }
                    }
                    else
                        if (Debug.FTPVV.isEnabled())
                        Debug.FTPVV.println("ssh2: ignoring file: " + fname + " " + hostkeyfile.getAbsolutePath());

                }
            }
        } catch (Exception x) {
            if (Debug.FTP.isEnabled())
                Debug.FTP.println("Error loading " + hostkeyfile.getAbsolutePath()+
                           ": "+x.getStackTrace());
        }
    }

    /**
     * initializes ftpClient Object
     * @param protocol
     */
    private void initFtpClient(int protocol) {
        // Resetting state first means a failed reconnect never leaves a stale client or a true
        // initialized flag from a previous session; a null host, user or password returns right
        // after this, leaving error and fileProtocol untouched.
        ftp = null;
        String errMsg = "";
        initialized = false;
        /**
        * return if either hostname or username or password is null
        * this can be the case if no sequence was found for the specified connection
        * so no profile is available
        */
        if (hostName == null || userName == null || passWord == null) return;

        // sftp (ssh) protocol
        if (protocol >= 2) {
            // Protocol values below 2 skip the connection entirely, leaving ftp null and
            // initialized false, while fileProtocol is still set to 2 below.
            try {

                // for sftp-(ssh) connection
                ftp = new SSHFTPClient();

                // set max packet size
                ftp.setMaxPacketSize(32767);

                /* load host keys */
                String curdir = System.getProperty("user.dir");
                // Host keys must be loaded before connect so that the validator can check the
                // server key during the handshake.
                loadHostKeys(ftp, curdir);

                // Check if host key validation should be disabled (for testing host keys)
                SftpDisableHostValidation disableFlag = SftpDisableHostValidation.getInstance();
                // The system parameter can turn host key checking off for the whole client; it is
                // applied after loading, so any loaded keys are simply not enforced.
                if (disableFlag.getBoolean()) {
                    if (Debug.FTP.isEnabled())
                        Debug.FTP.println("Disabling host key validation");
                    ftp.getValidator().setHostValidationEnabled(false);
                }

                // library logging is off unless ftp debugging is enabled
                // other possible levels are DEBUG, INFO, WARN, ERROR, ALL, OFF
                Logger.setLevel(Level.OFF);

                // The checks run from least to most verbose, so the last enabled channel wins:
                // with FTP and FTPV both on, the level ends as DEBUG.
                if (Debug.FTP.isEnabled())
                {
                    Logger.setLevel(Level.INFO);
                }
                if (Debug.FTPV.isEnabled())
                {
                    Logger.setLevel(Level.DEBUG);
                }
                if (Debug.FTPVV.isEnabled())
                {
                    Logger.setLevel(Level.ALL);
                }

                // Credentials, host, port and the sleep setting must all be set before connect,
                // which uses them to open the session.
                ftp.setAuthentication(userName, passWord);
                ftp.setRemoteHost(hostName);
                ftp.setRemotePort(hostPort);
                ftp.setSleepEnabled(false);
                ftp.connect();
                // Issuing pwd right after connect means a session that opened but cannot serve
                // commands fails inside the same try and lands in the FTPException handler.
                Debug.QA.println(ftp.pwd());
                Debug.QA.println(curdir);
            } catch (FTPException e) {
                // in case of error, we let ourself null
                errMsg = e.getLocalizedMessage();
                // The session is closed best-effort and any error from quit is ignored, so the
                // original connect message is the one kept in errMsg.
                try {
                    ftp.quit();
                } catch (IOException x) {
                } catch (FTPException x) { }
                ftp=null;
            } catch (IOException ioe) {
                // Unlike the FTPException path, no quit is attempted here; the reference is just
                // dropped.
                ftp = null;
                errMsg = ioe.getLocalizedMessage();
            } catch (RuntimeException e) {
                ftp = null;
                errMsg = e.getLocalizedMessage();
            }
        }

        // Only non-empty messages are logged, so a successful connect logs nothing here.
        if (errMsg != null && errMsg.length()>0) {
           Debug.QA.println(errMsg);


        }
        // error becomes "" on success or the failure text otherwise, and initialized is derived
        // solely from whether a client survived the try.
        error = errMsg;
        initialized = ftp != null;
        // Set to 2 whatever protocol was passed in, including when the connection was skipped.
        fileProtocol = 2;
    }


    @Override
    public String runVersionCommand(){
        // Any failure, including a null ftp, yields an empty string rather than an exception.
        String result = "";
        try {
             // Sends the raw "ver" command through the SSH session and returns its output text.
             result = ftp.executeCommand("ver");
        } catch (Exception e) {}
        return result;
    }

    /**
     * Re-creates the connection and restores the current directory and file type.
     */
    @Override
    public void reestablishConnection()
        throws IOException, FtpFailureException {
        // The superclass runs first; the old session is then closed with any error ignored,
        // because the connection is assumed broken.
        super.reestablishConnection();
        Errors.println("Warning: ftp connection was broken because of Socket problem. "
            + "Retrying connection");
        try {
            disconnect();
        } catch (Exception e) {
        };

        // The protocol for the rebuild comes from the inherited getProtocol, since initFtpClient
        // does not keep its argument.
        int protocol = getProtocol();
        ftp = null;
        initFtpClient(protocol);
        // chdir and setFileType throw IOException if the rebuild failed, which is how a failed
        // reconnect reaches the upload retry path; chdir also recomputes currentDir from the value
        // passed in.
        chdir(currentDir);
        setFileType(currentFileType);
    }

    @Override
    public void disconnect() {
        Debug.QA.println("disconnect to: "
                 + " server"
                );
        // quit is attempted only when a client exists; failures are recorded in error and logged
        // but never rethrown, and neither ftp nor initialized is cleared.
        if (ftp != null)
        try {
            error = "";
            ftp.quit();
        } catch (FTPException x) {
            error = "disconnect Got Exception";
            Debug.QA.println(error);
        } catch (IOException f) {
            error = "disconnect Got Exception";
            Debug.QA.println(error);
        }
        Debug.QA.println("disconnect to: "
                 + "server finished"
                );
    }

    @Override
    public void quit() {
        Debug.QA.println("quit to: "
                 + " server"
                );
        // Wraps disconnect so that quit never throws to its caller.
        try {
            disconnect();
            Debug.QA.println("quit to: server finished");
        } catch (Exception f) {
            Debug.QA.println("quit Got Exception");
        }
    }

    @Override
    public String pwd()
        throws IOException {
        // Same guard as the other remote operations: a null client or an unset initialized flag
        // means no usable session.
        if (ftp != null && initialized) {
            try {
                return ftp.pwd();
            } catch (FTPException e) {
                throw new IOException(e.getLocalizedMessage());
            }
        } else {
            throw new IOException(this.notConnected);
        }
    }

    @Override
    public void chdir(String path)
        throws IOException, FtpFailureException {
        if (ftp != null && initialized) {
            try {
                // The remote change is attempted before currentDir is touched, so a refused path
                // leaves the tracked directory unchanged.
                ftp.chdir(path);
            } catch (FTPException e) {
                throw new FtpFailureException(
                    "Unable to change directory to " + path
                     + ". Server Reply: " + e.getLocalizedMessage()
                    );
            }
            // The tracked path is built as text: "/data" plus "in" gives "/data/in", an absolute
            // "/tmp" replaces it, and ".." is appended literally as "/data/..".
            if (currentDir != null && !path.startsWith("/")) {
                currentDir = currentDir + "/" + path;
            } else {
                currentDir = path;
            }
        } else {
            throw new IOException(this.notConnected);
        }
    }

    @Override
    public void chParentdir()
        throws IOException, FtpFailureException {
        if (ftp != null && initialized) {
            try {
                ftp.cdup();
                // The parent path is read back from the server rather than computed, so currentDir
                // stays accurate after cdup.
                currentDir = ftp.pwd();
            } catch (FTPException e) {
                throw new FtpFailureException(
                    "Unable to change to Parent Dir ."
                     + " Server Reply: " + e.getLocalizedMessage()
                    );
            }
        } else {
            throw new IOException(this.notConnected);
        }
    }

    /**
     * Upload a local file
     *
     * @param local String
     * @param remote String
     * @param retry boolean
     * @exception IOException
     * @exception FtpFailureException
     */
    @Override
    public void putFile(String local, String remote, boolean retry)
        throws IOException, FtpFailureException {
        // A user stop request returns silently without uploading or throwing.
        if (stopFtp) {
            Debug.QA.println("Stop ftp by User Request");
            return;
        }
        if (ftp == null || !initialized) {
            throw new IOException(this.notConnected);
        }

        boolean retVal = false;
        Debug.FTP.println(
            "sending " + local
             + " to " + hostName
             + ":" + remote
            );
        // The file is opened before the try, so a missing local file throws directly and is never
        // retried; the stream is closed in the finally block.
        InputStream input = new FileInputStream(local);
        try {
            // In auto mode the extension decides the type: with defaultFileType 0 a file whose
            // suffix is in nonDefaultExtentions goes binary (1) and any other file ASCII (0), and
            // defaultFileType 1 reverses this; any other default leaves the type unchanged.
            if (isAuto) {
                boolean isDefault = true;
                if (nonDefaultExtentions != null)
                for (int i = 0; i < nonDefaultExtentions.length; i++) {
                    // The suffix match ignores case, so "REPORT.TXT" matches a listed ".txt".
                    if (local.toLowerCase().endsWith(
                        nonDefaultExtentions[i].toLowerCase())
                        ) {
                        isDefault = false;
                    }
                }
                switch (defaultFileType) {
                    case 0:
                        if (isDefault)
                            setFileType(0);
                        else
                            setFileType(1);
                        break;
                    case 1:
                        if (isDefault)
                            setFileType(1);
                        else
                            setFileType(0);
                        break;
                }

            }

            retVal = false;
            try {

                SftpSendOnlyAsBinary sftpSendOnlyAsBinary = SftpSendOnlyAsBinary.getInstance();
                // This binary override runs after the auto choice above, so when the parameter is
                // on it always wins over the extension rule.
                if (sftpSendOnlyAsBinary.getBoolean()) {
                    setFileType(1);
                }

                // Streams the local file to the remote name relative to the server's current
                // directory.
                ftp.put(input, remote);
                retVal = true;

            } catch (IOException e) {
                // A failure is retried once unless its message contains "Fatal thread
                // interruption"; the nested call passes retry as false, so at most one extra
                // attempt is made.
                if ( retry && e.getMessage().indexOf("Fatal thread interruption") == -1 ) {
                    Errors.println(hostName + ": Got exception " + e + ". RETRYING..");
                    reestablishConnection();
                    // The nested call opens the local file again and uploads from its start, while
                    // this call's stream stays open until the finally block.
                    putFile(local, remote, false);
                    retVal = true;
                }
                else {
                    throw e;
                }
            } catch (FTPException f) {
                // Same single-retry rule as above for library errors; without a retry the error is
                // rethrown as FtpFailureException with the library message.
                if ( retry &&  f.getMessage().indexOf("Fatal thread interruption") == -1 ) {
                    Errors.println(hostName + ": Got exception " + f + ". RETRYING..");
                    reestablishConnection();
                    putFile(local, remote, false);
                    retVal = true;
                }
                else {
                    throw new FtpFailureException(f.getLocalizedMessage());
                }
            }
        } finally {
            input.close();
        }
        if (!retVal) {
            if (!retry) {
                throw new FtpFailureException("Unable to put file " + local);
            } else {
                Errors.println(hostName + ": Unable to put file " + local + ". RETRYING...");
                reestablishConnection();
                putFile(local, remote, false);
                retVal = true;
            }
        }

        // Logged only once an upload has succeeded, either first time or on the retry.
        Debug.FTP.println(
            "sent " + local
             + " to " + hostName + ":" + remote
            );

    }

    @Override
    public void mkdir(String path)
        throws IOException, FtpFailureException {
        if (ftp != null && initialized) {
            try {
                // An existing directory is not recreated, but the mode change below still runs on
                // it.
                if (!existsDir(path))
                ftp.mkdir(path);
            } catch (FTPException e) {
                throw new FtpFailureException("Unable to create " + path
                                 + ". Server reply: "
                                 + e.getLocalizedMessage());
            }
            // If we are making a directory under /cygdrive (virtual directory on cygwin)
            // the directory /cygdrive must already exist
            // In this case the only legal path is /cygdrive/x/. Anything longer throws an error!
            boolean cygwinDir = path.startsWith("/cygdrive") && (path.length() <= 12);
            // Only chmod if not cygwin directory
            if (!cygwinDir) {
                // The mode depends only on a "/kc" suffix, so "/home/app/kc" gets 511 and
                // "/home/app/data" gets 509.
                int mode = path.endsWith("/kc") ? /*0777*/511 : /*0775*/509;
                try {
                    ftp.changeMode(mode, path);
                } catch (FTPException fe) {
                    // A failed chmod is fatal only on Unix servers; otherwise the message goes
                    // into error and mkdir still returns normally.
                    if ( isUnix() ) {
                        throw new FtpFailureException("Failed to chmod " + path
                                + ". Server reply: "
                                + fe.getLocalizedMessage());
                    }
                    else {
                        error = fe.getLocalizedMessage();
                    }
                }
            }
        } else {
            throw new IOException(this.notConnected);
        }
    }

    @Override
    public void deleteFile(String path)
        throws IOException, FtpFailureException {
        if (ftp != null && initialized) {
            try {
                // Removes a single remote file; server refusals come back as FtpFailureException
                // carrying the server reply.
                ftp.delete(path);
            } catch (FTPException e) {
                throw new FtpFailureException("Unable to delete file " + path
                                 + ". Server Reply: "
                                 + e.getLocalizedMessage());
            }
        } else {
            throw new IOException(this.notConnected);
        }
    }

    /**
     * Used to remove a directory path
     * @param path Path to be deleted
     * @param recursive flag for recursive removal
     * @exception IOException
     * @exception FtpFailureException
     */
    @Override
    public void deleteDir(String path, boolean recursive)
        throws IOException, FtpFailureException {
        if (ftp != null && initialized) {
            if (recursive) {
                // Children are removed depth-first before rmdir; listFiles returns an empty array
                // on a listing failure, in which case rmdir meets a non-empty directory and
                // throws.
                FTPFileInfo list[] = listFiles(path);
                for (int i = 0; i < list.length; i++) {
                    FTPFileInfo curr = list[i];
                    // Skipping the dot entries keeps the recursion from revisiting the same
                    // directory or climbing to its parent.
                    if (!curr.getName().equals(".") &&
                        !curr.getName().equals("..")) {
                        if ( curr.isDirectory() ) {
                            deleteDir(path + "/" + curr.getName(), true);
                        }
                        if ( curr.isFile() ) {
                            deleteFile(path + "/" + curr.getName());
                        }
                    }
                }
            }
            try {
                // Only reached after the children are gone when recursive is true; with recursive
                // false, a non-empty directory makes the server refuse.
                ftp.rmdir(path);
            } catch (FTPException e) {
                throw new FtpFailureException("Unable to delete directory " + path
                                 + ". Server Reply: "
                                 + e.getLocalizedMessage());
            }
        } else {
            throw new IOException(this.notConnected);
        }
    }

    @Override
    public void rename(String oldName, String newName)
        throws IOException, FtpFailureException {
        if (ftp != null && initialized) {
            try {
                // Both names are passed through unchanged, so relative names resolve against the
                // server's current directory.
                ftp.rename(oldName, newName);
            } catch (FTPException e) {
                throw new FtpFailureException(
                    "Unable to rename " + oldName
                     + " to " + newName
                     + ". Server Reply: " + e.getLocalizedMessage()
                    );
            }
        } else {
            throw new IOException(this.notConnected);
        }
    }

    @Override
    public void get(String remote, String local)
        throws IOException, FtpFailureException {

        if (ftp != null && initialized) {
            OutputStream output = null;
            try {
                // The local file is created or truncated before the download starts, and the
                // stream is closed in finally whether or not the transfer succeeds.
                output = new FileOutputStream(local);
                ftp.get(output, remote);
            } catch (FTPException e) {
                throw new FtpFailureException("Unable to get file " + remote
                                 + ". Server Reply: "
                                 + e.getLocalizedMessage());
            } finally {
                if (output != null) {
                    output.close();
                }
            }
        } else {
            throw new IOException(this.notConnected);
        }
    }

    /**
     * Wraps each library entry one-to-one in the same order; an empty input gives an empty result.
     */
    private FTPFileInfo[] translateToFileInfo(FTPFile list[]) {
        FTPFileInfo retList[] = new FTPFileInfo[list.length];
        for (int i = 0; i < list.length; i++) {
            retList[i] = new FTPFileInfo(list[i]);
        }
        return retList;
    }

    @Override
    public FTPFileInfo[] listFiles(String path)
        throws IOException, FtpFailureException {
        Debug.FTP.println("listing path: " + path);
        if (ftp != null && initialized) {
            FTPFile list[] = null;
            try {
                // Parse and server errors are stored in error and turned into an empty list
                // instead of an exception.
                list = ftp.dirDetails(path);
            } catch (ParseException p) {
                error = p.getLocalizedMessage();
                list = null;
            } catch (FTPException f) {
                error = f.getLocalizedMessage();
                list = null;
            }
            if (list == null)
            list = new FTPFile[0];
            return translateToFileInfo(list);
        } else {
            // Unlike most operations here, listing while disconnected returns an empty array
            // instead of throwing.
            return new FTPFileInfo[0];
        }
    }

    @Override
    public FTPFileInfo[] listFiles()
        throws IOException, FtpFailureException {
        if (ftp != null && initialized) {
            try {
                // Lists the directory the server reports as current, which may differ from the
                // tracked currentDir.
                return listFiles(ftp.pwd());
            } catch (FTPException f) {
                throw new FtpFailureException(f.getLocalizedMessage());
            }
        }
        return new FTPFileInfo[0];
    }

    @Override
    public void setFileType(int fType)
        throws IOException, FtpFailureException {
        if (ftp != null && initialized) {
            // 0 selects ASCII, 1 binary and 2 the library's transfer-mode detection plus the
            // isAuto flag used by putFile; choosing 0 or 1 here does not clear isAuto.
            switch (fType) {
                case 0:
                    ftp.setType(FTPTransferType.ASCII);
                    break;
                case 1:
                    ftp.setType(FTPTransferType.BINARY);
                    break;
                case 2:
                    isAuto = true;
                    ftp.setDetectTransferMode(true);
                    break;
                default:
                    throw new FtpFailureException(
                        "Unknown file type specified: "
                         + fType
                        );
            }
        // Recorded only for accepted values, so reestablishConnection can replay the last valid
        // type.
        currentFileType = fType;
        } else {
            throw new IOException(this.notConnected);
        }
    }

    /**
     * @param remote File name.
     * @return Array of bytes representing the File contents
     * @exception IOException
     * @exception FtpFailureException
     */
    public byte[] getBytes(String remote)
        throws IOException, FtpFailureException {



        if (ftp != null && initialized) {
            try {
                // Downloads the entire remote file into memory and returns it as one array.
                return ftp.get(remote);
            } catch (FTPException e) {
                throw new FtpFailureException("Unable to get file " + remote
                                 + ". Server Reply: "
                                 + e.getLocalizedMessage());
            }
        } else {
            throw new IOException(this.notConnected);
        }
    }

    /**
     * @param data        array of bytes representing the file contents.
     * @param remote      remote name
     * @param retry boolean

     * @exception IOException
     * @exception FtpFailureException
     */
    public void putBytes(byte[] data, String remote, boolean retry)
        throws IOException, FtpFailureException {
        // Follows the same stop, guard and single-retry rules as putFile, but the source is the
        // given byte array.
        if (stopFtp) {
            Debug.QA.println("Stop ftp by User Request");
            return;
        }
        if (ftp == null || !initialized) {
            throw new IOException(this.notConnected);
        }

        boolean retVal = false;
        // An in-memory stream needs no file access, so only transfer errors can trigger the retry.
        InputStream input = new ByteArrayInputStream(data);
        try {
            retVal = false;
            try {

                SftpSendOnlyAsBinary sftpSendOnlyAsBinary = SftpSendOnlyAsBinary.getInstance();
                if (sftpSendOnlyAsBinary.getBoolean()) {
                    setFileType(1);
                }

                // Uploads the bytes under the remote name after any forced binary type has been
                // set.
                ftp.put(input, remote);
                retVal = true;
            } catch (IOException e) {
                // On a retry the nested call wraps the same data array again, so the upload
                // restarts from the first byte.
                if ( retry && e.getMessage().indexOf("Fatal thread interruption") == -1 ) {
                    Errors.println(hostName + ": Got exception " + e + ". RETRYING..");
                    reestablishConnection();
                    putBytes(data, remote, false);
                    retVal = true;
                }
                else {
                    throw e;
                }
            } catch (FTPException f) {
                // Library errors follow the same rule as in putFile: one retry unless the message
                // reports a fatal thread interruption, otherwise an FtpFailureException.
                if ( retry &&  f.getMessage().indexOf("Fatal thread interruption") == -1 ) {
                    Errors.println(hostName + ": Got exception " + f + ". RETRYING..");
                    reestablishConnection();
                    putBytes(data, remote, false);
                    retVal = true;
                }
                else {
                    throw new FtpFailureException(f.getLocalizedMessage());
                }
            }
        } finally {
            input.close();
        }
        if (!retVal) {
            if ( !retry ) {
                throw new FtpFailureException("Unable to put bytes ");
            } else {
                Errors.println(hostName + ": Unable to put bytes. RETRYING...");
                reestablishConnection();
                putBytes(data, remote, false);
                retVal = true;
            }
        }

    }



    /**
     *  Interface responsible for host key validation
     *
     */
    public interface HostValidatorCallback
    {

        /**
         *  Called to determine if a host key can be trusted.
         *
         *  @return boolean
         */
        public boolean validate();

    }

}
