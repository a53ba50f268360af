/*
 * Declares a final string setting stored in Config under name, with default "Email Client Type",
 * the database category and the never-modified code. getInstance returns the shared object for
 * that key.
 */
package com.soltedex.connect.common.sysparam.profiler;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.StringSysParam;

public final class EmailClientTypeDemo
    extends StringSysParam {

  /**
   * The key carries the SM. prefix and not the PR. prefix its neighbours use, so lookups should go
   * through getName.
   */
  private static String name = "SM.EmailClientTypeDemo";
  private static String help = "The attribute name for email client type." ;
  private static String defaultValue = "Email Client Type" ;

  public EmailClientTypeDemo() {
    super(name,help, defaultValue, true);
    setCategoryCode(CATEGORY_DATABASE);
    setUsageFrequencyCode(NEVER_MODIFIED);
  }

  public static String getName() {
    return name;
  }

  public static EmailClientTypeDemo getInstance() {
    return (EmailClientTypeDemo)Config.getParam(getName());
  }
}
