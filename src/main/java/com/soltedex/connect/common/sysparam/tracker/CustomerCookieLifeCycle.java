/*
 * Registers the customer cookie lifetime, in seconds, under TR.CustomerCookieLifeCycle in the
 * network category, marked never modified; getInstance fetches it from Config by that key.
 */
package com.soltedex.connect.common.sysparam.tracker;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

public final class CustomerCookieLifeCycle extends SecondSysParam {
    private static String name = "TR.CustomerCookieLifeCycle";
    private static String help = "Specify the life of a customer cookie. Default is 1 year. Unit in seconds.";
    /**
     * 365*24*3600 = 31,536,000 seconds, which lies between min 10,000 and max 51,200,000, the
     * bounds passed to the superclass.
     */
    private static int defaultValue = 365*24*3600;
    private static int min = 10000;
    private static int max = 51200000;

    public CustomerCookieLifeCycle() {
        super(name, help, defaultValue, min, max, false);

        setCategoryCode(CATEGORY_NETWORK);
        setUsageFrequencyCode(NEVER_MODIFIED);
    }

    public static String getName() {
        return name;
    }

    public static CustomerCookieLifeCycle getInstance() {
        return (CustomerCookieLifeCycle) Config.getParam(getName());
    }

}
