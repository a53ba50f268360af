package com.soltedex.connect.common.sysparam.dbm;

import com.solritra.common.lib.Parser;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.TimeWindow;

/**
 * This class holds configuration setting for allowing purging of tables.
 * 
 */
public final class PurgeTimeWindow extends TimeWindow
{

  private static String name = "DBM.PurgeTimeWindow";
  private static String help = "Specifies time interval during a day when it is OK to start "
      + "purging the tables";
  /**
   * The default window runs from 02:00 to 05:00 and limits only when a purge may start, not when
   * it must end.
   */
  private static VArray defaultValue = Parser.getTokenList("02:00;05:00", ';');

  /**
   * Public constructor
   */
  public PurgeTimeWindow()
  {
    // Parsing of the window is inherited from TimeWindow.
    super(name, help, defaultValue, true);
    setCategoryCode(CATEGORY_DATABASE);
    setUsageFrequencyCode(RARELY_MODIFIED);
    setLabel("Hour range of day when purge is allowed to start");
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
  public static PurgeTimeWindow getInstance()
  {
    // The cast assumes the cached parameter under this name has this type.
    return (PurgeTimeWindow)Config.getParam(getName());
  }

}
