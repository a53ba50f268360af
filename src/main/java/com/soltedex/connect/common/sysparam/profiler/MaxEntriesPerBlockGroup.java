/*
 * Declares a final positive integer setting stored in Config under name. The constructor gives
 * PositiveIntegerSysParam a default of 5000, bounds 1 and 100000 and false, then sets the database
 * category and the never-modified code. getInstance fetches and casts the shared object for that
 * key.
 */
package com.soltedex.connect.common.sysparam.profiler;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

/**
 * The maximum number of entries that Profiler will process
 * before committing
 * <p>
 */
public final class MaxEntriesPerBlockGroup
    extends PositiveIntegerSysParam {

  private static String name = "PR.MaxEntriesPerBlockGroup";
  private static String help = "The maximum (approx.) number of entries that Profiler will process before committing" ;
  private static int defaultValue = 5000 ;
  private static int min = 1 ;
  /**
   * The upper bound of 100000 is twenty times the default of 5000; the lower bound of 1 means a
   * commit after every entry.
   */
  private static int max = 100000 ;

  public MaxEntriesPerBlockGroup() {
    super(name,help, defaultValue,min,max, false);
    setCategoryCode(CATEGORY_DATABASE);
    setUsageFrequencyCode(NEVER_MODIFIED);
  }

  public static String getName() {
    return name;
  }

  public static MaxEntriesPerBlockGroup getInstance() {
    return (MaxEntriesPerBlockGroup)Config.getParam(getName());
  }

}
