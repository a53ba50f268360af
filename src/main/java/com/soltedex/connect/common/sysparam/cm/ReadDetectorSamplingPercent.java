/*
 * Defines the percentage of outbound HTML messages that receive the standard internal read
 * detector, paired with the external detector setting in the same package and filed under the
 * content category.
 */
package com.soltedex.connect.common.sysparam.cm;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public final class ReadDetectorSamplingPercent extends PositiveIntegerSysParam {
  private static String       name =          "CM.ReadDetectorSamplingPercent";
  private static String       help =          "The percentage of messages to which we will add the standard " +
                                              "(internal) read detector for outbound Html e-mail.";
  /**
   * Unlike the external detector's default of 0, this one starts at 5, so by default about one
   * message in twenty gets the internal detector; the range stops at 100.
   */
  private static int          defaultValue =  5;
  private static int          min          =  0;
  private static int          max          =  100;

  public ReadDetectorSamplingPercent() {
    super(name, help, defaultValue, min, max, true);
    setCategoryCode(CATEGORY_CONTENT);
    setUsageFrequencyCode(RARELY_MODIFIED);
    setLabel("Add the standard (internal) read detector to this percentage of messages");
  }

  public static String getName() {
    return name;
  }

  public static ReadDetectorSamplingPercent getInstance() {
    return (ReadDetectorSamplingPercent)Config.getParam(getName());
  }

}
