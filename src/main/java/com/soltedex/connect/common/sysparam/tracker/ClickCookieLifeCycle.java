/*
 * Registers the click cookie lifetime as a seconds-valued system parameter under the key
 * TR.ClickCookieLifeCycle, filed in the network category and marked never modified; getInstance
 * fetches the object Config holds under that key.
 */
package com.soltedex.connect.common.sysparam.tracker;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

public final class ClickCookieLifeCycle extends SecondSysParam {
    private static String name = "TR.ClickCookieLifeCycle";
    private static String help = "Specify the life of a customer cookie. Default is 1 day. Unit in seconds.";
    /**
     * 24*3600 = 86,400 seconds, inside min 1000 and max 604,800 (7*24*3600).
     */
    private static int defaultValue = 24*3600;
    private static int min = 1000;
    private static int max = 7 * 24*3600;

    public ClickCookieLifeCycle() {
        super(name, help, defaultValue, min, max, false);
        setCategoryCode(CATEGORY_NETWORK);
        setUsageFrequencyCode(NEVER_MODIFIED);
    }

    public static String getName() {
        return name;
    }

    public static ClickCookieLifeCycle getInstance() {
        return (ClickCookieLifeCycle) Config.getParam(getName());
    }

}
