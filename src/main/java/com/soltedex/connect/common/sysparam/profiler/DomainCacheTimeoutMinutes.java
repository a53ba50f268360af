/*
 * Declares a final minute-based setting held in Config under name. The constructor passes
 * MinuteSysParam a default of 10, bounds 1 and 500 and false, then sets the database category and
 * the never-modified code. getInstance fetches the shared object for that key.
 */
package com.soltedex.connect.common.sysparam.profiler;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.MinuteSysParam;

public final class DomainCacheTimeoutMinutes
    extends MinuteSysParam {

  private static String name = "PR.DomainCacheTimeoutMinutes";
  private static String help = "Profiler will flush its Domain Data cache every x minutes.";
  private static int defaultValue = 10 ;
  private static int min = 1 ;
  /**
   * The upper bound of 500 minutes is a little over eight hours.
   */
  private static int max = 500 ;

  public DomainCacheTimeoutMinutes() {
    super(name,help, defaultValue, min, max, false);
    setCategoryCode(CATEGORY_DATABASE);
    setUsageFrequencyCode(NEVER_MODIFIED);
  }

  public static String getName() {
    return name;
  }

  public static DomainCacheTimeoutMinutes getInstance() {
    return (DomainCacheTimeoutMinutes)Config.getParam(getName());
  }

}
