package com.soltedex.connect.common.net.ftp;

import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.sys.InstallHome;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Vector;

/**
 * A file transfer client that works on the local file system: transfers are plain file copies
 * below the deployment folder of the install home.
 */

public class LocalFTPClient extends KcFtpClient
{

    private String notConnected = "Not connected to FTP server.";

    public LocalFTPClient(String hostname, int hostport, String username, String password,
                          boolean isunix, int protocol) {
        hostName = hostname ;
        if( hostName  != null ) {
            notConnected = "Not connected to FTP server on " + hostName;
        }
        hostPort = hostport;
        userName = username ;
        passWord = password ;
        isUnix   = isunix   ;
        initFtpClient(protocol);
    }

    private String combinePaths(String one, String two) {
        if (one == null) {
            return two;
        }
        else if (two == null) {
            return one;
        }
        // If both ends have a slash the result keeps both, e.g. "a/" + "/b" gives "a//b"; a null
        // part returns the other part unchanged.
        if ((one.endsWith("/")) || (two.startsWith("/"))) {
            //Just append
            return one + two;
        }
        return one +"/" + two;
    }

    private void initFtpClient(int protocol) {
        if (hostName == null) {
            throw new IllegalArgumentException(
                "No host name specified for LFTP client");
        }

        // Any protocol other than LFTP or UNKNOWN is refused with an exception, so this
        // constructor throws instead of returning an uninitialized client.
        if ((protocol != LFTP_PROTOCOL) && (protocol != UNKNOWN_PROTOCOL)) {
            throw new IllegalArgumentException("Unsupported protocol:" + protocol);
        }

        resetDeploymentFolder();

        initialized = true;
    }

    private void resetDeploymentFolder() {
        String connectFolder = null;
        connectFolder = InstallHome.getInstance().getString();
        connectFolder = combinePaths(connectFolder, "deploy");
        // The working directory is installHome/deploy/hostName; host names thereby become folders
        // on the local disk.
        currentDir = combinePaths(connectFolder, hostName);

    }

    public String getReplyString() {
        return("");
    }

    public void connect(String server)
        throws IOException, FtpFailureException {
        error = null;
        hostName = server;
        Debug.QA.println("Fake connected to " + server + ".");

    }
    public void login(String user, String pass)
            throws IOException, FtpFailureException {
        userName = user;
        passWord = pass;
        Debug.QA.println("Fake login check " + user);
        Debug.QA.println("Remote system is " + hostName);
        // Try to figure out if we need to be case-insensitive
        ignoreCase = System.getProperty("os.name").toLowerCase().startsWith("win");
        Debug.QA.println("return from fake ftp login");
    }
    public void reestablishConnection()
        throws IOException, FtpFailureException {
    }

    public String getSystemName() throws IOException {
        if( sysName == null ) {
            sysName = System.getProperty("os.name");
        }
        if( sysName == null ) {
            sysName = "";
        }
        return sysName;
    }

    public void setDataTimeout(int timeout) {
        dataTimeOut = timeout;
    }

    public void disconnect() {
        Debug.QA.println("Fake disconnect to: server finished");
    }

    public void quit() {
        Debug.QA.println("Fake quit to: server finished");
    }

    public void logout() throws IOException, FtpFailureException {
    }

    public String pwd() throws IOException {
        return( currentDir );
    }

    public void chdir(String path) throws IOException, FtpFailureException {
        // A leading slash means the deployment folder is the root: "/out" becomes
        // installHome/deploy/host/out, not /out on the local disk.
        if (currentDir == null || path.startsWith("/")) {
            // absolute paths are taken relative to the deployment folder
            resetDeploymentFolder();
            currentDir = combinePaths(currentDir, path);
        }
        else {
            currentDir = combinePaths(currentDir, path);
        }
    }

    public void chParentdir() throws IOException, FtpFailureException {
        throw new UnsupportedOperationException("Not implemented");
    }

    public void putFile(String local, String remote)
        throws IOException, FtpFailureException {
        putFile(local,remote,autoReconnect);
    }

    public void putFile(String local, String remote,
        boolean retry) throws IOException, FtpFailureException {

        if(stopFtp){
            Debug.QA.println("Stop lftp by User Request");
            return;
        }
        String toPath;
        boolean retVal = false;

        Debug.FTP.println( "copying " + local + " to " + hostName + ":" + remote);

        // As in chdir, an absolute remote path is taken relative to the deployment folder.
        toPath = remote.startsWith("/")
            ? combinePaths(combinePaths(combinePaths(InstallHome.getInstance().getString(), "deploy"), hostName), remote)
            : combinePaths(currentDir, remote);

        // The stream is only opened so that a missing source file fails here with
        // FileNotFoundException; the copy reads the file again on its own.
        InputStream input = new FileInputStream(local);
        retVal = false;
        try {
            try {
                File from = new File(local);
                File to = new File(toPath);

                if (!to.exists()) {
                    if (to.getParent() != null) {
                        File folder = new File(to.getParent());
                        if (!folder.exists() && !folder.mkdirs()){
                            throw new IOException("Can't create file: " + toPath);
                        }
                    }
                    to.createNewFile();
                }

                Util.copyFileFromTo(from, to);
                retVal = true;

            } catch (IOException e) {
                // The retry runs once: the nested call passes retry=false, so a second failure is
                // thrown. A thread-interruption error is never retried.
                if( !retry || (e.getMessage().indexOf( "Fatal thread interruption" ) != -1) ) {
                    throw e;
                }

                Errors.println( hostName + ": Got exception " + e + ". RETRYING.." );
                this.reestablishConnection();
                this.putFile(local, remote, false);
                retVal = true;
            }
        }
        finally {
            input.close();
        }
        // retVal is always true by this point, since every failure above either throws or has set
        // it; this block is reached only if that changes.
        if(!retVal) {
            if(!retry) {
                throw new FtpFailureException( "Unable to copy file " + local );
            }
            Errors.println(hostName + ": Unable to copy file " + local + ". RETRYING...");
            reestablishConnection();
            this.putFile(local, remote, false);
            retVal = true;
        }

        Debug.FTP.println( "copied " + local + " to " + toPath );
    }

    public void mkdir(String path) throws IOException, FtpFailureException {
        String combinedPath = combinePaths(currentDir, path);
        File file = new File(combinedPath);
        if (!file.exists() && !file.mkdirs()) {
            throw new FtpFailureException("Can't create directory: " + combinedPath);
        }
    }

    public void deleteFile(String path) throws IOException, FtpFailureException {
        String combinedPath = combinePaths(currentDir, path);
        File file = new File(combinedPath);
        if (!file.delete()) {
            throw new FtpFailureException("Unable to delete file " + combinedPath);
        }
    }

    public void deleteDir(String path, boolean recursive)
        throws IOException, FtpFailureException {
        String combinedPath = combinePaths(currentDir, path);
        File file = new File(combinedPath);
        // Without recursive nothing is deleted and no error is raised.
        if (recursive) {
            if (file.exists()) {
                File[] files = file.listFiles();
                for (File file1 : files) {
                    if (file1.isDirectory()) {
                        // The relative path is passed on, because the recursive call combines it
                        // with currentDir again.
                        deleteDir(combinePaths(path, file1.getName()), true);
                    } else if (!file1.delete()) {
                        // A directory that cannot be listed gives a null array here and throws
                        // NullPointerException.
                        throw new FtpFailureException("Can't delete file: " + file1.getName());
                    }
                }
            }
            if (!file.delete()) {
                throw new FtpFailureException("Unable to delete directory " + combinedPath);
            }
        }
    }

    public void rename(String oldName, String newName) throws IOException,
        FtpFailureException {
        throw new UnsupportedOperationException("Not implemented");
    }

    public void get(String remote, String local) throws IOException,
        FtpFailureException {
        throw new UnsupportedOperationException("Not implemented");
    }

    private FTPFileInfo[] translateToFileInfo(File[] list) {
        FTPFileInfo[] retList;
        VArray tmp = new VArray(list.length);
        for (File aList : list) {
            if (aList != null) {
                tmp.addElement(new FTPFileInfo(aList.getName(), aList.isDirectory() ? 1 : 0));
            }
        }
        retList = new FTPFileInfo[tmp.size()];
        tmp.copyInto(retList);

        return retList;
    }

    public FTPFileInfo[] listFiles(String path)
        throws IOException, FtpFailureException {

        File[] files;
        String combinedPath = path;

        // Absolute paths are listed as they are; relative ones are resolved against currentDir.
        if (!isAbsolutePath(path)) {
            combinedPath = combinePaths(currentDir, path);
        }

        Debug.FTP.println("listing path: " + combinedPath);

        File file = new File(combinedPath);
        // The listing is not recursive, so only entries directly in the folder are returned.
        files = listFilesAsArray(file, null, false);
        return translateToFileInfo(files);
    }

    /**
     * We cannot determine absolute path just by looking at first char, we have to
     * instantiate a file and let the file class determine the absolute path.
     */
    private boolean isAbsolutePath(String path) {
        File f = new File(path);
        return f.isAbsolute();
    }

    public FTPFileInfo[] listFiles()
        throws IOException, FtpFailureException {
        File[] files;
        files = listFilesAsArray(new File(currentDir), null, false);
        FTPFileInfo[] fileInfoArr = new FTPFileInfo[files.length];
        return translateToFileInfo(files);
    }

    public void setFileType(int fType)
        throws java.io.IOException, FtpFailureException {

        switch (fType) {
            case ASCII:
            case BINARY:
                //Do nothing
                break;

            case AUTO:
                isAuto = true;
                break;

            default:
                throw new FtpFailureException (
                    "Unknown file type specified: " + fType);
        }

        // AUTO sets isAuto and never clears it, even when the type is later set back to ASCII or
        // BINARY.
        currentFileType = fType;
    }

    /**
     * List all files underneath a given path, and return as a File array.
     *
     * @param directory path of directory to recursively list
     * @param filter FilenameFilter to use to filter files
     * @param recurse if true, subfolders will be recursed; if false, no files
     *                under subfolders will be returned
     * @return File[] of all files matching given filter, under given directory
     */
    public static File[] listFilesAsArray(
        File directory,
        FilenameFilter filter,
        boolean recurse) {
        Collection<File> files = listFiles(directory, filter, recurse);

        File[] arr = new File[files.size()];
        return files.toArray(arr);
    }

    /**
     * List all files underneath a given path, and return as a Collection.
     *
     * @param directory path of directory to recursively list
     * @param filter FilenameFilter to use to filter files
     * @param recurse if true, subfolders will be recursed; if false, no files
     *                under subfolders will be returned
     * @return Collection of all files matching given filter, under given directory
     */
    public static Collection<File> listFiles(
        File directory,
        FilenameFilter filter,
        boolean recurse) {

        // List of files / directories
        Vector<File> files = new Vector<File>();

        // Get files / directories in the directory
        File[] entries = directory.listFiles();

        // Go over entries
        if (entries != null) {
            for (File entry : entries) {
                // If there is no filter or the filter accepts the
                // file / directory, add it to the list
                if (filter == null || filter.accept(directory, entry.getName())) {
                    files.add(entry);
                }

                // If the file is a directory and the recurse flag
                // is set, recurse into the directory
                if (recurse && entry.isDirectory()) {
                    files.addAll(listFiles(entry, filter, recurse));
                }
            }
        }

        // Return collection of files
        return files;
    }

    public boolean exists(String path, int fileType) throws IOException, FtpFailureException {
        // The check uses the path-list separator (':' or ';'), not the name separator.
        if (path.endsWith(String.valueOf(File.pathSeparatorChar))) {
            return super.exists(path, fileType);
        }
        return super.exists(combinePaths(currentDir, path), fileType);
    }

}
