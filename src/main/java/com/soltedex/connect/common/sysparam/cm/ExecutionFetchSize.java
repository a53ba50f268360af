/*
 * Defines the fetch size used when reading rows from the customer_queue table in the execution
 * phase, an integer from 1 to 10000 defaulting to 250 and filed under the database category.
 */
package com.soltedex.connect.common.sysparam.cm;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public final class ExecutionFetchSize extends PositiveIntegerSysParam {

  private static String       name =          "CM.ExecutionFetchSize";
  private static String       help =          "Fetch size used by the Conversation Manager" +
                                              " when fetching rows from the customer_queue table during the 'execution' phase.";
  private static int          defaultValue =  250;
  private static int          min          =  1;
  private static int          max          =  10000;

  public ExecutionFetchSize() {
    super(name, help, defaultValue, min, max, true);
    setCategoryCode(CATEGORY_DATABASE);
    setUsageFrequencyCode(RARELY_MODIFIED);
  }

  public static String getName() {
    return name;
  }

  /**
   * Returns the shared object Config stores under "CM.ExecutionFetchSize"; the cast throws a
   * ClassCastException if another type is stored there.
   */
  public static ExecutionFetchSize getInstance() {
    return (ExecutionFetchSize)Config.getParam(getName());
  }

}
