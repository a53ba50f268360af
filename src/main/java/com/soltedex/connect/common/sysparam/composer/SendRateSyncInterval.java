/*
 * Defines MS.SendRateSyncInterval, the number of seconds between syncs of the email send rate. It
 * defaults to 60 within a range of 30 to 1800 and is fetched from Config by name through
 * getInstance.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

/**
 * Time interval in seconds at which the email send rate is synced.
 */
public final class SendRateSyncInterval extends PositiveIntegerSysParam {

    private static String name = "MS.SendRateSyncInterval";

    private static String help =
	    "Time interval in seconds, to sync the email send rate.";

    /**
     * The bounds run from 30 seconds to 1800 seconds, which is 30 minutes; the default of 60 is
     * one sync per minute.
     */
    private static int defaultValue = 60;
    private static int min = 30;
    private static int max = 1800;

    /**  Constructor for SendRateSyncInterval */
    public SendRateSyncInterval() {
        super(name, help, defaultValue, min, max, true);
	setCategoryCode(CATEGORY_MAIL_SENDING);
	setUsageFrequencyCode(NEVER_MODIFIED);
	setLabel("Mail send rate sync interval (in seconds)");
    }

    /**
     * @see com.soltedex.connect.common.sysparam.SysParam#getName()
     */
    public static String getName() { return name; }

    /**
     * @return SendRateSyncInterval parameter
     */
    public static SendRateSyncInterval getInstance() {

	return (SendRateSyncInterval) Config.getParam(getName());
    }

}
