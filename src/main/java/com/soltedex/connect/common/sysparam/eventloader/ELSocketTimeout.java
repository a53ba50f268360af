package com.soltedex.connect.common.sysparam.eventloader;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

/**
 * Socket timeout for the Event loader, in seconds.
 */
public final class ELSocketTimeout extends SecondSysParam {

  private static String name = "EL.SocketTimeout";
  private static String help = "";
  /**
   * Default timeout is 60 seconds, accepted from 10 to 120.
   */
  private static int defaultValue = 60;
  private static int min = 10;
  private static int max = 120;
  

  /** Creates a descriptor used for registration */
  public ELSocketTimeout() {
    super(name,help,defaultValue,min,max,false);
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
  public static ELSocketTimeout getInstance() {
    return (ELSocketTimeout)Config.getParam(getName());
  }

}
