/*
 * Declares a positive integer setting stored in Config under name. The constructor passes
 * PositiveIntegerSysParam a default of 100, bounds 1 and 5000 and true, then sets the database
 * category and the rarely-modified code. getInstance fetches the shared object by that key.
 */
package com.soltedex.connect.common.sysparam.profiler;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

/**
 * The size of a batch update.
 * Default value is 100.
 * <P>
 */
public final class BatchUpdateSize extends PositiveIntegerSysParam {

  private static String name = "PR.BatchUpdateSize";

  private static String help = "Define the size of batch update.";

  private static int defaultValue = 100;

  private static int min = 1;

  /**
   * The upper bound of 5000 is fifty times the default of 100.
   */
  private static int max = 5000;

  public BatchUpdateSize() {
    super(name, help, defaultValue, min, max, true);
    setCategoryCode(CATEGORY_DATABASE);
    setUsageFrequencyCode(RARELY_MODIFIED);
  }

  public static String getName() {
    return name;
  }

  public static BatchUpdateSize getInstance() {
    return (BatchUpdateSize) Config.getParam(getName());
  }
}
