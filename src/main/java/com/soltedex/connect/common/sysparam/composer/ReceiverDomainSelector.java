/*
 * Defines MS.ReceiverDomainSelector, a string selector that, per its help, is used when email
 * signing is on and must be set up in DNS. Its default is the empty string, and isValid accepts
 * any value. getInstance returns the instance registered in Config under that name.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.StringSysParam;

/**
 * This parameter stores the signature domain selector for outgoing messages.
 */
public final class ReceiverDomainSelector extends StringSysParam {
    private static String name = "MS.ReceiverDomainSelector";

    private static String defaultSelector = "";

    private static String help = "Receiver domain selector will " +
	    "be used if email signing is turned on. " +
            "Please contact your system administrator about how to set it up in DNS";

    public ReceiverDomainSelector() {
        super(name, help, defaultSelector, true);
	setCategoryCode(CATEGORY_MAIL_SENDING);
	setUsageFrequencyCode(NEVER_MODIFIED);
	setLabel("Selector for the receiving domain");
    }

	/**
	 * Returns true whatever the stored string is, so the empty default and any other text count as
	 * valid.
	 */
	public boolean isValid() {
	    return true;
	}

    public static String getName() { return name; }

    public static ReceiverDomainSelector getInstance() {

	return (ReceiverDomainSelector) Config.getParam(getName());
    }

}
