/*
 * Declares a final positive integer setting held in Config under name. The constructor passes
 * PositiveIntegerSysParam a default of 5, bounds 1 and 25 and true, then sets the database
 * category and the rarely-modified code. getInstance fetches the shared object for that key.
 */
package com.soltedex.connect.common.sysparam.profiler;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

/**
 * The number of Transaction Managers used to do database lookups.
 * Default value is 5.
 * <p>
 */
public final class NumberOfLookupTMs extends PositiveIntegerSysParam {

  private static String name = "PR.NumberOfLookupTMs";

  private static String help = "Define the number of Transaction Manager used to do database lookup. Recommend value: 2 x # of CPU. ";

  private static int defaultValue = 5;

  private static int min = 1;

  /**
   * By the help's rule of two per CPU, 4 CPUs give 8, which is within bounds, while 13 CPUs give
   * 26, which is past this cap of 25.
   */
  private static int max = 25;

  public NumberOfLookupTMs() {
    super(name, help, defaultValue, min, max, true);
    setCategoryCode(CATEGORY_DATABASE);
    setUsageFrequencyCode(RARELY_MODIFIED);
  }

  public static String getName() {
    return name;
  }

  public static NumberOfLookupTMs getInstance() {
    return (NumberOfLookupTMs)Config.getParam(getName());
  }
}
