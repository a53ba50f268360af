package com.soltedex.connect.common.sysparam.domaincfg;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

/** 
 * System parameter to indicate the number of seconds a client will wait
 * for the domain configuration cache to be ready;
 * if the time is exceeded, an Alert will be escalated. 
 *
 */

public final class DCMaxWaitTimeToBeReady extends SecondSysParam {

  /**
   * Registry key under which Config stores this parameter.
   */
  private static String name = "DC.DCMaxWaitTimeToBeReady";
  private static String help = 
          "The number of seconds a client will wait for domain configuration cache "
          + "before escalating an Alert";  
          
  /**
   * Default wait is 240 seconds, accepted from 10 to 300, so a wait can never exceed five minutes.
   */
  private static int defaultValue = 240;
  private static int min = 10;
  private static int max = 300;
  
  /** Creates a descriptor used for registration */

  public DCMaxWaitTimeToBeReady() {
    // No category code is set here, unlike most sibling parameters.
    super(name,help,defaultValue,min,max,true);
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
  public static DCMaxWaitTimeToBeReady getInstance() {
    return (DCMaxWaitTimeToBeReady)Config.getParam(getName());
  }
}
