/*
 * Registers the string parameter TR.ConversionKeyword, defaulting to "conversions", in the network
 * category and marked never modified. Callers reach the live value through getInstance, which
 * looks the object up in Config by name and casts it.
 */
package com.soltedex.connect.common.sysparam.tracker;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.StringSysParam;

public final class ConversionKeyword extends StringSysParam {
    private static String name = "TR.ConversionKeyword";
    private static String help = "The keyword that identifies the beginning of a conversion";
    private static String defaultValue = "conversions";

    public ConversionKeyword() {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_NETWORK);
        setUsageFrequencyCode(NEVER_MODIFIED);
    }

    public static String getName() {
        return name;
    }

    public static ConversionKeyword getInstance() {
        return (ConversionKeyword) Config.getParam(getName());
    }

}
