/*
 * Declares a final boolean setting held in Config under name. The constructor passes
 * BooleanSysParam a default of true and true as the last argument, then sets the database category
 * and the never-modified code. getInstance looks up the shared object by that key and casts it
 * back.
 */
package com.soltedex.connect.common.sysparam.profiler;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

public final class CheckFirstClick
    extends BooleanSysParam {

  private static String name = "PR.CheckFirstClick";
  private static String help = "If true, Profiler updates \"Messages Clicked\" for the first click only. If false,  Messages Clicked = Links clicked. (False is faster, but Messages Clicked is not calculated.)";
  private static boolean defaultValue = true ;

  public CheckFirstClick() {
    super(name,help, defaultValue, true);
    setCategoryCode(CATEGORY_DATABASE);
    setUsageFrequencyCode(NEVER_MODIFIED);
  }

  public static String getName() {
    return name;
  }

  /**
   * The cast raises ClassCastException if the object stored under this key is of another class.
   */
  public static CheckFirstClick getInstance() {
    return (CheckFirstClick)Config.getParam(getName());
  }
}
