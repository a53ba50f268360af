package com.soltedex.connect.common.sysparam.smtp;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

/*$DocDoclet$
*
* @brief  The default maximum message size for the EmailReceiver.
* @description This parameter is used to specify the maximum size message that
* the EmailReceiver accepts.
*
* $EndDocDoclet$
*/
public final class MaxMsgSize extends PositiveIntegerSysParam {

  /* This is the name of the parameter */
  private static String name = "SMTP.MaxMsgSize";

  /* This is the help text.  It should give a useful description of what */
  /* the parameter does and how changing its value might affect behavior */
  private static String help = "Maximum message size = 1024x1024x10.  Larger messages " +
                               "are rejected by the Receiver. " +
                               "(Note: this size should always be large enough " +
                               " to accept bounced mail.)";
                            
  /* This is the default value of the parameter. */
  private static int defaultValue = 1048576; 

  /* Min/Max value for parameter */
  private static int min = 524288;
  /**
   * 10*1024*1024 = 10485760 bytes, which is the 1024x1024x10 named in the help text.
   */
  private static int max = 10*1024*1024;

  /**
   * The default of 1048576 bytes (1024*1024) sits between the minimum of 524288 (512*1024) and the
   * maximum of 10485760.
   */
  public MaxMsgSize() {
    // Any new minimum must still leave room for bounced mail, as the help text warns.
    super(name, help, defaultValue, min, max, true);
    setCategoryCode(CATEGORY_MAIL_RECEIVING);
    setUsageFrequencyCode(NEVER_MODIFIED);          
  }

  public static String getName() {
    return name;
  }

  public static MaxMsgSize getInstance() {
    return (MaxMsgSize) Config.getParam(getName());
  }
}
