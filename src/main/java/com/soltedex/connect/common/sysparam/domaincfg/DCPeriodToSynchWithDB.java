package com.soltedex.connect.common.sysparam.domaincfg;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

/**
 * System parameter to indicate the period of time (in seconds) after which
 * the domain config cache should be synchronized with the database.
 *
 */

public final class DCPeriodToSynchWithDB extends SecondSysParam {

  /**
   * Registry key under which Config stores this parameter.
   */
  private static String name = "DC.PeriodToSynchWithDB";
  private static String help = 
          "Define the period of time after which domain config cache should synch with DB (seconds)";
  /**
   * Default sync period is 120 seconds, accepted from 1 to 600 seconds.
   */
  private static int defaultValue = 120;
  private static int min = 1;
  private static int max = 600;

  /** Creates a descriptor used for registration */

  public DCPeriodToSynchWithDB() {
    // Default and bounds are passed to the superclass, which holds them for this parameter.
    super(name,help,defaultValue,min,max,true);
    this.setCategoryCode(CATEGORY_CONTENT);
    this.setUsageFrequencyCode(NEVER_MODIFIED);
  }

  /** Returns the name of this parameter.
  * 
  * @return a String
  */
  public static String getName() {
    return name;
  }


  /**  Method to instantiate and return the current instance */
  public static DCPeriodToSynchWithDB getInstance() {
    return (DCPeriodToSynchWithDB)Config.getParam(getName());
  }

}
