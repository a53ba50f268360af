package com.soltedex.connect.common.sysparam.dbm;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

/**
 * This is system parameter is to control the default size of the database cache for LinkTable.
 * 
 */
public final class DefaultLinkTableCache extends PositiveIntegerSysParam
{

  /** System Parameter name. **/
  private static String name = "DBM.DefaultLinkTableCache";

  /** System Parameter description. **/
  private static String help = "Default size for LinkTable's database cache";

  /** System Parameter default value. **/
  private static int defaultValue = 1500;

  /** System Parameter min value range. **/
  private static int min = 100;

  /** System Parameter max value range. **/
  private static int max = 10000;

  /**
   * Public constructor.
   */
  public DefaultLinkTableCache()
  {
    // The cache size ranges from 100 to 10000, with a default of 1500, three times the DomainTable
    // default.
    super(name, help, defaultValue, min, max, true);
    setCategoryCode(CATEGORY_DATABASE);
    setUsageFrequencyCode(NEVER_MODIFIED);
    setLabel("Default size for LinkTable's database cache");
  }

  /**
   * Returns Name.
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
  public static DefaultLinkTableCache getInstance()
  {
    // The cast assumes Config holds a DefaultLinkTableCache under this name.
    return (DefaultLinkTableCache)Config.getParam(getName());
  }

}
