/*
 * Declares a final string setting kept in Config under name, with the default "UNKNOWN" and true
 * passed to StringSysParam. The constructor then sets the database category and the never-modified
 * code. getInstance returns the shared object for that key.
 */
package com.soltedex.connect.common.sysparam.profiler;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.StringSysParam;

/**
 * The value used for an unknown demographic grouping.
 */
public final class DemoUnknownValue
    extends StringSysParam {

  private static String name = "PR.DemoUnknownValue";
  private static String help = "Demographic Grouping Unknown value";
  private static String defaultValue = "UNKNOWN" ;

  public DemoUnknownValue () {
    super(name,help, defaultValue, true);
    setCategoryCode(CATEGORY_DATABASE);
    setUsageFrequencyCode(NEVER_MODIFIED);
  }

  public static String getName() {
    return name;
  }

  /**
   * The cast fails with ClassCastException if the stored object is of another class.
   */
  public static DemoUnknownValue getInstance() {
    return (DemoUnknownValue)Config.getParam(getName());
  }

}
