/*
 * Declares the final boolean system parameter PR.SubscribeReferredCustomer, default false, and
 * getInstance returns the object Config holds under that key.
 */
package com.soltedex.connect.common.sysparam.profiler;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

/**
 * Sysparam indicating whether Profiler subscribes the referred customer to the corresponding conversation.
 */
public final class SubscribeReferredCustomer extends BooleanSysParam
{
  private static String name = "PR.SubscribeReferredCustomer";
  private static String help = "If true, Profiler will subscribe the referred customer to the corresponding conversation.";
  private static boolean defaultValue = false;

  public SubscribeReferredCustomer()
  {
    super (name, help, defaultValue, true);
    setCategoryCode (CATEGORY_DATABASE);
    // Marked RARELY_MODIFIED, like ValidateReferringCustomer, rather than the NEVER_MODIFIED that
    // most parameters here use.
    setUsageFrequencyCode ( RARELY_MODIFIED);
  }
  
  public static String getName()
  {
    return name;
  }
  
  public static SubscribeReferredCustomer getInstance()
  {
    // A null from the lookup stays null after the cast.
    return (SubscribeReferredCustomer) Config.getParam(getName());
  }
}
