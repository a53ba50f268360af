package com.soltedex.connect.common.sysparam.dbm;

import com.solritra.common.lib.Parser;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.TimeWindow;

/**
 * This class holds configuration setting for allowing update of profiler targeting tables.
 * 
 */
public final class ProfilerTimeWindow extends TimeWindow
{

  private static String name = "DBM.ProfilerTimeWindow";
  private static String help = "Specifies time interval during a day when it is OK to start "
      + "updating profiler targeting tables";
  /**
   * The default window runs from 00:00 to 23:59, which allows updates to start at almost any time
   * of day.
   */
  private static VArray defaultValue = Parser.getTokenList("00:00;23:59", ';');

  /**
   * Public constructor
   */
  public ProfilerTimeWindow()
  {
    super(name, help, defaultValue, true);
    setCategoryCode(CATEGORY_DATABASE);
    setUsageFrequencyCode(RARELY_MODIFIED);
    setLabel("Hour range of day when updating targeting tables is allowed");
  }

  /**
   * Returns Name
   * 
   * @return Name of the item
   */
  public static String getName()
  {
    return name;
  }

  /**
   * Return an instance of this sys param from cache.
   * 
   * @return instance of this sys param
   */
  public static ProfilerTimeWindow getInstance()
  {
    // The cast assumes Config holds a ProfilerTimeWindow under this name.
    return (ProfilerTimeWindow)Config.getParam(getName());
  }

}
