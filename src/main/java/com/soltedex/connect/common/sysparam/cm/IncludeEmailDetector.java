/*
 * Defines a boolean setting for whether an email detector is included, on by default and filed in
 * the content category.
 */
package com.soltedex.connect.common.sysparam.cm;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

public final class IncludeEmailDetector extends BooleanSysParam {

  private static String       name =          "CM.IncludeEmailDetector";
  /**
   * Help is left empty; the question in the label carries the description.
   */
  private static String       help =          "";
  private static boolean       defaultValue =  true;

  public IncludeEmailDetector() {
    super(name, help, defaultValue,true);
    setCategoryCode(CATEGORY_CONTENT);
    setUsageFrequencyCode(RARELY_MODIFIED);
    setLabel("Include email detector?");
  }

  public static String getName() {
    return name;
  }

  public static IncludeEmailDetector getInstance() {
    return (IncludeEmailDetector)Config.getParam(getName());
  }

}
