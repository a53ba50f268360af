/*
 * Builds a file transfer client from a protocol name or from system parameters, and supplies the
 * shared state and fallback behaviour for the concrete clients. The factory methods turn the
 * protocol into a numeric code held in one static field. They then try SFTP, plain FTP and local
 * copy clients in turn, and keep the first client that reports itself initialized. In this base
 * class, most operations only throw FtpFailureException when the client is not initialized and
 * otherwise do nothing. Helpers such as exists, mkdirs, putContentsOfDir and the one-argument
 * putFile and get are written against overridable primitives (listFiles, mkdir, putFile, get), so
 * subclasses get them by overriding those primitives.
 */
package com.soltedex.connect.common.net.ftp;

import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.PortSysParam;
import com.soltedex.connect.common.sysparam.StringSysParam;
import com.soltedex.connect.common.sysparam.SysParam;
import com.soltedex.connect.common.sysparam.sys.FileTransferPort;
import com.soltedex.connect.common.sysparam.sys.FileTransferProtocol;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * This is a generic class for KC to talk to different remote systems via different kinds of
 * protocols
 */

public class  KcFtpClient implements FileXferInterface
{

    //Allowed file transfer methods
    public static final int UNKNOWN_PROTOCOL = 3;
    /**
     * UNKNOWN_PROTOCOL is the value that setFileTransferProtocol falls back to, and initFtpClient
     * reads it as "try SFTP, then FTP, then LFTP".
     */
    public static final int FTP_PROTOCOL = 1;
    public static final int SFTP_PROTOCOL = 2;
    public static final int LFTP_PROTOCOL = 4;

    //Allowed file types
    public static final int ASCII = 0;
    /**
     * LocalFTPClient.setFileType accepts exactly these three values and rejects any other.
     */
    public static final int BINARY = 1;
    public static final int AUTO = 2;

    /**
     * Connection settings copied in by the constructors; a port of -1 means none was given.
     */
    protected String hostName = null;
    protected int hostPort = -1;
    protected String userName = null;
    protected String passWord = null;
    protected boolean isUnix = false;
    protected String sysName = "";
    protected String currentDir = null;
    protected int currentFileType = ASCII;
    protected int dataTimeOut = 0;
    protected boolean autoReconnect = true;
    protected boolean ignoreCase = false;
    /**
     * isAuto is set by setFileType(AUTO) in LocalFTPClient; defaultFileType and
     * nonDefaultExtentions are set by setAutoParams.
     */
    protected boolean isAuto = false;
    protected int defaultFileType = BINARY;
    protected String[] nonDefaultExtentions = null;
    /**
     * While error is null, getError returns a generic "could not find server" message instead.
     */
    protected String error = null;
    /**
     * Set by stopFTP and never cleared here; putContentsOfDir and LocalFTPClient.putFile return
     * early when it is true.
     */
    protected boolean stopFtp = false;
    /**
     * Guarded operations throw while this is false, and initFtpClient keeps a client only when it
     * is true.
     */
    protected boolean initialized = false;
    protected int fileProtocol = UNKNOWN_PROTOCOL;

    /**
     * Static, so every caller shares it. Each call to getNewClient(…, protocol, …) or
     * getFileTransferProtocol overwrites it.
     */
    private static int sysParmProtocol = UNKNOWN_PROTOCOL;
    
	public String runVersionCommand() 
	{
		return "";
	}
    
    /**
     * Resets to UNKNOWN first and matches case-insensitively, so an unmatched name such as "SCP"
     * yields UNKNOWN_PROTOCOL, which makes initFtpClient try all three clients. A null argument
     * throws NullPointerException.
     */
    private static void setFileTransferProtocol(String protocol){
    	sysParmProtocol = UNKNOWN_PROTOCOL;
    	if (protocol.equalsIgnoreCase("SFTP")){
    		sysParmProtocol = SFTP_PROTOCOL;
    	}
    	if (protocol.equalsIgnoreCase("FTP")){
    		sysParmProtocol = FTP_PROTOCOL;
    	}
    	if (protocol.equalsIgnoreCase("LFTP")){
    		sysParmProtocol = LFTP_PROTOCOL;
    	}
    }

    /**
     * If the parameter is missing or is not a StringSysParam, the value parsed by the previous
     * call is returned unchanged instead of being reset.
     */
    public static int getFileTransferProtocol() {
        //Make sure system parameter has been set
        SysParam sp = SysParam.getSysParamByName (FileTransferProtocol.getName());
        if(sp != null && sp instanceof StringSysParam) {
         StringSysParam ssp = (StringSysParam)sp;
         String protocolVal = ssp.getString();
         setFileTransferProtocol(protocolVal);
        }
        return sysParmProtocol;
    }

    /**
     * Returns -1 when the port parameter is missing or is not a PortSysParam.
     */
    public static int getFileTransferPort() {
        //Make sure system parameter has been set
        SysParam sp = SysParam.getSysParamByName (FileTransferPort.getName());
        if(sp != null && sp instanceof PortSysParam) {
         PortSysParam ssp = (PortSysParam)sp;
         return ssp.getPort();
        }
        return -1;
    }

    public KcFtpClient() {
    }

    /**
     * Fallback client: initialized stays false, so every guarded operation throws with getError's
     * message.
     */
    private KcFtpClient(String hostname, int hostport, String username, String password,
            boolean isunix)  {
        hostName = hostname;
        hostPort = hostport;
        userName = username;
        passWord = password;
        isUnix = isunix;
        initialized = false;
        fileProtocol = UNKNOWN_PROTOCOL;
    }

    /**
     * Gets a new remote client via the system parameter value for protocol -- protocol must match
     * the righthand side of the enum list FileTransferProtocol
     *
     * @param protocol -- protocol must match the righthand side of the enum list FileTransferProtocol
     */
    public static KcFtpClient getNewClient(String hostname, int hostport,
            String username, String password, String protocol, boolean isunix) {
        // Parses into the shared static field, then passes that field on.
        setFileTransferProtocol(protocol);
        KcFtpClient t = initFtpClient(hostname, hostport, username, password, isunix, sysParmProtocol);
        // initFtpClient returns null only when hostname, username or password is null, so that is
        // the only case that reaches this fallback.
        if (t ==null) {
            t = new KcFtpClient(hostname, hostport, username, password, isunix);
        }
        return t;
    }

    /**
     * Gets a new remote client via the system parameter value for port and system parameter for
     * protocol -- use other getNewClient() to specify the protocol explicitly
     */
    public static KcFtpClient getNewClient(String hostname, String username,
            String password, boolean isunix) {
        // This overload passes port -1, so initFtpClient looks the port up from the system
        // parameter.
        KcFtpClient t = initFtpClient(hostname, username, password, isunix, getFileTransferProtocol());
        if (t == null) {
            // The port is looked up here only to build the uninitialized fallback.
            int _hostport = getFileTransferPort();
            t = new KcFtpClient(hostname, _hostport, username, password, isunix);
        }
        return t;
    }

    public static KcFtpClient initFtpClient(String hostname, int hostport, String username,
            String password, boolean isunix, int sysParmProt) {
        KcFtpClient ftp = null;
        // With any null credential nothing is built and null is returned.
        if (hostname != null && username != null && password != null) {

            int _hostport = hostport;
            // A negative port is replaced by the system parameter, which may itself be -1.
            if (_hostport < 0) {
                _hostport = getFileTransferPort();
            }

            // With UNKNOWN the clients are tried in order SFTP, FTP, LFTP, and the first
            // initialized one is returned. With an explicit protocol only that client is built.
            if ((sysParmProt == UNKNOWN_PROTOCOL) || (sysParmProt == SFTP_PROTOCOL)) {
                ftp = new SFTPClient(hostname, _hostport, username, password, isunix, sysParmProt);
                if (ftp != null) {
                    if (!ftp.isInitialized()) {
                        //Something when wrong with SFTP so log the error
                        Debug.FTP.println(ftp.getError());
                    }
                    else {
                        return ftp;
                    }
                }
            }

            // If the SFTP attempt failed, ftp is replaced here, so its error is only logged, not
            // kept.
            if ((sysParmProt == UNKNOWN_PROTOCOL) || (sysParmProt == FTP_PROTOCOL)) {
                ftp = new PlainFTPClient(hostname, _hostport, username, password, isunix, sysParmProt);
                if (!ftp.isInitialized()) {
                    //Something when wrong with FTP so log the error
                    Debug.FTP.println(ftp.getError());
                }
                else {
                    return ftp;
                }
            }

            // LocalFTPClient throws IllegalArgumentException for a null host name or an
            // unsupported protocol, but both were already excluded above.
            if ((sysParmProt == UNKNOWN_PROTOCOL) || (sysParmProt == LFTP_PROTOCOL)) {
                //Local FTP -- plain local file copy
                ftp = new LocalFTPClient(hostname, _hostport, username, password, isunix, sysParmProt);
                if (!ftp.isInitialized()) {
                    //Something when wrong with LFTP so log the error
                    Debug.FTP.println(ftp.getError());
                }
            }
        }

        // Returns the last client built even if it is not initialized, so callers must still check
        // isInitialized.
        return ftp;
    }

    public static KcFtpClient initFtpClient(String hostname, String username,
            String password, boolean isunix, int sysParmProt) {

        return initFtpClient(hostname, -1, username, password, isunix, sysParmProt);
    }

    /**
     * Only sets the flag, so a copy already running is not interrupted.
     */
    public void stopFTP(){
        Debug.QA.println("Receive Stop Request");
        stopFtp = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String getError() {
        if (error == null) {
            return "Could not find SFTP server or FTP server";
        }
        return error;
    }

    public String getReplyString() {
        return "";
    }

    public void connect(String server)  throws IOException,
            FtpFailureException {
        if (!initialized) {
            throw new FtpFailureException(getError());
        }
    }

    public void login(String user, String pass)
            throws IOException, FtpFailureException {
        if (!initialized) {
            throw new FtpFailureException(getError());
        }
    }

    public void setAutoReconnect(boolean reconnect) {
        autoReconnect = reconnect;
    }

    public void reestablishConnection() throws IOException,
            FtpFailureException {
        if (!initialized) {
            throw new FtpFailureException(getError());
        }
    }

    public String getSystemName() throws IOException {
        return sysName;
    }

    public boolean isUnix() throws IOException {
        return isUnix;
    }

    /**
     * In this base class getSystemName returns sysName, which starts as "", so this is false
     * unless a subclass fills the name in.
     */
    public boolean isSun() throws IOException {
        return( getSystemName().toLowerCase().indexOf("sun") >= 0 );
    }

    /**
     * Any name containing "win" counts, e.g. "Windows NT" gives true. With an empty name the
     * answer falls back to !isUnix.
     */
    public boolean isWinNT() throws IOException {
        if(getSystemName().length() > 0) {
            return( getSystemName().toLowerCase().indexOf("win") >= 0 );
        }
        else {
            return !isUnix;
        }
    }

    public void setDataTimeout(int timeout) {
        dataTimeOut = timeout;
    }

    public void disconnect()  {
    }

    public void quit() {
    }

    public void logout() throws IOException, FtpFailureException {
        if (!initialized) {
            throw new FtpFailureException(getError());
        }
    }

    public String pwd() throws IOException, FtpFailureException {
        if (!initialized) {
            throw new FtpFailureException(getError());
        }

        return("");
    }

    public void chdir(String path) throws IOException, FtpFailureException {
        if (!initialized) {
            throw new FtpFailureException(getError());
        }
    }

    public void chParentdir() throws IOException, FtpFailureException {
        if (!initialized) {
            throw new FtpFailureException(getError());
        }
    }

    /**
     * Retry follows autoReconnect, which starts as true.
     */
    public void putFile(String local, String remote)
            throws IOException, FtpFailureException {
        putFile(local, remote, autoReconnect);
    }

    public void putFile(String local, String remote,
            boolean retry) throws IOException, FtpFailureException {
        if (!initialized) {
            throw new FtpFailureException(getError());
        }
    }

    public void putFile(String local) throws IOException, FtpFailureException {
        String filename = local;
        if( local.lastIndexOf('/') != -1 ) {
            // The substring drops the directory part: "a/b/c.txt" gives "c.txt", a remote path
            // relative to the current directory. A name with no '/' is used as given.
            filename = local.substring( local.lastIndexOf('/') + 1 );
        }
        putFile(local,filename);
    }

    // fileType: 1 = directory, 0 = file
    public boolean exists(String path, int fileType)
            throws IOException, FtpFailureException {
        if (!initialized) {
            throw new FtpFailureException(getError());
        }

        if( path.equals("/") ) {
            return true;
        }
        String fName = path.substring( path.lastIndexOf('/')+1 );
        String parent = path.lastIndexOf('/')==-1? null : path.substring( 0,path.lastIndexOf('/') );

        FTPFileInfo []list = null;

        if(parent == null) {
            list = this.listFiles();

        }
        else {
            if( parent.length() == 0 ) {
                parent = "/";
            }
            list = this.listFiles(parent);
        }

        for( int i = 0; i < list.length; i++ ) {
            FTPFileInfo curr = list[i];
            if ((fileType == 1
                    && (curr.isDirectory() || curr.isSymLink()))
                    || (fileType == 0
                    && curr.isFile())) {
                // ignoreCase is switched on by LocalFTPClient.login when the JVM reports a Windows
                // OS.
                if(ignoreCase) {
                    if( curr.getName().equalsIgnoreCase(fName) ) {
                        return true;
                    }
                }
                else {
                    if( curr.getName().equals(fName) ) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean existsDir(String path)
            throws IOException, FtpFailureException {
        return( exists(path,1) );
    }

    public boolean existsFile(String path)
            throws IOException, FtpFailureException {
        return( exists(path,0) );
    }

    public void mkdir(String path) throws IOException,
            FtpFailureException {
        if (!initialized) {
            throw new FtpFailureException(getError());
        }
    }

    /**
     * Calls mkdir once per prefix, shortest first: "/a/b" gives mkdir("/a") then mkdir("/a/b"),
     * and "c:/x" skips "c:" and then makes "c:/x". StringTokenizer drops empty segments, so "a//b"
     * behaves like "a/b".
     */
    public void mkdirs(String path) throws IOException,
            FtpFailureException {
        boolean absPath = path.startsWith("/");
        StringTokenizer st = null;
        String pathCreated = absPath ? "/" : "";

        st = new StringTokenizer(path, "/");
        while (st.hasMoreElements()) {
            String dir = st.nextToken();
            String newDir;

            if (pathCreated.length() == 0) {
                newDir = dir;
            } else if (pathCreated.equals("/")) {
                newDir = "/" + dir;
            } else {
                newDir = pathCreated + "/" + dir;
            }

            //Existence is not checked here; drive specs ending in ':' are skipped
            if (!newDir.endsWith(":")){
                mkdir(newDir);
            }

            pathCreated = newDir;
        }
    }

    /**
     * stopFtp is checked once on entry, so a stop request takes effect at the next subdirectory
     * call; files in the listing already being walked are still sent. Without recursive,
     * subdirectories are skipped, and entries that are neither file nor directory are ignored.
     */
    public void putContentsOfDir(String local, String remote,
            boolean recursive) throws IOException,
            FtpFailureException {
        if(stopFtp){
            Debug.QA.println("putDir: Stop ftp by User Request");
            return;
        }

        File localDir = new File(local);
        if(!localDir.isDirectory()) {
            throw new FileNotFoundException("Specified path does not exist or is not a directory: " + local );
        }

        String[] fileList = localDir.list();

        Debug.FTP.println("# of files under = " + fileList.length);

        for(int i = 0; i < fileList.length; i++) {
            File file = new File( localDir, fileList[i] );
            if(file.isDirectory() && recursive) {
                // The remote directory is created before its contents are sent, so each putFile
                // has a parent to write into.
                mkdir( remote + "/" + fileList[i] );
                putContentsOfDir( local + "/" + fileList[i],

                        remote + "/" + fileList[i], true );
            }
            if(file.isFile()) {
                putFile(local + "/" + fileList[i], remote + "/" + fileList[i]);
            }
        }
    }

    public void deleteFile(String path) throws IOException,
            FtpFailureException {
        if (!initialized) {
            throw new FtpFailureException(getError());
        }
    }

    public void deleteDir(String path, boolean recursive)
            throws IOException, FtpFailureException {
        if (!initialized) {
            throw new FtpFailureException(getError());
        }
    }

    public void rename(String oldName, String newName) throws IOException,
            FtpFailureException {
        if (!initialized) {
            throw new FtpFailureException(getError());
        }
    }

    public void get(String remote, String local) throws IOException,
            FtpFailureException {
        if (!initialized) {
            throw new FtpFailureException(getError());
        }
    }

    /**
     * Uses the last path segment as the local name: "out/r.csv" gives "r.csv", and a name without
     * '/' is kept whole.
     */
    public void get(String remote) throws IOException, FtpFailureException {
        String local = remote.substring( remote.lastIndexOf('/') + 1 );
        get(remote,local);
    }

    /**
     * This base class only logs and returns an empty array, so exists finds nothing here.
     */
    public FTPFileInfo[] listFiles(String path)
            throws IOException, FtpFailureException {

        Debug.FTP.println("listing path: " + path);

        FTPFileInfo fileInfoArr[] =  new FTPFileInfo[0];
        return fileInfoArr;

    }

    public FTPFileInfo[] listFiles()
            throws IOException, FtpFailureException {

        FTPFileInfo fileInfoArr[] =  new FTPFileInfo[0];
        return fileInfoArr;
    }

    public void setFileType(int fType)
            throws java.io.IOException, FtpFailureException {
        if (!initialized) {
            throw new FtpFailureException(getError());
        }
    }

    /**
     * Only stores the values; nothing in this class reads them.
     */
    public void setAutoParams(
            int fType, String[] nonDefEntns) {
        defaultFileType = fType;
        nonDefaultExtentions = nonDefEntns;
    }

    /**
     * The base constructor sets fileProtocol to UNKNOWN_PROTOCOL.
     */
    public int getProtocol() {
        return fileProtocol;
    }

}
