package com.soltedex.connect.common.sysparam.dbm;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

/**
 * This is system parameter is to control the default size of the database cache for DomainTable.
 * 
 */
public final class DefaultDomainTableCache extends PositiveIntegerSysParam
{

  /** System Parameter name. **/
  private static String name = "DBM.DefaultDomainTableCache";

  /** System Parameter description. **/
  private static String help = "Default size for DomainTable's database cache";

  /** System Parameter default value. **/
  private static int defaultValue = 500;

  /** System Parameter min value range. **/
  private static int min = 100;

  /** System Parameter max value range. **/
  private static int max = 5000;

  /**
   * Public constructor.
   */
  public DefaultDomainTableCache()
  {
    // The cache size ranges from 100 to 5000 entries, with a default of 500.
    super(name, help, defaultValue, min, max, true);
    setCategoryCode(CATEGORY_DATABASE);
    setUsageFrequencyCode(NEVER_MODIFIED);
    // The label repeats the help text word for word.
    setLabel("Default size for DomainTable's database cache");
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
  public static DefaultDomainTableCache getInstance()
  {
    // The cast assumes the cached parameter under this name has this type.
    return (DefaultDomainTableCache)Config.getParam(getName());
  }

}
