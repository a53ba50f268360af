/*
 * Describes one log file found on a machine's FTP site and acts on it. The constructor captures
 * the machine's host, FTP login, home directory and OS type. The name and date getters parse the
 * remote file name. The three FTP methods each open a fresh client, resolve the home directory,
 * check that the server's OS type matches, work in home/connectdir/logs and quit the client in a
 * finally block. getMachineLogFileName and deleteLogFileList use the currLogName field, which only
 * the two parsing getters set.
 */
package com.soltedex.connect.common.bl.deploy;

import com.soltedex.connect.common.bl.BaseBusinessObject;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.common.net.ftp.FTPFileInfo;
import com.soltedex.connect.common.net.ftp.FtpFailureException;
import com.soltedex.connect.common.net.ftp.KcFtpClient;
import com.soltedex.connect.common.sysparam.sys.InstallHome;
import com.soltedex.connect.gui.lib.Localizer;

import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MachineLog extends BaseBusinessObject {
    private String hostName;
    private String connectdir;
    private String ftpUser;
    private String ftpPass;
    private String kcHome;
    private String kcHomePath;
    private boolean isUnix;
    /**
     * Set by getLogFileName and getLogFileDate; it is null until one of them runs.
     */
    String currLogName;
    FTPFileInfo    ftpFileInfo;

    public MachineLog(Machine machine, FTPFileInfo fileInfo) {
        Debug.kcassert(machine != null);
        connectdir = InstallEnv.getInstance().connectDir();
        hostName   = machine.getName();
        ftpUser    = machine.getFTPUser();
        ftpPass    = machine.getFTPPass();
        ftpFileInfo = fileInfo;
        kcHomePath = machine.getHomeDir();
	    // OS type 1 is treated as non-Unix and must report as Windows NT over FTP; every other
	    // value is treated as Unix.
	    isUnix = machine.getOSType() != 1;
    }

    public String getMachineName() {
        return hostName;
    }

    // get log file name like 'SMTP Sender_112502.txt' --> 'SMTP Sender Log'
    public String getLogFileName() {
        currLogName = ftpFileInfo.getName();
        String name = "";
        // Only the part before the first underscore is kept; a name without an underscore yields
        // plain 'Log'.
        int index = currLogName.indexOf("_");
        if(index!=-1) {
            name = currLogName.substring(0,index);
            name +=" ";
        }
        //eg output 'SMTP Sender ' + 'Log'
        return name + "Log";
    }

    public Date getLogFileDate() {
        currLogName = ftpFileInfo.getName();
        int posLeft = currLogName.indexOf("_");
        int posRight = currLogName.indexOf(".");
        String date = null;
        Date d = null;
        // The date is the text between the first underscore and the first dot, so
        // 'Mail_112502.txt' gives '112502'. A missing mark, or a dot before the underscore,
        // returns null.
        if (posLeft != -1 && posRight != -1 && posLeft < posRight) {
            date = currLogName.substring(posLeft + 1, posRight);
            SimpleDateFormat sdFormat = new SimpleDateFormat("MMddyy");
	    //eg: output 'Mon Nov 25 00:00:00 GMT-08:00 2002'
            d = sdFormat.parse(date, new ParsePosition(0));
            return d;
        }
        return null;
    }
    public String getMachineLogFileName() {
        // Matches the local copy name written by getLogFileItself, but only after one of the
        // parsing getters has set currLogName.
        return hostName + "." + currLogName;
    }
    //get a certain log file from ftp site
    public void getLogFileItself() throws BusinessObjectException {
        String installPath = InstallHome.getInstance().getString();
        Debug.kcassert(installPath!=null);

        KcFtpClient ftp = null;
        try {
            ftp = KcFtpClient.getNewClient(hostName, ftpUser, ftpPass, isUnix);
            kcHome    = Installer.adjustKcHome(kcHomePath, ftp);
            // Reads as (isUnix and the server is not Unix) or (not isUnix and the server is not
            // Windows NT); a mismatch stops before any file is touched.
            if (isUnix && !ftp.isUnix() || !isUnix && !ftp.isWinNT()) {
                throw new BusinessObjectException(I18n.get("business.object.exception.userTypeMismatch", Localizer.getBrowserLocale(), new Object[0]));
            }
            // connect_dir/logs
            if (!ftp.existsDir(kcHome + "/" + connectdir + "/" + "logs")) {
                throw new BusinessObjectException(I18n.get("business.object.exception.logDirectory", Localizer.getBrowserLocale(), new Object[0]));
            }

            ftp.chdir(kcHome + "/" + connectdir + "/" + "logs");

            FTPFileInfo currLog = ftpFileInfo;
            String currLogName = currLog.getName();
            // The download goes into the local install's all_logs directory, with the host name as
            // a prefix so that logs with the same name from different machines do not collide.
            ftp.get(currLogName, installPath + "/all_logs/" + hostName + "." + currLogName);
        }
        catch (IOException ioe) {
            // The local name is out of scope inside the catch, so the message uses the currLogName
            // field, which may still be null.
            throw new BusinessObjectException(I18n.get("business.object.exception.ioExceptionForGeneric", Localizer.getBrowserLocale(), new Object[] {"getLogFileItself()", hostName + "." + currLogName, ioe.getLocalizedMessage()}));
        } catch (FtpFailureException ffe) {
            throw new BusinessObjectException(I18n.get("business.object.exception.ftpFailureForGeneric", Localizer.getBrowserLocale(), new Object[] {"getLogFileItself()", hostName + "." + currLogName, ffe.getLocalizedMessage()}));
        } finally {
            if (ftp != null) {
                ftp.quit();
            }
        }
    }

    //delete a certain log file from ftp site
    public void deleteLogFile() throws BusinessObjectException {
        FTPFileInfo currLog = ftpFileInfo;
        // Reads the name straight from ftpFileInfo, so this method does not depend on the
        // currLogName field being set.
        String currLogName = currLog.getName();

        KcFtpClient ftp = null;
        try {
            ftp = KcFtpClient.getNewClient(hostName, ftpUser, ftpPass, isUnix);
            kcHome    = Installer.adjustKcHome(kcHomePath, ftp);
            if (isUnix && !ftp.isUnix() || !isUnix && !ftp.isWinNT()) {
                throw new BusinessObjectException(I18n.get("business.object.exception.userTypeMismatch", Localizer.getBrowserLocale(), new Object[0]));
            }
            // connect_dir/logs
            ftp.chdir(kcHome + "/" + connectdir + "/" + "logs");
            //delete this file
            if (ftp.existsFile(currLogName))
                ftp.deleteFile(currLogName);
        }
        catch (IOException ioe) {
            throw new BusinessObjectException(I18n.get("business.object.exception.ioExceptionForGeneric", Localizer.getBrowserLocale(), new Object[] {"deleteLogFile()", currLogName, ioe.getLocalizedMessage()}));
        } catch (FtpFailureException ffe) {
            throw new BusinessObjectException(I18n.get("business.object.exception.ftpFailureForGeneric", Localizer.getBrowserLocale(), new Object[] {"deleteLogFile()", currLogName, ffe.getLocalizedMessage()}));
        } finally {
            if (ftp != null) {
                ftp.quit();
            }
        }
    }

   public void deleteLogFileList(Calendar fromDate, Calendar toDate) throws BusinessObjectException {
        KcFtpClient ftp = null;
        try {
            ftp = KcFtpClient.getNewClient(hostName, ftpUser, ftpPass, isUnix);
            kcHome    = Installer.adjustKcHome(kcHomePath, ftp);
            if (isUnix && !ftp.isUnix() || !isUnix && !ftp.isWinNT()) {
                throw new BusinessObjectException(I18n.get("business.object.exception.userTypeMismatch", Localizer.getBrowserLocale(), new Object[0]));
            }
            // connect_dir/logs
            if (!ftp.existsDir(kcHome + "/" + connectdir + "/" + "logs")) {
                throw new BusinessObjectException(I18n.get("business.object.exception.logDirectory", Localizer.getBrowserLocale(), new Object[0]));
            }
            ftp.chdir(kcHome + "/" + connectdir + "/" + "logs");
            //delete this file
            Date objectDate = getLogFileDate(); //test the log date of current object
            // getLogFileDate also sets the currLogName field that the deletes below use; a name
            // with no parseable date ends the method with an exception.
            if(objectDate==null) {
                throw new BusinessObjectException(I18n.get("business.object.exception.logFileInvalidDate", Localizer.getBrowserLocale(), new Object[0]));
            }
            // The range is inclusive: a log dated exactly at either bound is deleted here, and one
            // strictly between the bounds is deleted below. Equality compares milliseconds, so a
            // bound only matches if it is at midnight, like the parsed date. Example: with from
            // Nov 20 and to Nov 30, a log dated Nov 25 is deleted by the second test.
            if( (fromDate.getTime().getTime()==objectDate.getTime()) || (toDate.getTime().getTime()==objectDate.getTime()) ) {
                if (ftp.existsFile(currLogName))
                  ftp.deleteFile(currLogName);
            }
            if( objectDate.after(fromDate.getTime()) && objectDate.before(toDate.getTime()) ) {
                if (ftp.existsFile(currLogName))
                  ftp.deleteFile(currLogName);
            }
        }
        catch (IOException ioe) {
            throw new BusinessObjectException(I18n.get("business.object.exception.ioExceptionForGeneric", Localizer.getBrowserLocale(), new Object[] {"deleteLogFileList()", currLogName, ioe.getLocalizedMessage()}));
        } catch (FtpFailureException ffe) {
            throw new BusinessObjectException(I18n.get("business.object.exception.ftpFailureForGeneric", Localizer.getBrowserLocale(), new Object[] {"deleteLogFileList()", currLogName, ffe.getLocalizedMessage()}));
        } finally {
            if (ftp != null) {
                ftp.quit();
            }
        }
    }
}
