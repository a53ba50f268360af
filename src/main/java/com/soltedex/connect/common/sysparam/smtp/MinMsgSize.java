package com.soltedex.connect.common.sysparam.smtp;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

/*$DocDoclet$
 *
 * @brief  The minimum message size for the Receiver in bytes.
 * @description This parameter is used to specify the minimum size message that
 * the EmailReceiver accepts.
 *
 * $EndDocDoclet$
 */
public final class MinMsgSize extends PositiveIntegerSysParam {

  /* This is the name of the parameter */
  private static String name = "SMTP.MinMsgSize";

  /* This is the help text.  It should give a useful description of what */
  /* the parameter does and how changing its value might affect behavior */
  private static String help = "Minimum message size.";
                            
  /* This is the default value of the parameter. */
  private static int defaultValue = 0;

  /* Min/Max value for parameter */
  private static int min = 0;
  /**
   * 2*1024*1024 = 2097152 bytes; this stays below the 524288 minimum of MaxMsgSize only when set
   * under it, so the two limits can overlap.
   */
  private static int max = 2*1024*1024;

  /**
   * A default and minimum of 0 mean no lower size limit unless raised.
   */
  public MinMsgSize() {
    super(name, help, defaultValue, min, max, true);
    setCategoryCode(CATEGORY_MAIL_RECEIVING);
    setUsageFrequencyCode(NEVER_MODIFIED);          
  }

  public static String getName() {
    return name;
  }

  public static MinMsgSize getInstance() {
    // Looks up the registered instance by name and casts it.
    return (MinMsgSize) Config.getParam(getName());
  }

}
