/*
 * Declares a final boolean setting held in Config under name. The constructor gives
 * BooleanSysParam a default of true and true as the last argument, then applies the database
 * category and the never-modified code. getInstance returns the shared object found under that
 * key.
 */
package com.soltedex.connect.common.sysparam.profiler;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

public final class CheckFirstRead
    extends BooleanSysParam {

  private static String name = "PR.CheckFirstRead";
  private static String help = "If true, duplicate \"first reads\" are filtered out from \"HMTL Message Opened\". If false, no check for duplicates is performed. (False is faster, but less accurate.)";
  private static boolean defaultValue = true ;

  public CheckFirstRead() {
    super(name,help, defaultValue, true);
    setCategoryCode(CATEGORY_DATABASE);
    setUsageFrequencyCode(NEVER_MODIFIED);
  }

  public static String getName() {
    return name;
  }

  /**
   * The cast throws ClassCastException when Config holds an object of another class under this
   * key.
   */
  public static CheckFirstRead getInstance() {
    return (CheckFirstRead)Config.getParam(getName());
  }
}
