/*
 * Declares a final boolean setting stored in Config under name, with default false and true as the
 * last argument to BooleanSysParam. The constructor sets the database category, the
 * rarely-modified code and a UI label. getInstance returns the shared object for that key.
 */
package com.soltedex.connect.common.sysparam.profiler;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

/**
 * Whether to prioritize the AOL domain when computing the current
 * email client id.
 * <p>
 */
public final class PrioritizeAOL
    extends BooleanSysParam {

  /**
   * Like EmailClientTypeDemo, this key uses the SM. prefix even though the class sits in the
   * profiler package.
   */
  private static String name = "SM.PrioritizeAOL";
  private static String help = "Whether or not to prioritize AOL domain in computing current email client id." ;
  private static boolean defaultValue = false ;

  public PrioritizeAOL() {
    super(name,help, defaultValue, true);
    setCategoryCode(CATEGORY_DATABASE);
    setUsageFrequencyCode(RARELY_MODIFIED);
    setLabel("Prioritize AOL domain to determine email client type");
  }

  public static String getName() {
    return name;
  }

  public static PrioritizeAOL getInstance() {
    return (PrioritizeAOL)Config.getParam(getName());
  }
}
