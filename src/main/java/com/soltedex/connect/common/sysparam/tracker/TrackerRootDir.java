/*
 * Registers the root directory of Tracker content as a string parameter under TR.TrackerRootDir,
 * defaulting to ".", in the network category and marked never modified; getInstance returns the
 * object Config holds under that key, cast to this class.
 */
package com.soltedex.connect.common.sysparam.tracker;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.StringSysParam;

public final class TrackerRootDir extends StringSysParam {
    private static String name = "TR.TrackerRootDir";
    private static String help = "specifies the root dir of Tracker content.";

    private static String defaultValue = ".";

    public TrackerRootDir() {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_NETWORK);
        setUsageFrequencyCode(NEVER_MODIFIED);
    }

    public static String getName() {
        return name;
    }

    public static TrackerRootDir getInstance() {
        return (TrackerRootDir) Config.getParam(getName());
    }
}
