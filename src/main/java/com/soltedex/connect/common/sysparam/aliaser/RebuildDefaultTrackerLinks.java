/*
 * Defines the month window for rebuilding cached default tracker links, where 0 turns caching off
 * and 9999 covers every instance, and reports its own bounds by overriding the minimum and maximum
 * getters.
 */
package com.soltedex.connect.common.sysparam.aliaser;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public final class RebuildDefaultTrackerLinks extends PositiveIntegerSysParam {

  private static String       name =          "DBM.RebuildDefaultTrackerLinks";
  private static String       help =          "Specify the interval in months for which you want to rebuild default tracker links in cache for instances not older than m months. Specify 0 if you do not want to cache default tracker links. Specify 9999 if you want to cache default tracker links for all instances.";
  /**
   * By default, links are rebuilt for instances up to 24 months old.
   */
  private static int          defaultValue =  24;
  private static int          min          =  0;
  private static int          max          =  9999;

  public RebuildDefaultTrackerLinks() {
    super(name, help, defaultValue, min, max, true);
    setCategoryCode(CATEGORY_DATABASE);
    setUsageFrequencyCode(RARELY_MODIFIED);
    setLabel("Rebuild default tracker links in cache for instances not older than m months");
  }

  public static String getName() {
    return name;
  }

  public static RebuildDefaultTrackerLinks getInstance() {
    return (RebuildDefaultTrackerLinks)Config.getParam(getName());
  }

  /**
   * Returns the static max of 9999, the value the help text reserves for caching links for all
   * instances.
   */
  public int getMaximumValue() {
    return max;
  }

  public int getMinimumValue() {
    return min;
  }

}
