package com.soltedex.connect.common.sysparam.dbm;

import com.solritra.common.lib.Parser;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.TimeWindow;

/**
 * This class holds configuration setting for allowing customer bounce activity.
 * 
 */
public final class BounceTimeWindow extends TimeWindow
{

  private static String name = "DBM.BounceTimeWindow";
  private static String help = "Specifies time interval during a day when it is OK to "
      + "perform customer bounce analysis";
  /**
   * The default window runs from 06:45 to 07:45 and comes after the analyze window of 04:00 to
   * 06:00.
   */
  private static VArray defaultValue = Parser.getTokenList("06:45;07:45", ';');

  /**
   * Public constructor
   */
  public BounceTimeWindow()
  {
    // Validation of the time format is inherited from TimeWindow.
    super(name, help, defaultValue, true);
    setCategoryCode(CATEGORY_DATABASE);
    setUsageFrequencyCode(RARELY_MODIFIED);
    setLabel("Hour range of day when bounce analysis is allowed to run");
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
  public static BounceTimeWindow getInstance()
  {
    // The cast assumes Config holds a BounceTimeWindow under this name.
    return (BounceTimeWindow)Config.getParam(getName());
  }

}
