/*
 * Declares the boolean system parameter PR.ReplyHistoryDBCheck, default false, and getInstance
 * returns the object Config keeps under that key.
 */
package com.soltedex.connect.common.sysparam.profiler;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

/**
 * Sysparam to ignore duplicate reply log entries by checking the database
 */
public class ReplyHistoryDBCheck extends BooleanSysParam
{
  private static String name = "PR.ReplyHistoryDBCheck"; 
  /**
   * The help text is built from three literals at class initialisation and warns that setting it
   * true adds a database access for every reply log entry.
   */
  private static String help = "The value of this system parameter should be set to true to ignore duplicate reply log entries. " +
                               "Note that this will include an additional"+
                               "Database access for processing every reply log entry. ";
  private static boolean defaultValue = false;

  public ReplyHistoryDBCheck()
  {
    super (name, help, defaultValue, true);
    setCategoryCode (CATEGORY_DATABASE);
    setUsageFrequencyCode (NEVER_MODIFIED);
  }

  public static String getName()
  {
    return name;
  }

  public static ReplyHistoryDBCheck getInstance()
  {
    return (ReplyHistoryDBCheck) Config.getParam(getName());
  }
}
