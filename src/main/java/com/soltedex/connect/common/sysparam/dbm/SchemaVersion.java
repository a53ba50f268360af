package com.soltedex.connect.common.sysparam.dbm;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.StringSysParam;

/**
 * This SysParam plays a role of the database schema marker.
 */
public final class SchemaVersion extends StringSysParam
{

  /**
   * The name of this SysParam.
   */
  private static String name = "DB.SchemaVersion";

  /**
   * A description of what this SysParam does.
   */
  private static String help = "";

  /**
   * Default value.
   */
  private static String defaultValue = "";

  /**
   * Constructor for SchemaVersion.
   */
  public SchemaVersion()
  {
    super(name, help, defaultValue, true);
  }

  /**
   * Valid only if the stored value equals the default value,
   * ignoring case.
   */
  public boolean isValid()
  {
    // The value is read without the cache, so the check reflects the stored value at the moment it
    // is called.
    return getValueNoCache().equalsIgnoreCase(defaultValue);
  }

  /**
   * Return the name of this SysParam.
   */
  public static String getName()
  {
    return name;
  }

  /**
   * Return an instance of this SysParam.
   */
  public static SchemaVersion getInstance()
  {
    // The cast relies on Config returning a SchemaVersion for this name.
    return (SchemaVersion)Config.getParam(getName());
  }
}
