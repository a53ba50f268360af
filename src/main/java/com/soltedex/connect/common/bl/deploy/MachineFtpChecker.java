/*
 * Verifies that a machine can be reached through its configured FTP account and that the server
 * matches the machine's declared OS type. check opens a client, rejects a Unix/Windows mismatch
 * and an uninitialized client, and on SFTP also looks for Windows traces on hosts declared Unix.
 * Every failure surfaces as a BusinessObjectException with a localized message, and the client is
 * always quit. getRealOSType runs a local ssh session through cmd.exe, answers its prompts and
 * maps the remote uname output to an OS type number.
 */
package com.soltedex.connect.common.bl.deploy;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.common.net.ftp.FtpFailureException;
import com.soltedex.connect.common.net.ftp.KcFtpClient;
import com.soltedex.connect.gui.lib.Localizer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

public class MachineFtpChecker extends CRMObject
{
  private Machine machin;
  
  public MachineFtpChecker(Machine machine)
  {
    Debug.kcassert(machine != null);
    this.machin = machine;
  }
  
  public void check() throws BusinessObjectException
  {
    KcFtpClient ftp = null;
    String message = "";
    String hostName = machin.getName();
    String ftpUser = machin.getFTPUser();
    String ftpPass = machin.getFTPPass();
    // Any OS type other than 1 counts as Unix, matching the rule MachineControler uses.
    boolean isUnix = (machin.getOSType() != 1);


    try
    {
      Debug.CE.println("MachineFtpCheck: Start of check");
       ftp = KcFtpClient.getNewClient(hostName, ftpUser, ftpPass, isUnix);
      
      Debug.CE.println("Check OS");
      
      // The message variant follows what the server reports: the Windows text when it reports
      // WinNT, otherwise the not-Windows text.
      if (isUnix && !ftp.isUnix() || !isUnix && !ftp.isWinNT())
      {
        // Machine type mismatch
        if (ftp.isWinNT())
        {
          // host runs Windows
          message = I18n.get("business.object.exception.userTypeMismatch.windows", Localizer
              .getBrowserLocale(), new Object[] {
            hostName
          });
        }
        else
        {
          // host does not run Windows
          message = I18n.get("business.object.exception.userTypeMismatch.notWindows", Localizer
              .getBrowserLocale(), new Object[] {
            hostName
          });
        }

        throw new BusinessObjectException(message);
      }
      
      // This runs after the OS check, so an uninitialized client is reported with the server's
      // error text only when the type test passed.
      if (ftp.isInitialized() == false)
      {
        message = I18n.get("business.object.exception.couldNotAccessFtpServer", Localizer
            .getBrowserLocale(), new Object[] {
              hostName, ftp.getError()
        });
        throw new BusinessObjectException(message);   
      }
      
      // Only SFTP servers are probed further; other protocols pass once the OS and initialization
      // tests succeed.
      if (ftp.getProtocol() == KcFtpClient.SFTP_PROTOCOL)
      {
        // A machine declared as Unix must not show signs of Windows
        // (a cygwin drive or "Windows" in the version output).
        boolean cygdriveFound = ftp.existsDir("/cygdrive/c");
        String versionInfo = ftp.runVersionCommand();
        boolean versionContainsWindows = versionInfo.contains("Windows");
        
        // The probe rejects only machines declared Unix; either a /cygdrive/c directory or
        // "Windows" in the version output is enough.
        if (isUnix && (cygdriveFound || versionContainsWindows))
        {
          if (!cygdriveFound && !versionContainsWindows)
          {
            // show message expected valid for native non-windows platform.
            message = I18n.get("business.object.exception.userTypeMismatch.notWindows", Localizer
                .getBrowserLocale(), new Object[] {
              hostName
            });
          }
          else
          {
            // show the Windows variant.
            message = I18n.get("business.object.exception.userTypeMismatch.windows", Localizer
                .getBrowserLocale(), new Object[] {
              hostName
            });
          }
          throw new BusinessObjectException(message);
        }
      }
    }
    catch (IOException ioe)
    {
      throw new BusinessObjectException(I18n.get(
          "business.object.exception.ioExceptionGeneric", Localizer.getBrowserLocale(),
          new Object[] {
            "check()", ioe.getLocalizedMessage() }));
    }
    catch (FtpFailureException ffe)
    {
      throw new BusinessObjectException(I18n.get(
          "business.object.exception.ftpFailureGeneric", Localizer.getBrowserLocale(),
          new Object[] {
            "check()", ffe.getLocalizedMessage() }));
    }
    finally
    {
      // The client is quit on every path, including the exceptions thrown above.
      Debug.CE.println("Check Quit");
      if (ftp != null)
      {
        ftp.quit();
      }
    }
    Debug.CE.println("MachineFtpCheck: Finished");
  }
  
  private int getRealOSType()
  {
    /*
     * inner class to get rid of subprocess stdout and stderr blocking
     * while waiting for piping in data.
     */
    class StreamGobbler extends Thread
    {
      /**
       * The stream is read line by line until it ends, and each line is printed to standard output
       * with the type label as its prefix.
       */
      InputStream is;
      String type;
      
      StreamGobbler(InputStream is, String type)
      {
        this.is = is;
        this.type = type;
      }
      
      public void run()
      {
        try
        {
          InputStreamReader isr = new InputStreamReader(is);
          BufferedReader br = new BufferedReader(isr);
          String line = null;
          while ( (line = br.readLine()) != null)
          {
            System.out.println(type + ">" + line);
          }
        }
        catch (IOException ioe)
        {
          ioe.printStackTrace();
        }
      }
    }


    // Stays 1 unless a uname line is recognized, and it is also the value returned after a failed
    // run.
    int result = 1;

    // call 'ssh -t user@host uname'
    String hostName = machin.getName();
    String ftpUser = machin.getFTPUser();
    String ftpPass = machin.getFTPPass();

    String clump = ftpUser + "@" + hostName;

    // Starts the ssh client through cmd.exe with a forced terminal (-t), so that its prompts
    // appear on the process output read below.
    String[] command =
    {
        "\\windows\\system32\\cmd.exe",
        "/C",
        "\\cygwin\\bin\\ssh",
        "-t",
        clump,
        "uname"
    };

    String line = "";

    try
    {
      Process proc = Runtime.getRuntime().exec(command);
      int c = 0;
      BufferedInputStream bis = new BufferedInputStream(proc.getInputStream());
      BufferedOutputStream bos = new
          BufferedOutputStream(proc.getOutputStream());
      StringWriter sw = new StringWriter();
      // The output is read one byte at a time and buffered in sw, so line always holds the text
      // since the last newline and the prompts can be answered before their line ends.
      while ( (c = bis.read()) != -1)
      {
        sw.write(c);

        line = sw.toString();

        // Answers "no" to the host-key confirmation prompt, so no connection is made to a host
        // that is not yet known.
        if (line.indexOf("continue connecting") > -1)
        {
          // host key is not in known_hosts; decline so the ssh client
          // does not connect to an unverified host.
          bos.write("no\n".getBytes());
          bos.flush();
        }
        else
        if (line.indexOf("password:") > -1)
        {
          // Sends the account password, followed by a newline, as the reply to the password
          // prompt.
          bos.write(ftpPass.getBytes());
          bos.write("\n".getBytes());
          bos.flush();
        }

        // A complete line is logged without its newline, then lowercased and matched by prefix;
        // for example, "Linux\n" gives 4, and a later matching line overrides an earlier one.
        if (line.endsWith("\n"))
        {
          // log the line without its trailing newline.
          Debug.FTPVV.println(line.substring(0, line.length() - 1));
          line = line.toLowerCase();
          if (line.startsWith("aix"))
          {
            result = 3;
          }
          else
          if (line.startsWith("sunos"))
          {
            result = 2;
          }
          else
          if (line.startsWith("linux"))
          {
            result = 4;
          }
          else
          if (line.startsWith("cygwin"))
          {
            result = 1;
          }

          // Starting a new buffer keeps the prompt checks and the prefix match limited to the
          // current line.
          sw = new StringWriter();
        }
      } // end while
      // Waits for ssh to exit only after its output has ended, then closes both streams.
      proc.waitFor();
      bis.close();
      bos.close();
      sw.close();
    }
    catch (IOException ioe)
    {
      // A failure is only logged, and the method still returns the result reached so far.
      line = ioe.getLocalizedMessage();
      Debug.FTP.println("Checking failed for " + hostName + ": " + line);
    }
    catch (InterruptedException ie)
    {
      line = ie.getLocalizedMessage();
      Debug.FTP.println("Checking failed for " + hostName + ": " + line);
    }

    return result;
  }
}
