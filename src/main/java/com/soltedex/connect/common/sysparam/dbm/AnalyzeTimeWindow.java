package com.soltedex.connect.common.sysparam.dbm;

import com.solritra.common.lib.Parser;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.TimeWindow;

/**
 * This class holds configuration setting for allowing database analysis activity.
 * 
 */
public final class AnalyzeTimeWindow extends TimeWindow
{

  private static String name = "DBM.AnalyzeTimeWindow";
  private static String help = "Specifies time interval during a day when it is OK to analyze "
      + "the tables";
  /**
   * The window is two "HH:MM" tokens, a start and an end, split on ';'; the default runs from
   * 04:00 to 06:00.
   */
  private static VArray defaultValue = Parser.getTokenList("04:00;06:00", ';');

  /**
   * Public constructor
   */
  public AnalyzeTimeWindow()
  {
    // Parsing and checking of the window are inherited from TimeWindow.
    super(name, help, defaultValue, true);
    setCategoryCode(CATEGORY_DATABASE);
    setUsageFrequencyCode(RARELY_MODIFIED);
    setLabel("Hour range of day when analysis is allowed to run");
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
  public static AnalyzeTimeWindow getInstance()
  {
    // The cast assumes the cached parameter under this name has this type.
    return (AnalyzeTimeWindow)Config.getParam(getName());
  }

}
