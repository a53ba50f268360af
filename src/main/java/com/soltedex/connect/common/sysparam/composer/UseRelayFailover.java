/*
 * Declares whether delivery falls back to the mail farm on failure. It is off by default and
 * marked as never modified. Unlike its neighbours, its constructor sets no label.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

public final class UseRelayFailover extends BooleanSysParam {

    private static String name = "MSD.UseRelayFailover";
    private static String help = 
        "Should DMS use mail farm as a fail-over (instead of using CM for retries)";
    private static boolean defaultValue = false;

    public UseRelayFailover() {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_MAIL_SENDING);
        setUsageFrequencyCode(NEVER_MODIFIED);
    }

    public static String getName() {
        return name;
    }

    public static UseRelayFailover getInstance() {
        return (UseRelayFailover) Config.getParam(getName());
    }

}
