package com.soltedex.connect.common.sysparam.content;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

/**
 * SysParam to control whether to do additional filtering on content input and output.
 * 
 */
public final class UseInputFiltering extends BooleanSysParam
{

  private static String name = "CT.UseInputFiltering";

  private static String help = "Filter input and output for dangerous content";

  /**
   * Filtering is off unless it is enabled explicitly.
   */
  private static boolean defaultValue = false;

  /**
   * Public constructor
   */
  public UseInputFiltering()
  {
    super(name, help, defaultValue, true);
    setCategoryCode(CATEGORY_CONTENT);
    // This parameter uses usage frequency code 1, unlike most parameters in this package.
    setUsageFrequencyCode(SOMETIMES_MODIFIED);
    setLabel("Use Input Filtering?");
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
  public static UseInputFiltering getInstance()
  {
    // The cast assumes the cached parameter under this name has this type.
    return (UseInputFiltering)Config.getParam(getName());
  }

}
