package com.soltedex.connect.common.sysparam.domaincfg;

import com.soltedex.connect.common.bl.sysparam.SysParamException;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

/**
 * System parameter to indicate the period of time (in seconds) after which
 * the domain config cache should be rebuilt.
 * A value of 0 will deactivate the automatic cache rebuild.
 *
 */

public final class PeriodToRebuildDomainConfigCache extends SecondSysParam {

  /**
   * Registry key under which Config stores this parameter.
   */
  private static String name = "DC.PeriodToRebuildDomainConfigCache";
  private static String help = "Define how often (in seconds) the DomainConfig cache should be rebuilt. " +
  		                         "Specify '0' if you want the DomainConfig cache to be updated "+
  		                         "incrementally but never rebuilt.";
  /**
   * The default of 0 lies below min, so it passes validation only because validateInt accepts 0
   * explicitly.
   */
  private static int defaultValue = 0;
  /**
   * Any nonzero value must fall from 30 to 5000000 seconds.
   */
  private static int min = 30;
  private static int max = 5000000;

  /** Creates a descriptor used for registration */

  public PeriodToRebuildDomainConfigCache() {
    super(name,help,defaultValue,min,max,true);
    this.setCategoryCode(CATEGORY_DATABASE);
    this.setUsageFrequencyCode(RARELY_MODIFIED);
    this.setLabel("Period to rebuild the aliaser.cache");
  }

  /** Returns the name of this parameter.
  * 
  * @return a String
  */
  public static String getName() {
    return name;
  }


  /**  Method to instantiate and return the current instance */
  public static PeriodToRebuildDomainConfigCache getInstance() {
    return (PeriodToRebuildDomainConfigCache)Config.getParam(getName());
  }
  
  /**
   * For this specific sysparam, using validateInt() to accept the 0 value.
   */
  @Override
  public void validateInt(int intInput) throws SysParamException {
     //accept this specific sysparam to set to zero value to disable the auto rebuild
     if (intInput != 0 && 
         (intInput < this.min || intInput > this.max)) {
       // Examples: 0 is accepted and disables the rebuild, 29 throws, 30 is accepted, and 5000001
       // throws.
       throw new SysParamException(intInput + " is invalid input for " +
           this.getLabel() +
           ".  Valid value is either 0 or any value between " + min + " and " + max);
     }
   }

}
