/*
 * Declares a boolean setting held in Config under name, with default true and true as the last
 * argument to BooleanSysParam. Unlike most of its neighbours, the class is not final. The
 * constructor sets the database category and the never-modified code, and getInstance fetches the
 * shared object by that key.
 */
package com.soltedex.connect.common.sysparam.profiler;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

public class FetchBlockChronologically extends BooleanSysParam {
  private static String name = "PR.FetchBlockChronologically";
  private static String help = "The value of this system parameter determine how to fetch next block of log. Set it to true if you want it fetch chronologically (6.0.2), false otherwise (before 6.0.1).";
  private static boolean defaultValue = true;
    
  public FetchBlockChronologically() {
    super(name,help, defaultValue, true);
    setCategoryCode(CATEGORY_DATABASE);    
    setUsageFrequencyCode(NEVER_MODIFIED);
  }
  
  public static String getName() {
    return name;
  }

  /**
   * The cast throws ClassCastException if Config holds another class under this key.
   */
  public static FetchBlockChronologically getInstance() {
    return (FetchBlockChronologically) Config.getParam(getName());
  }
}
