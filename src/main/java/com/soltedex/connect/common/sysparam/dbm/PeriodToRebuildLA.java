package com.soltedex.connect.common.sysparam.dbm;

import com.soltedex.connect.common.bl.sysparam.SysParamException;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.MinuteSysParam;

/**
 * This is system parameter is to specify the amount of time in minutes between rebuild.
 * 
 */
public final class PeriodToRebuildLA extends MinuteSysParam
{

  /** System Parameter name. **/
  private static String name = "DBM.PeriodToRebuildLA";

  /** System Parameter description. **/
  private static String help =
      "Define how often (in minutes) the aliaser.cache should be rebuilt. "
          + "Specify '0' if you want the aliaser.cache "
          + "to be updated incrementally but never rebuilt.";

  /** System Parameter default value. **/
  private static int defaultValue = 0;

  /** System Parameter min value range. **/
  private static int min = 30; // Minimum is 30 minutes.

  /** System Parameter max value range. **/
  private static int max = 5000000;

  /**
   * Public constructor.
   */
  public PeriodToRebuildLA()
  {
    // min and max are passed to the base class as well, but validateInt below decides which values
    // are accepted.
    super(name, help, defaultValue, min, max, true);
    setCategoryCode(CATEGORY_DATABASE);
    setUsageFrequencyCode(RARELY_MODIFIED);
    setLabel("Period to rebuild the aliaser.cache");
  }

  /**
   * Returns Name.
   * 
   * @return Name of the item
   */
  public static String getName()
  {
    return name;
  }

  /**
   * Return an instance of this sys param from cache.
   * 
   * @return instance of this sys param
   */
  public static PeriodToRebuildLA getInstance()
  {
    // The cast assumes Config holds a PeriodToRebuildLA under this name.
    return (PeriodToRebuildLA)Config.getParam(getName());
  }

  /**
   * Accepts 0 (never rebuild) or any value between min and max.
   * 
   * @param intInput
   *          the input values
   */
  @Override
  public void validateInt(int intInput) throws SysParamException
  {
    // Zero means "never rebuild", so it skips the range check even though it is below min.
    if ((intInput != 0))
    {
      // The check for a negative value is already covered by intInput < min, since min is 30; for
      // example 15 and -1 are rejected and 30 is accepted.
      if ((intInput < 0) || (intInput < min) || (intInput > max))
      {
        throw new SysParamException("" + intInput
            + " is invalid input for " + getLabel() + ".  Valid value is either 0 or any value between " + min + " and " + max);
      }
    }
  }

}
