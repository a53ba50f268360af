package com.soltedex.connect.common.sysparam.dbm;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.StringSysParam;

/**
 * This is system parameter is to specify GMT offset in minutes. This value is used for UTC
 * conversion.
 * 
 */
public final class GMToffset extends StringSysParam
{

  /** System Parameter name. **/
  private static String name = "ETL.GMToffset";

  /** System Parameter description. **/
  private static String help = "The GMToffset value has to be the current GMT minus current local"
      + " time in minutes.If the result is posetive then put + sign before the value and if the"
      + " result is negetive then put a minus sign before the value, if the result is zero then"
      + " do not put any sign before the value. Eg: For state of california in month of December"
      + " the value would be +480.(Note: The value would change with day light saving changes)";

  /** System Parameter default value. **/
  private static String defaultValue = "+480";

  /**
   * Public constructor.
   */
  public GMToffset()
  {
    // The value is stored as a string such as "+480", meaning GMT minus local time in minutes; no
    // numeric check is made here.
    super(name, help, defaultValue, true);
    setCategoryCode(CATEGORY_DATABASE);
    setUsageFrequencyCode(SOMETIMES_MODIFIED);
    // The value has to be updated by hand when daylight saving time changes the offset.
    setLabel("GMT offset for UTC conversion");
  }

  /**
   * Returns Name .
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
  public static GMToffset getInstance()
  {
    // The cast assumes the cached parameter under this name has this type.
    return (GMToffset)Config.getParam(getName());
  }

}
