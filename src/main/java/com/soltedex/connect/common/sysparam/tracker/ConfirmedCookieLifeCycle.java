/*
 * Registers the confirmed cookie lifetime in seconds under TR.ConfirmedCookieLifeCycle, placed in
 * the network category and flagged never modified; getInstance returns the object Config holds
 * under that key.
 */
package com.soltedex.connect.common.sysparam.tracker;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

public final class ConfirmedCookieLifeCycle extends SecondSysParam {
    private static String name = "TR.ConfirmedCookieLifeCycle";
    private static String help = "Specify the life of a confirmed cookie. Default is half hour. Unit in seconds.";
    /**
     * 1800 seconds is 30 minutes, inside the allowed range of 180 to 86,400 (24*3600).
     */
    private static int defaultValue = 1800;
    private static int min = 180;
    private static int max = 24*3600;

    public ConfirmedCookieLifeCycle() {
        super(name, help, defaultValue, min, max, false);

        setCategoryCode(CATEGORY_NETWORK);
        setUsageFrequencyCode(NEVER_MODIFIED);
    }

    public static String getName() {
        return name;
    }

    public static ConfirmedCookieLifeCycle getInstance() {
        return (ConfirmedCookieLifeCycle) Config.getParam(getName());
    }

}
