/*
 * Declares a final boolean setting kept in Config under name. The constructor passes
 * BooleanSysParam a default of true and true as the last argument, then sets the database category
 * and the never-modified code. getInstance fetches the shared object for that key.
 */
package com.soltedex.connect.common.sysparam.profiler;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

public final class ProfilerBounceAnalysis
    extends BooleanSysParam {

  private static String name = "PR.ProfilerBounceAnalysis";
  private static String help = " If true, Profiler will update customer_master's bounce_analysis_ind field,  otherwise, profiler will not update bounce_analysis_ind field. ";
  private static boolean defaultValue = true ;

  public ProfilerBounceAnalysis() {
    super(name, help, defaultValue, true);
    setCategoryCode(CATEGORY_DATABASE);
    setUsageFrequencyCode(NEVER_MODIFIED);
  }

  public static String getName() {
    return name;
  }

  /**
   * The cast throws ClassCastException if another class is registered under this key.
   */
  public static ProfilerBounceAnalysis getInstance() {
    return (ProfilerBounceAnalysis)Config.getParam(getName());
  }

}
