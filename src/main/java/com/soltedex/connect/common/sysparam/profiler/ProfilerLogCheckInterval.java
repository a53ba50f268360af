package com.soltedex.connect.common.sysparam.profiler;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

/**
 * The number of seconds the Profiler waits, when there are no log entries
 * to process, before checking for log entries again.
 * <p>
 */
public final class ProfilerLogCheckInterval
    extends SecondSysParam {

  private static String name = "PR.ProfilerLogCheckInterval";
  private static String help = "The number of seconds the profiler should wait when there are no log entries to process, before checking for log entries.";
  /**
   * Default 3 seconds of idle wait before rechecking, range 1 to 600 seconds, so at most ten
   * minutes.
   */
  private static int defaultValue = 3 ;
  private static int min = 1;
  private static int max = 600;

  public ProfilerLogCheckInterval() {
    super(name,help, defaultValue, min, max, false);
    setCategoryCode(CATEGORY_DATABASE);
    setUsageFrequencyCode(NEVER_MODIFIED);
    setLabel("Period to check the profiler log entries");
  }

  public static String getName() {
    return name;
  }

  public static ProfilerLogCheckInterval getInstance () {
    // The cast assumes Config registered this class under the name returned by getName.
    return  (ProfilerLogCheckInterval) Config.getParam(getName());
  }
}
