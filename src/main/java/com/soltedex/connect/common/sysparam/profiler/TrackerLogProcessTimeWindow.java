/*
 * Declares the time-window system parameter PR.TrackerLogProcessTimeWindow, which extends
 * TimeWindow rather than BooleanSysParam, with a default window written as 00:01 to 23:59 and a
 * display label set in the constructor.
 */
package com.soltedex.connect.common.sysparam.profiler;

import com.solritra.common.lib.Parser;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.TimeWindow;

/**
 * Sysparam indicating time window of day to process tracker log entries
 */
public final class TrackerLogProcessTimeWindow extends TimeWindow
{
  private static String name = "PR.TrackerLogProcessTimeWindow";
  private static String help = "Specifies time interval during a day when it is OK to process tracker log entries.";
  /**
   * The default is a single string that Parser.getTokenList splits on ';'; because the field is
   * static, every instance's constructor receives the same VArray object.
   */
  private static VArray defaultValue = Parser.getTokenList("00:01;23:59", ';');

  public TrackerLogProcessTimeWindow() 
  {
    super (name, help, defaultValue, true);
    setCategoryCode (CATEGORY_DATABASE);
    setUsageFrequencyCode (NEVER_MODIFIED);
    setLabel("Hour range of day to process tracker log entries");
  }

  public static String getName()
  {
    return name;
  }

  public static TrackerLogProcessTimeWindow getInstance()
  {
    return (TrackerLogProcessTimeWindow) Config.getParam(getName());
  }
}
