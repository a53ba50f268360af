/*
 * Registers the string parameter TR.TrackerHostSeparater, default "123", which its help text marks
 * as deprecated. It sets no category code, only the never-modified usage flag; getInstance fetches
 * it from Config by that key.
 */
package com.soltedex.connect.common.sysparam.tracker;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.StringSysParam;

public final class TrackerHostSeparater extends StringSysParam {
    private static String name = "TR.TrackerHostSeparater";
    private static String help = "(deprecated) separate user info from site URL. User info: custId.instId.evntId.linkId";
    private static String defaultValue = "123";

    public TrackerHostSeparater() {
        super(name, help, defaultValue, true);
        setUsageFrequencyCode(NEVER_MODIFIED);
    }

    public static String getName() {
        return name;
    }

    public static TrackerHostSeparater getInstance() {
        return (TrackerHostSeparater) Config.getParam(getName());
    }
}
