/*
 * Defines a boolean setting deciding whether customer status is ignored when subscriptions are
 * created, defaulting to false, filed in the database category and registered with Config under
 * its name key.
 */
package com.soltedex.connect.common.sysparam.cm;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

public final class IgnoreCustStatusInSubscriptions extends BooleanSysParam {

  private static String       name =          "CM.IgnoreCustStatusInSubscriptions";
  /**
   * Help is empty, so the label set in the constructor is the only text here describing the
   * setting.
   */
  private static String       help =          "";
  private static boolean       defaultValue =  false;

  public IgnoreCustStatusInSubscriptions() {
    super(name, help, defaultValue,true);
    setCategoryCode(CATEGORY_DATABASE);
    setUsageFrequencyCode(RARELY_MODIFIED);
    setLabel("Ignore customer status when creating subscriptions?");
  }

  public static String getName() {
    return name;
  }

  public static IgnoreCustStatusInSubscriptions getInstance() {
    return (IgnoreCustStatusInSubscriptions)Config.getParam(getName());
  }

}
