/*
 * Registers a boolean under TR.UseCookie, true by default, that the help text ties to Tracker
 * planting a cookie on clicks and conversions. It sits in the network category and is marked
 * rarely modified; getInstance reads it from Config by that key.
 */
package com.soltedex.connect.common.sysparam.tracker;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

public final class UseCookie extends BooleanSysParam {
    private static String name = "TR.UseCookie";
    private static String help = "The parameter determines if Tracker will plant cookie when receiving click/conversions";
    private static boolean defaultValue = true;

    public UseCookie() {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_NETWORK);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("use Cookie");
    }

    public static String getName() {
        return name;
    }

    public static UseCookie getInstance() {
        return (UseCookie) Config.getParam(getName());
    }
}
