package com.soltedex.connect.common.sysparam.dbm;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

/**
 * Retention time (in days) of the history of deleted customer attributes.
 */
public class RetainCustomerAttributesHistory extends PositiveIntegerSysParam
{
  /**
   * A fixed serialVersionUID keeps serialized instances compatible across recompiles. Change it
   * only if the serialized form really changes.
   */
  private static final long serialVersionUID = -1127236596632014096L;
  private static String name = "DBM.RetainCustomerAttributesHistory";
  private static String help =
    "Retention time (in days) of the history of deleted customer attributes.";

  /**
   * The default of 90 days lies inside the range of 30 to 99999 set below.
   */
  private static int defaultValue = 90;

  private static int min = 30;
  private static int max = 99999;

  /**
   * Creates a new <code>RetainCustomerAttributesHistory</code> instance.
   */
  public RetainCustomerAttributesHistory()
  {
    super(name, help, defaultValue, min, max, true);
    setCategoryCode(CATEGORY_DATABASE);
    setUsageFrequencyCode(RARELY_MODIFIED);
    setLabel("Days to retain customer attributes history");
  }

  /**
   * Returns the name of this SysParam.
   */
  public static String getName()
  {
    return name;
  }

  /**
   * Returns an instance of this SysParam.
   */
  public static RetainCustomerAttributesHistory getInstance()
  {
    // The cast relies on Config returning a RetainCustomerAttributesHistory for this name.
    return (RetainCustomerAttributesHistory)Config.getParam(getName());
  }
}
