/*
 * Defines the setting for how often link aliasing synchronizes with the database, an integer
 * between 1 and 100 with a default of 10, filed under the content category and flagged as never
 * modified.
 */
package com.soltedex.connect.common.sysparam.aliaser;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

public final class PeriodToSynchWithDB extends SecondSysParam {
  private static String  name         = "LA.PeriodToSynchWithDB";
  private static String  help         = "Define the length of period that LA should synch with DB";
  private static int     defaultValue = 10;
  private static int     min          = 1;
  private static int     max          = 100;

  public PeriodToSynchWithDB() {
    super(name, help, defaultValue, min, max, true);
    setCategoryCode(CATEGORY_CONTENT);
    setUsageFrequencyCode(NEVER_MODIFIED);
  }

  public static String getName() {
    return name;
  }

  /**
   * Returns the instance Config keeps under "LA.PeriodToSynchWithDB" rather than building a new
   * object.
   */
  public static PeriodToSynchWithDB getInstance() {
    return (PeriodToSynchWithDB) Config.getParam(getName());
  }
}
