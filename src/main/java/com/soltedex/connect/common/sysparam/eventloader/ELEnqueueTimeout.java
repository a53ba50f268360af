package com.soltedex.connect.common.sysparam.eventloader;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

/**
 * Seconds the Event Listener waits to enqueue on a full queue before restarting. 0 disables the
 * restart.
 */
public final class ELEnqueueTimeout extends SecondSysParam {

  private static String name = "EL.EnqueueTimeout";
  private static String help =  "Number of seconds the Event Listener will wait when enqueuing a request " +
                                "before restarting automatically if the queue is full " +
                                "(Note: set this to 0, to deactivate the automatic restart).";
  /**
   * Unlike most sibling time parameters, min is 0, so the disabling value 0 is inside the accepted
   * range of 0 to 300.
   */
  private static int defaultValue = 0;
  private static int min = 0;
  private static int max = 300;

  /** Creates a descriptor used for registration */

  public ELEnqueueTimeout() {
    super(name, help, defaultValue, min, max, false);
    this.setCategoryCode(CATEGORY_NETWORK);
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
  public static ELEnqueueTimeout getInstance() {
    return (ELEnqueueTimeout)Config.getParam(getName());
  }
}
