/*
 * Defines the fetch size used when pulling customers from the TQ in the prep phase, an integer
 * from 1 to 10000 defaulting to 250 and filed under the database category.
 */
package com.soltedex.connect.common.sysparam.cm;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public final class PreppingFetchSize extends PositiveIntegerSysParam {

  private static String       name =          "CM.PreppingFetchSize";
  private static String       help =          "Fetch size used by the Conversation Manager" +
                                              " when fetching customers from the TQ during the 'prep' phase.";
  private static int          defaultValue =  250;
  private static int          min          =  1;
  private static int          max          =  10000;

  public PreppingFetchSize() {
    super(name, help, defaultValue, min, max, true);
    setCategoryCode(CATEGORY_DATABASE);
    setUsageFrequencyCode(RARELY_MODIFIED);
  }

  public static String getName() {
    return name;
  }

  /**
   * Returns the object Config holds for "CM.PreppingFetchSize", cast to this type; the cast throws
   * if another type is stored under that key.
   */
  public static PreppingFetchSize getInstance() {
    return (PreppingFetchSize)Config.getParam(getName());
  }

}
