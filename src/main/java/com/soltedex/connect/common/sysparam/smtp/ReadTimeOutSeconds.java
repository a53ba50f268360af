package com.soltedex.connect.common.sysparam.smtp;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

/*$DocDoclet$
*
* @brief  Number of seconds EmailReceiver will wait for a command from outside Client.
* @description This parameter is used to specify the length of time the EmailReceiver will
* wait before timing out if the client doesn't send a command.
* $EndDocDoclet$
*
*/
public final class ReadTimeOutSeconds extends SecondSysParam {

  /* This is the name of the parameter */
  private static String name = "SMTP.ReadTimeOutSeconds";

  /* This is the help text.  It should give a useful description of what */
  /* the parameter does and how changing its value might affect behavior */
  private static String help = "Read timeout for SMTP Receiver in seconds. " + 
                               "This is how long to wait for a command from the SMTP client.";
                            
  /* This is the default value of the parameter. */
  private static int defaultValue = 120;

  /* Min/Max value for parameter */
  private static int min = 30;
  /**
   * The bounds allow a read timeout from 30 seconds to 10 minutes.
   */
  private static int max = 600;

  /**
   * The default of 120 seconds is two minutes of waiting for the next client command.
   */
  public ReadTimeOutSeconds() {
    super(name, help, defaultValue, min, max, true);
    setCategoryCode(CATEGORY_MAIL_RECEIVING);
    setUsageFrequencyCode(RARELY_MODIFIED); 
    // A label is set here, so this parameter shows a readable name in addition to its key.
    setLabel("SMTP Receive time-out in seconds");
  }

  public static String getName() {
    return name;
  }

  public static ReadTimeOutSeconds getInstance() {
    // Looks up the registered instance by name and casts it.
    return (ReadTimeOutSeconds) Config.getParam(getName());
  }
}
