package com.soltedex.connect.common.sysparam.content;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

/**
 * Whether or not to decode content URLs before saving them to the database.
 * 
 */
public final class URLDecode extends BooleanSysParam
{

  private static String name = "CT.URLDecode";
  private static String help = "Whether URLs should be decoded before being " + "saved to the database.";
  /**
   * URLs are decoded by default before they are saved.
   */
  private static boolean defaultValue = true;

  /**
   * Public constructor
   */
  public URLDecode()
  {
    super(name, help, defaultValue, true);
    setCategoryCode(CATEGORY_CONTENT);
    setUsageFrequencyCode(NEVER_MODIFIED);
    setLabel("Decode content's URLs before saving to the database?");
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
  public static URLDecode getInstance()
  {
    // The cast assumes Config holds a URLDecode under this name.
    return (URLDecode)Config.getParam(getName());
  }

}
