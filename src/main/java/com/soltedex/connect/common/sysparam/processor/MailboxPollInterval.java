/*
 * Declares a minute-based setting held in Config under name. The constructor passes MinuteSysParam
 * a default of 10, bounds 1 and 100 and true, then sets the mail-receiving category, the
 * sometimes-modified code and a label that names the unit. getInstance returns the shared object
 * for that key.
 */
package com.soltedex.connect.common.sysparam.processor;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.MinuteSysParam;

/**
 * This Class specifies how many minutes the system should wait between poll's on
 * the customer's mailbox.
 */
public class MailboxPollInterval extends MinuteSysParam {
  /**
   * A fixed serialization id keeps the serialized form's id the same even if the class changes; no
   * other setting shown here declares one.
   */
  private static final long serialVersionUID = 1L;

  private static String name = "MR.MailboxPollInterval";
  private static String help = "Number of minutes between mailbox polling for new mails.";
  private static int defaultValue = 10;
  private static int min = 1;
  /**
   * With 100 minutes as the maximum, the longest gap between polls is 1 hour 40 minutes.
   */
  private static int max = 100;

  public MailboxPollInterval() {
    super(name, help, defaultValue, min, max, true);
    setCategoryCode(CATEGORY_MAIL_RECEIVING);
    setUsageFrequencyCode(SOMETIMES_MODIFIED);
    setLabel("Interval for Mailbox polling (in minutes)");
  }

  public static String getName() {
    return name;
  }

  public static MailboxPollInterval getInstance() {
    return (MailboxPollInterval)Config.getParam(getName());
  }

}
