package com.soltedex.connect.common.lib;

import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Assertions;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ComponentLogger;
import com.solritra.common.logging.ComponentLoggerRegistry;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.sysparam.SysParam;
import com.soltedex.connect.common.sysparam.SysParamCachable;
import com.soltedex.connect.common.sysparam.sys.EnableDebugAssertion;

import java.text.MessageFormat;

/**
 * Class to maintain Debugging and Test information.
 * Add entries to the static listing of component loggers.
 * Use <PRE> Debug.COMPONENT.println("some message") </PRE> 
 * to print a message.
 */
public final class Debug implements ComponentLogger, SysParamCachable {

  /**
   * Level constants; logging itself only checks the boolean verbose flag.
   */
  public static final int DEBUG_OFF = 0;
  public static final int DEBUG_NORMAL = 1;
  public static final int DEBUG_VERBOSE = 2;
  public static final int DEBUG_VERY_VERBOSE = 3;

  public static final boolean fDebug = true;
  /**
   * Not final: setAssertActiveFlag rewrites it from the EnableDebugAssertion sys param.
   */
  public static boolean fAssert = true;
  public static final boolean fAssertValid = false;

  public static final boolean fMemory = true;
  public static final String stackTrace = "StackTrace";

  public static boolean fPrintStackTrace = true;

  private String component = null;
  private String prettyName = null;
  public boolean verbose = false;

  /**
   * Loggers constructed with display true, in field declaration order, for listing in a class
   * view.
   */
  private static VArray vDisplay = new VArray();

  /**
   * Every logger registers itself by component name, so each component string must be unique or a
   * later one may replace an earlier one.
   */
  private Debug(String component, String prettyName, boolean display)
  {
    this.component = component;
    this.prettyName = prettyName;
    verbose = false;
    if (display) {
      vDisplay.addElement(this);
    }

    ComponentLoggerRegistry.addComponentLogger(this);
  }

  /**
   * Used only as a sys param callback object; it is neither registered nor displayed.
   */
  private Debug()
  {
  }

  public static String[] getComponentNames() {
    return ComponentLoggerRegistry.getInstance().getLoggerNames();
  }

  /**
   * "StackTrace" in any case is a pseudo-module that toggles stack traces globally rather than
   * naming a logger.
   */
  public static boolean setEnabled(String module, boolean enable) {
    if (module.equalsIgnoreCase(stackTrace)) {
      Debug.fPrintStackTrace = enable;
      CRMError.setAddStackTraceToError(enable);
      return true;
    }
    ComponentLogger logger = ComponentLoggerRegistry.getInstance().getLogger(module);
    if (logger != null) {
      logger.setEnabled(enable);
      // Assumes every registered logger is a Debug; another ComponentLogger type would fail this
      // cast.
      CRMRuntime.getInstance().clearNameValues((Debug)logger);
      return true;
    } else {
      return false;
    }
  }

  public static String getPrettyName(String module) {
    // An unknown module name throws a NullPointerException here, unlike setEnabled which returns
    // false.
    return ComponentLoggerRegistry.getInstance().getLogger(module).getPrettyName();
  }

  /**
   * Add new component logging facilities to the list of debugs
   * New additions can choose to display on a class view by
   * setting "display" to true 
   */
  public static Debug CB = new Debug("CB", "Customer browser", true);
  /**
   * Verbose variants default to display false, so they do not appear in the display list.
   */
  public static Debug CM = new Debug("CM", "Conversation Manager", true);
  public static Debug CMD = new Debug("CMD", "Conversation Manager D", false);
  public static Debug CMV = new Debug("CMV", "Conversation Manager Verbose", false);
  public static Debug DBM = new Debug("DBM", "DB Manager", true);
  public static Debug DBMV = new Debug("DBMV", "DB Manager Verbose", false);
  public static Debug DBMVV = new Debug("DBMVV", "DB Manager More Verbose", false);
  public static Debug DMP = new Debug("DMP", "Dump client/server", true);
  public static Debug LG = new Debug("LG", "Logger", true);
  public static Debug MR = new Debug("MR", "Mail Receiver", true);
  public static Debug MRV = new Debug("MRV", "Mail Receiver Verbose", false);
  public static Debug MRVV = new Debug("MRVV", "Mail Receiver More Verbose", false);
  public static Debug MO = new Debug("MO", "Monitor", true);
  public static Debug MOV = new Debug("MOV", "Monitor Verbose", false);
  public static Debug MOD = new Debug("MOD", "Monitor D", false);
  public static Debug CN = new Debug("CN", "Connections", true);
  public static Debug CNV = new Debug("CNV", "Connections Verbose", false);
  public static Debug CT = new Debug("CT", "Content conversions", true);
  public static Debug CTV = new Debug("CTV", "Content conversions Verbose", false);
  public static Debug CTVV = new Debug("CTVV", "Content conversions More Verbose", false);
  public static Debug PR = new Debug("PR", "Profiler", true);
  public static Debug PRV = new Debug("PRV", "Profiler Verbose", false);
  public static Debug TQ = new Debug("TQ", "Targeting Query", true);
  public static Debug TQV = new Debug("TQV", "Targeting Query Verbose", false);
  public static Debug TQVV = new Debug("TQVV", "Targeting Query More Verbose", false);
  public static Debug LA = new Debug("LA", "Link Aliaser", true);
  public static Debug TR = new Debug("TR", "Tracker", true);
  public static Debug TRV = new Debug("TRV", "Tracker Verbose", false);
  public static Debug MIME = new Debug("MIME", "MIME", true);
  public static Debug MIMEV = new Debug("MIMEV", "MIME Verbose", false);
  public static Debug MS = new Debug("MS", "Mail Sender", true);
  public static Debug MSV = new Debug("MSV", "Mail Sender Verbose", false);
  public static Debug MSD = new Debug("MSD", "Direct Delivery Mail Sender", true);
  public static Debug MSDV = new Debug("MSDV", "Direct Delivery Mail Sender Verbose", false);
  public static Debug MSDVV = new Debug("MSDVV", "Direct Delivery Mail Sender More Verbose", false);
  public static Debug DNS = new Debug("DNS", "DNS", true);
  public static Debug DNSV = new Debug("DNSV", "DNS Verbose", false);
  public static Debug STR = new Debug("STR", "Sender Tracker", true);
  public static Debug CF = new Debug("CF", "Content Fetching", true);
  public static Debug CFV = new Debug("CFV", "Content Fetching Verbose", false);
  public static Debug SS = new Debug("SS", "SMPP Sender", true);
  public static Debug SSV = new Debug("SSV", "SMPP Sender Verbose", false);
  public static Debug SSVV = new Debug("SSVV", "SMPP Sender More Verbose", false);
  public static Debug SMPP = new Debug("SMPP", "SMPP", true);
  public static Debug SMPPV = new Debug("SMPPV", "SMPP Verbose", false);
  public static Debug SR = new Debug("SR", "SMPP Receiver", true);
  public static Debug SRV = new Debug("SRV", "SMPP Receiver Verbose", false);
  public static Debug SRVV = new Debug("SRVV", "SMPP Receiver More Verbose", false);
  public static Debug HT = new Debug("HT", "HTTP", true);
  public static Debug HTV = new Debug("HTV", "HTTP Verbose", false);
  public static Debug CE = new Debug("CE", "User Interface", true);
  public static Debug CEV = new Debug("CEV", "User Interface Verbose", false);
  public static Debug CES = new Debug("CES", "User Interface Special", true);
  public static Debug RP = new Debug("RP", "Reporter", true);
  public static Debug ST = new Debug("ST", "Storage", true);
  public static Debug STV = new Debug("STV", "Storage Verbose", false);
  public static Debug RS = new Debug("RS", "Reliable Service", true);
  public static Debug RSV = new Debug("RSV", "Reliable Service Verbose", false);
  public static Debug SV = new Debug("SV", "Services", true);
  public static Debug SVD = new Debug("SVD", "Services D", false);
  public static Debug MSG = new Debug("MSG", "Messaging", true);
  public static Debug DB = new Debug("DB", "Database", true);
  public static Debug DBV = new Debug("DBV", "Database Verbose", false);
  public static Debug LB = new Debug("LB", "Library", true);
  public static Debug LBV = new Debug("LBV", "Library Verbose", false);
  public static Debug SM = new Debug("SM", "Subscription Manager", true);
  public static Debug TE = new Debug("TE", "Testharness", true);
  public static Debug TEV = new Debug("TEV", "Testharness Verbose", false);
  public static Debug EL_TEST = new Debug("EL_TEST", "Event Listener Testing", true);
  public static Debug VC = new Debug("VC", "Virtual Customer", true);
  public static Debug VCV = new Debug("VCV", "Virtual Customer Verbose", false);
  public static Debug VC_FLUSH = new Debug("VC_FLUSH", "Virtual Customer Flushing", true);
  public static Debug VC_MULTI = new Debug("VC_MULTI", "Virtual Customer Multi Connections", false);
  public static Debug FT = new Debug("FT", "FrameworkTest", true);
  public static Debug TM = new Debug("TM", "Timer", true);
  public static Debug HS = new Debug("HS", "Historical View", true);
  public static Debug RT = new Debug("RT", "Realtime View", true);
  public static Debug SMTP = new Debug("SMTP", "SMTP", true);
  public static Debug SMTPV = new Debug("SMTPV", "SMTP Verbose", false);
  public static Debug FTP = new Debug("FTP", "FTP", true);
  public static Debug FTPV = new Debug("FTPV", "FTP Verbose", false);
  public static Debug FTPVV = new Debug("FTPVV", "FTP Very Verbose", false);
  public static Debug DAV = new Debug("DAV", "DAV", true);
  public static Debug BL = new Debug("BL", "Business Layer", true);
  public static Debug BLV = new Debug("BLV", "Business Layer Verbose", false);
  public static Debug MA = new Debug("MA", "Message Archiver", true);
  public static Debug MAV = new Debug("MAV", "Message Archiver Verbose", false);
  public static Debug QA = new Debug("QA", "QA Environment", true);
  public static Debug DASH = new Debug("DASH", "Dashboard UI", true);
  public static Debug JSF = new Debug("JSF", "JSF UI", true); 
  public static Debug EL = new Debug("EL", "Event listener packages", true); 
  public static Debug ELV = new Debug("ELV", "Verbose Event listener packages", false); 
  public static Debug ELVV = new Debug("ELVV", "Very Verbose Event listener packages", false);
  public static Debug XML = new Debug("XML", "XML/XSL packages", true);
  public static Debug XMLV = new Debug("XMLV", "Verbose XML/XSL packages", false);
  public static Debug XMLVV = new Debug("XMLVV", "Very Verbose XML/XSL packages", false);
  public static Debug THREAD = new Debug("THREAD", "THREAD", true);
  public static Debug SC = new Debug("SC", "Counter", true);
  public static Debug JMS = new Debug("JMS","JMS",true);
  public static Debug JMSV = new Debug("JMSV","JMS Verbose",false);
  public static Debug CRYPTO = new Debug("CRYPTO", "Crypto Provider", true);
  public static Debug CRYPTOV = new Debug("CRYPTOV", "Crypto Provider Verbose", false);
  
  public static Debug FS = new Debug("FS", "Fax Sender", true);
  public static Debug FSV = new Debug("FSV", "Fax Sender Verbose", false);
  
  public static final Debug IE = new Debug("IE","Import Export",true);
  public static final Debug XHTML = new Debug("XHTML","XHTML Validation",false);
  public static final Debug APNS = new Debug("APNS","APNS Sender",true);
  public static final Debug APNSV = new Debug("APNSV","Verbose APNS Sender",false);
  public static final Debug APNSVV = new Debug("APNSVV","Very Verbose APNS Sender",false);
  public static final Debug C2DM = new Debug("C2DM", "C2DM Sender", true);
  public static final Debug C2DMV =new Debug("C2DMV", "Verbose C2DM Sender", false);
  public static final Debug C2DMVV = new Debug("C2DMVV", "Very Verbose C2DM Sender", false);
  public static final Debug TWIT = new Debug("TWIT", "Twitter Sender", true);
  public static final Debug TWITV =new Debug("TWITV", "Verbose Twitter Sender", false);
  public static final Debug TWITVV = new Debug("TWITVV", "Very Verbose Twitter Sender", false);
  public static final Debug VOX = new Debug("VOX", "Vox Sender", true);
  public static final Debug VOXV =new Debug("VOXV", "Verbose Vox Sender", false);
  public static final Debug VOXVV = new Debug("VOXVV", "Very Verbose Vox Sender", false);

  /**
   * Print a debugging message if turned on.
   * @param message the String with the message to print
   */
  public void println(String message) {
    // All output methods are no-ops unless this component has been enabled.
    if (verbose) {
      Errors.justPrintln(this.component + ": " + message);
    }
  }

  /**
   * Print an excpetion if turned on.
   * @param r the Throwable to print
   * @see com.solritra.common.logging.Errors
   */
  public void println(Throwable r) {
    if (verbose) {
      Errors.println(r);
    }
  }

  /**
  * Print a Throwable and a associated message if turned on.
  * @param t the Throwable instance to output
  * @param errorMessage the String message associated with this error
  * @see com.solritra.common.logging.Errors
  */
  public void printException(Throwable t, String errorMessage) {
    if (verbose) {
      Errors.println(t, errorMessage);
    }
  }

  /**
   * @see java.text.MessageFormat
   */
  public void println(String message, Object[] args) {
    // Formats only when enabled, so callers avoid MessageFormat cost while the logger is off.
    if (verbose) {
      println(MessageFormat.format(message, args));
    }
  }

  /**
   * Print a debugging message and stacktrace to screen if turned on.
   * @param description a String describing this stack trace
   */
  public void printStackTrace(String description) {
    if (verbose) {
      Errors.printStackTrace(description);
    }
  }

  /**
   * @return the String component of this debugger
   */
  public String getComponent() {
    return component;
  }

   /**
    * Enable a updating of a name-value for a given property.
    * @param name the String name of the property
    * @param value the String value of this property
    */
   public void updateNameValue(String name, String value) {
     if (verbose) {
       CRMRuntime.getInstance().updateNameValue(name, value, this);
     }
   }

   /**
    * Convert int to String and update name-value.
    * @param name the String name of the property
    * @param value the int value of this property
    * @see #updateNameValue(String, String)
    */
   public void updateNameValue(String name, int value) {
     if (verbose) {
       // Converts only after the verbose check, avoiding string building when off.
       updateNameValue(name, "" + value);
     }
   }

   /**
    * Convert long to String and update name-value.
    * @param name the String name of the property
    * @param value the long value of this property
    * @see #updateNameValue(String, String)
    */
   public void updateNameValue(String name, long value) {
     if (verbose) {
       updateNameValue(name, "" + value);
     }
   }

   public static void kcassert(boolean f) {
     kcassert (f, "");
   }

   public static void kcassert( boolean f, Throwable ex){
    if (!f){
      // The stack trace is built only on failure, so passing assertions cost nothing extra.
      kcassert(f, com.solritra.common.lib.Util.getStackTrace(ex));
    }
   } 

   public static void kcassert( boolean f, Throwable ex, String mesg){
    if (!f){
      kcassert(f, mesg+Util.newLine+Util.getStackTrace(ex));
    }
   } 
   


 
  /**
   * Set once the sys param is read successfully; until then each assertion retries the lookup.
   */
  private static boolean fAssertSet = false;
  private static void setAssert() {
    if (!Debug.fAssertSet) {
      // A null pointer during startup is ignored; the flag is set on a later call.
      try {
        // Assertions are active only when the sys param is true and fDebug is true; the
        // non-short-circuit & evaluates both.
        Debug.setAssertActiveFlag(
            EnableDebugAssertion.getInstance().getBoolean() &
            fDebug);
        fAssertSet = true;
        // Registers for later changes of the sys param, which arrive through updateCachedSysParam.
        EnableDebugAssertion.getInstance().registerCallBack(new Debug());
        
      } catch (NullPointerException e) {
      }
    }
  }
  
  public static void setAssertActiveFlag(boolean b) {
    Debug.fAssert = b;
    Assertions.setAssertActive(Debug.fAssert);
  }
  
  /**
   * Check the assertion f, reporting the given message if it fails.
   * @param f test flag determining whether the assertion fails
   * @param mesg String message to report on failure
   * @see #fAssert
   */
  public static void kcassert(boolean f, String mesg) {
    // Ensures the assertion flag reflects the sys param before the first check.
    setAssert();
    Assertions.kcassert(f, mesg);
  }
  
  public static void assertSkip(boolean f) {
    assertSkip(f, "");
  }
  
  public static void assertSkip(boolean f, String mesg) {
    setAssert();
    Assertions.assertSkip(f, mesg);
  }
  
  public static void assertResourceNull(String description, Object resource,
      Throwable trace) {
    if (resource != null) {
      // With no trace given, one is created here so the log still shows where the leak was
      // detected.
      if (trace == null) trace = new Throwable();
      Errors.println("Resource freed late: " + ((description!=null) ?
          (description + ": ") : "") +
          resource+'\n'+com.solritra.common.lib.Util.getStackTrace(trace));
    }
  }

  public static void assertResourceNull(String description, Object resource) {
    assertResourceNull(description,resource,null);
  }

  public static void assertResourceNull(Object resource) {
    assertResourceNull(null,resource,null);
  }
  
  /**
   * Throws an unchecked AssertionFailure, so callers need no throws clause.
   */
  protected static void assertFailure(String mesg) {
    throw new AssertionFailure(mesg);
  }
  
  /**
   * Return the array of debugs.
   * @return an VArray containing all registered debuggers
   */
  public static VArray getDisplayDebugs() {
    return vDisplay;
  }

  /**
   * Get the Debug object associated with a specified component String.
   * @param component String object denoting the component
   * @return the Debug object associated with the component string, null
   *   if not found.
   */
  public static Debug getDebugByComponentName(String component) {
    return (Debug) ComponentLoggerRegistry.getInstance().getLogger(component);
  }

  // ComponentLogger implementation
  public boolean isEnabled() {
    return verbose;
  }

  // ComponentLogger implementation
  public void setEnabled(boolean enable) {
    this.verbose = enable;
  }

  // ComponentLogger implementation
  public String getPrettyName() {
    return prettyName;
  }

  public static VArray getDebugModules() {
    return ComponentLoggerRegistry.getInstance().asVArray();
  }

  public void updateCachedSysParam(SysParam newSysparam) {
    EnableDebugAssertion param = (EnableDebugAssertion) newSysparam;
    // Later changes to the sys param are applied here; the fDebug gate from setAssert is not
    // reapplied.
    Debug.setAssertActiveFlag(param.getBoolean());
    QA.println("Assertion enable is: " + fAssert);
  }
  
  /**
   * strip out the debugging id suffix " (id)" when QA is verbose.
   */
  public static String stripDebug(String text, long id) {
    String s = text;
    // With QA off, or with QA on and no matching suffix, the text is returned unchanged.
    if (QA.verbose) {
      // For example, id 42 turns "Name (42)" into "Name".
      String sid = " (" + id + ")";
      if (text.endsWith(sid))
        s = text.substring(0, text.length() - sid.length());
    } else {
      s = text;
    }
    return s;
  }
  
  /**
   * strip out a trailing verbose parenthetical.
   */
  public static String stripDebug(String text) {
    String s = null;
    if (QA.verbose) {
      int rtParenIndex = text.lastIndexOf(')');
      int ltParenIndex = text.lastIndexOf('(');
      // Strips the text from the last "(" only when it ends in ")", e.g. "Name (7)" becomes
      // "Name"; an end ")" with no "(" throws.
      if (rtParenIndex == text.length()-1) {
        s = text.substring(0, ltParenIndex).trim();
      } else {
        s = text.toString();
      }
    } else {
      s = text;
    }
    return s;
  }
  
} // Debug
