/*
 * Defines the percentage of outbound HTML messages that receive the external read detector; the
 * help text tells operators to keep it at 0 until the external read detector tracker server URL is
 * set and that server works.
 */
package com.soltedex.connect.common.sysparam.cm;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public final class ExternalReadDetectorSamplingPercent extends PositiveIntegerSysParam {

  private static String       name =          "CM.ExternalReadDetectorSamplingPercent";
  private static String       help =          "The percentage of messages to which we will add the external" +
                                              " read detector for outbound HTML e-mail." +
                                              " IMPORTANT: Do not set to a value different than 0"
                                              + " if the \"URL of the external read detector tracker server\"" +
                                              " (Network | Normal) has not been set and the external read detector " +
                                              " tracker server is not fully functional. ";
  /**
   * A default of 0 leaves the external detector off every message until someone raises it; the
   * range 0 to 100 is a percentage, so 25 targets about one message in four.
   */
  private static int          defaultValue =  0;
  private static int          min          =  0;
  private static int          max          =  100;

  public ExternalReadDetectorSamplingPercent() {
    super(name, help, defaultValue, min, max, true);
    setCategoryCode(CATEGORY_CONTENT);
    setUsageFrequencyCode(RARELY_MODIFIED);
    setLabel("Add the external read detector to this percentage of messages");
  }

  public static String getName() {
    return name;
  }

  public static ExternalReadDetectorSamplingPercent getInstance() {
    return (ExternalReadDetectorSamplingPercent)Config.getParam(getName());
  }

}
