/*
 * Declares a final boolean setting stored in Config under name. The constructor passes
 * BooleanSysParam a default of true and true as the last argument, then sets the database category
 * and the never-modified code. getInstance fetches the shared object by that key and casts it to
 * this class.
 */
package com.soltedex.connect.common.sysparam.profiler;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

public final class ConversionUseInterest
    extends BooleanSysParam {

  private static String name = "PR.ConversionUseInterest";
  private static String help = " If true, Profiler updates conversion_interest table. Otherwise,  Profiler will use batch insert to only insert data into conversion_history  table. ";
  private static boolean defaultValue = true ;

  public ConversionUseInterest() {
    super(name,help, defaultValue, true);
    setCategoryCode(CATEGORY_DATABASE);
    setUsageFrequencyCode(NEVER_MODIFIED);
  }

  public static String getName() {
    return name;
  }

  /**
   * A ClassCastException results if another class is registered under this key.
   */
  public static ConversionUseInterest getInstance() {
    return (ConversionUseInterest)Config.getParam(getName());
  }

}
