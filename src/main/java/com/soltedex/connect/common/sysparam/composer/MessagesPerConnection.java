/*
 * Defines MSD.MessagesPerConnection, the number of messages sent over one SMTP connection before
 * it is closed. It defaults to 80 within a range of 10 to 1000 and is fetched from Config by name
 * through getInstance.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

/**
 * Maximum number of message that could be send through one SMTP connection
 * before it is closed.
 */
public final class MessagesPerConnection extends PositiveIntegerSysParam {
    private static String name = "MSD.MessagesPerConnection";

    private static String help = "Max number of messages we send through a " +
	    "SMTP connection before closing it";
    /**
     * With the default of 80, the 81st message would go over a fresh connection.
     */
    private static int defaultValue = 80;
    private static int min = 10;
    private static int max = 1000;

    public MessagesPerConnection() {
        super(name, help, defaultValue, min, max, true);
	setCategoryCode(CATEGORY_MAIL_SENDING);
	setUsageFrequencyCode(NEVER_MODIFIED);
    }

    public static String getName() { return name; }

    public static MessagesPerConnection getInstance() {

	return (MessagesPerConnection) Config.getParam(getName());
    }

}
