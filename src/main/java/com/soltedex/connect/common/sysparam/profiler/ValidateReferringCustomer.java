/*
 * Declares the final boolean system parameter PR.ValidateReferringCustomer, default false, and
 * getInstance returns the object Config holds under that key.
 */
package com.soltedex.connect.common.sysparam.profiler;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

/**
 * Sysparam indicating whether Profiler validates the referring customer before accepting references.
 */
public final class ValidateReferringCustomer extends BooleanSysParam
{
  private static String name = "PR.ValidateReferringCustomer";
  private static String help = "If true, Profiler will validate the referring customer before accepting references.";
  private static boolean defaultValue = false;

  public ValidateReferringCustomer()
  {
    super (name, help, defaultValue, true);
    setCategoryCode (CATEGORY_DATABASE);
    // RARELY_MODIFIED, matching SubscribeReferredCustomer.
    setUsageFrequencyCode (RARELY_MODIFIED);
  }

  public static String getName() 
  {
    return name;
  }
  
  public static ValidateReferringCustomer getInstance()
  {
    // The cast throws ClassCastException if another type is registered under this key.
    return (ValidateReferringCustomer) Config.getParam(getName());
  }
}
