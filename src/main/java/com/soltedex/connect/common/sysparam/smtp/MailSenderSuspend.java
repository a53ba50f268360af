package com.soltedex.connect.common.sysparam.smtp;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

/*$DocDoclet$
 *
 * @brief  Determines whether the MailSender is or is not currently sending mail.
 * @description Setting this parameter to true suspends the MailSender service
 * from sending emails.
 * $EndDocDoclet$
 */
public class MailSenderSuspend extends BooleanSysParam {

  /* This is the name of the parameter */
  private static String name = "MS.MailSenderSuspend";

  /* This is the help text.  It should give a useful description of what */
  /* the parameter does and how changing its value might affect behavior */
  private static String help = "The value of this parameter should always false.  Don't change " + 
                               "it unless you know what you are doing.";
                            
  /* This is the default value of the parameter. */
  private static boolean defaultValue = false;

  /**
   * Defaults to false, so mail is sent unless this is switched on.
   */
  public MailSenderSuspend() {
    // The fourth constructor argument is true, as in the other parameters of this package.
    super(name, help, defaultValue, true);
    setCategoryCode(CATEGORY_MAIL_SENDING);
    setUsageFrequencyCode(NEVER_MODIFIED);          
  }

  public static String getName() {
    return name;
  }

  public static MailSenderSuspend getInstance() {
    // Looks up the registered instance by name; the cast assumes Config holds a MailSenderSuspend
    // under that name.
    return (MailSenderSuspend) Config.getParam(getName());
  }
}
