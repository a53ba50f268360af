/*
 * Declares a final boolean setting stored in Config under name, with default true and true as the
 * last argument to BooleanSysParam. The constructor sets the database category, the
 * rarely-modified code and a UI label. getInstance returns the shared object for that key.
 */
package com.soltedex.connect.common.sysparam.profiler;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

/**
 * Whether to prioritize the domain when computing the current
 * email client id.
 * <p>
 */
public final class PrioritizeDomain
    extends BooleanSysParam {

  private static String name = "SM.PrioritizeDomain";
  private static String help = "Whether or not to prioritize domain in  computing current email client id.";
  /**
   * The default is true, the opposite of PrioritizeAOL, which defaults to false.
   */
  private static boolean defaultValue = true ;

  public PrioritizeDomain() {
    super(name,help, defaultValue, true);
    setCategoryCode(CATEGORY_DATABASE);
    setUsageFrequencyCode(RARELY_MODIFIED);
    setLabel("Prioritize Domain to determine email client type");
  }

  public static String getName() {
    return name;
  }

  public static PrioritizeDomain getInstance() {
    return (PrioritizeDomain)Config.getParam(getName());
  }
}
