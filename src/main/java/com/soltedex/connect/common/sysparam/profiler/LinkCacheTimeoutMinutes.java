/*
 * Declares a final minute-based setting kept in Config under name. The constructor passes
 * MinuteSysParam a default of 10, bounds 1 and 100 and false, then sets the database category and
 * the never-modified code. getInstance returns the shared object for that key.
 */
package com.soltedex.connect.common.sysparam.profiler;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.MinuteSysParam;

public final class LinkCacheTimeoutMinutes
    extends MinuteSysParam {

  private static String name = "PR.LinkCacheTimeoutMinutes";
  private static String help = "Profiler will flush its Link Data cache every x minutes." ;
  private static int defaultValue = 10 ;
  private static int min = 1 ;
  /**
   * This cap of 100 minutes is lower than the 500 that DomainCacheTimeoutMinutes allows.
   */
  private static int max = 100;

  public LinkCacheTimeoutMinutes() {
    super(name,help, defaultValue, min, max, false);
    setCategoryCode(CATEGORY_DATABASE);
    setUsageFrequencyCode(NEVER_MODIFIED);
  }

  public static String getName() {
    return name;
  }

  public static LinkCacheTimeoutMinutes getInstance () {
    return (LinkCacheTimeoutMinutes)Config.getParam(getName());
  }

}
