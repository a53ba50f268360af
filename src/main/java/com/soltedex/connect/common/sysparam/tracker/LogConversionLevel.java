/*
 * Registers the conversion logging level as a positive integer under TR.LogConversionLevel,
 * limited to 1 through 3 with a default of 1, in the database category and marked rarely modified.
 * Its help text is empty, so only the label "Level to log conversion" describes it.
 */
package com.soltedex.connect.common.sysparam.tracker;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public final class LogConversionLevel extends PositiveIntegerSysParam {
    private static String name = "TR.LogConversionLevel";
    private static String help = "";
    private static int defaultValue = 1;
    private static int min = 1;
    private static int max = 3;

    public LogConversionLevel() {
        super(name, help, defaultValue, min, max, false);
        setCategoryCode(CATEGORY_DATABASE);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("Level to log conversion");
    }

    public static String getName() {
        return name;
    }

    public static LogConversionLevel getInstance() {
        return (LogConversionLevel) Config.getParam(getName());
    }
}
