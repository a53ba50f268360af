/*
 * Registers the string parameter TR.TrackerAbsoluteName with the default "kc"; per its help text,
 * 'none' means the field is not wanted. Only the usage frequency is set, so its category is
 * whatever the superclass assigns.
 */
package com.soltedex.connect.common.sysparam.tracker;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.StringSysParam;

public final class TrackerAbsoluteName extends StringSysParam {
    private static String name = "TR.TrackerAbsoluteName";
    private static String help = "(deprecated) name after host, use 'none' if you don't want this field.";
    private static String defaultValue = "kc";

    public TrackerAbsoluteName() {
        super(name, help, defaultValue, true);
        setUsageFrequencyCode(NEVER_MODIFIED);
    }

    public static String getName() {
        return name;
    }

    public static TrackerAbsoluteName getInstance() {
        return (TrackerAbsoluteName) Config.getParam(getName());
    }
}
