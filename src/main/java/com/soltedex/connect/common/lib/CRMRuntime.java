package com.soltedex.connect.common.lib;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.messageengine.CRMUtils;

import java.util.Date;
import java.util.Locale;

/**
 * Container for data that unique for each running instance of Kana
 * Content Services.
 */
public class CRMRuntime extends CRMObject {
  
  /**
   * Lazily created by getInstance unless setInstance installs a server-specific runtime first.
   */
  private static CRMRuntime runtime = null;

  /**
   * Set the current CRM server instance of the running runtime.
   * @param runtime instance of the runtime to become the default instance
   */
  public static synchronized void setInstance(CRMRuntime runtime)  {
    CRMRuntime.runtime = runtime; 
  }
  
  /**
   * Get the current CRM server instance of the running runtime.
   * @return CRMRuntime instance representing the current running runtime.
   */
  public static CRMRuntime getInstance() {
    // Unsynchronized first check; createDefaultInstance checks again under the lock so two racing
    // threads still build only one default.
    if(runtime==null) {
      createDefaultInstance();
    }

    return runtime;
  }

  private static synchronized void createDefaultInstance() {
    if (runtime == null) {
      runtime = new CRMRuntime();
    }
  }
  
  /**
   * Append an error to the log
   * @param text the text to append
   */
  public void appendLog(String text) {
  }

  /**
   * Throw the error as a RuntimeException if it should be notified
   * @param error the error to escalate
   */
  public void escalateError(CRMError error) {
    // Only errors that CRMUtils.shouldNotify accepts are escalated; others return quietly.
    if (CRMUtils.shouldNotify(error)) {
      throw new RuntimeException(error.toString());
    }
  }

  /**
   * Add context information to the CRMError object
   * @param error the error to add context to
   */
  public void addContext(CRMError error) {
  }
  
  /**
   * Update the nameValue table with debugging information
   * @param name the name of the debugging entry
   * @param value the value of the debugging entry
   * @param debug the Debug object trying to update
   */
  public void updateNameValue(String name, String value, Debug debug) {
  }
  
  /**
   * Remove the nameValue table clears entries specific to a Debug object 
   * @param debug the Debug object trying to clear
   */
  public synchronized void clearNameValues(Debug debug) {
  }
  
  /**
   * Exit the current running CRMRuntime with a default message
   **/
  public void exit() {
      this.exit("no message");
  }

  /**
   * Exit the current running CRMRuntime.
   * @param message String describing the cause of the exit.
   */
   public void exit(String message) {
     // Turn off tracing
     Log.enableTraceOutput(false);

     // An empty message drops the separator; a null message throws before the VM exits.
     if(message.length()==0) {
       Log.println("Exit VM: " + new Date());
     } else {
       Log.println("Exit VM: " + message + "\t" + new Date());
     }
     // Then exit
     System.exit(0);

     // Just in case
     Log.println("VM should have exited!");
   }
  
   /**
  * Boolean indicating we are running on the server or CKL or KCSP servlet.
  * @return boolean flag set to true if running on server
  */
  public boolean isServer() {
    // Base runtime reports non-server; a server runtime installed through setInstance can answer
    // otherwise.
    return false;
  }

  // Per user/company data structures
  private static final ThreadLocal<UserRow> userThreadLocal = new ThreadLocal<UserRow>();
  /**
   * User, company and locale are held per thread, so each request thread sees only what it set
   * itself.
   */
  private static final ThreadLocal<CompanyRow> companyThreadLocal = new ThreadLocal<CompanyRow>();
  private static final ThreadLocal<Locale> localeThreadLocal = new ThreadLocal<Locale>();

  public UserRow getUser() {
    return userThreadLocal.get();
  }

  /**
   * Also replaces the thread's company with the user's company; a null user throws after the user
   * slot has already been set.
   */
  public void setUser(UserRow user) {
    userThreadLocal.set(user);
    // Set the company accordingly
    CompanyRow company = user.getCompany();
    companyThreadLocal.set(company);
  }

  /**
   * Clears both slots so a pooled thread does not carry the previous user or company into its next
   * task.
   */
  public void unsetUser() {
    userThreadLocal.remove();
    companyThreadLocal.remove();
  }

  public CompanyRow getCompany() {
    return companyThreadLocal.get();
  }

  /**
   * Sets only the company; the user slot is left as it was.
   */
  public void setCompany(CompanyRow company) {
    companyThreadLocal.set(company);
  }

  public Locale getLocale() {
    return localeThreadLocal.get();
  }

  public void setLocale(Locale loc) {
    localeThreadLocal.set(loc);
  }

  /**
   * Locale is cleared separately from the user; callers must call both unset methods to fully
   * reset a thread.
   */
  public void unsetLocale() {
    localeThreadLocal.remove();
  }

}
