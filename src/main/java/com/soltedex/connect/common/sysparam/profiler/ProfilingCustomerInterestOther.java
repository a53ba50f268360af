/*
 * Declares the boolean system parameter PR.ProfilingCustomerInterestOther, default true, and
 * offers two ways to obtain it: the object Config holds under its key, or a new object that has
 * been through syncWithDatabase.
 */
package com.soltedex.connect.common.sysparam.profiler;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

/**
 * Sysparam to enable/disable profiling customer interest for tracker and conversion
 */
public class ProfilingCustomerInterestOther extends BooleanSysParam
{

  private static String name = "PR.ProfilingCustomerInterestOther";
  private static String help = "This value of this system parametershould be set to true to profile customer interest for Tracker/Conversion and set to false to disable profiling customer interest for tracker and conversion.";
  private static boolean defaultValue = true;

  public ProfilingCustomerInterestOther()
  {
    super(name, help, defaultValue, true);
    setCategoryCode(CATEGORY_DATABASE);
    setUsageFrequencyCode(NEVER_MODIFIED);
  }

  public static String getName()
  {
    return name;
  }

  public static ProfilingCustomerInterestOther getInstance()
  {
    // Because of the cast, a different type registered under this key fails with
    // ClassCastException, and a null lookup result is returned as null.
    return (ProfilingCustomerInterestOther) Config.getParam(getName());
  }

  /** Get a new instance of the sysparam, not from the param store */
  public static ProfilingCustomerInterestOther getNewInstance()
  {
    ProfilingCustomerInterestOther newSysParam = new ProfilingCustomerInterestOther();
    // The sync runs before the return, so callers only receive the object after syncWithDatabase
    // has run on it, and the object is a different reference from the one getInstance returns.
    newSysParam.syncWithDatabase();
    return newSysParam;
  }
}
