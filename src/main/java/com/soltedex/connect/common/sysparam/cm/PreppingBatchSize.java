/*
 * Defines the batch size for inserts into the customer_queue table in the prep phase, an integer
 * from 1 to 10000 defaulting to 100 and filed under the database category.
 */
package com.soltedex.connect.common.sysparam.cm;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public final class PreppingBatchSize extends PositiveIntegerSysParam {

  private static String       name =          "CM.PreppingBatchSize";
  private static String       help =          "Batch size used by the Conversation Manager" +
                                              " when inserting data into customer_queue table during the 'prep' phase.";
  /**
   * A value of 1 is the smallest allowed; 10000 is the largest, the same upper bound the two
   * fetch-size settings use.
   */
  private static int          defaultValue =  100;
  private static int          min          =  1;
  private static int          max          =  10000;

  public PreppingBatchSize() {
    super(name, help, defaultValue, min, max, true);
    setCategoryCode(CATEGORY_DATABASE);
    setUsageFrequencyCode(RARELY_MODIFIED);
  }

  public static String getName() {
    return name;
  }

  public static PreppingBatchSize getInstance() {
    return (PreppingBatchSize)Config.getParam(getName());
  }

}
