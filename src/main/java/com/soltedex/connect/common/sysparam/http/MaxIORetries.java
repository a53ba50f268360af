package com.soltedex.connect.common.sysparam.http;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

/**
 * Define maximum number of retries for I/O failure.
 * 
 */
public final class MaxIORetries extends PositiveIntegerSysParam {

    private static String name = "HT.MaxIORetries";

    private static String help = "The maximum number of times that a given "
            + " HTTP connection will retry a transient IO failure.";

    /**
     * The default of 10 retries lies within the allowed range of 1 to 100.
     */
    private static int defaultValue = 10;

    /**
     * The minimum of 1 means at least one retry is always permitted, so retries cannot be
     * configured to zero.
     */
    private static int min = 1;

    private static int max = 100;

    public MaxIORetries() {
        super(name, help, defaultValue, min, max, true);
        setCategoryCode(CATEGORY_NETWORK);
        setUsageFrequencyCode(NEVER_MODIFIED);
    }

    public static String getName() {
        return name;
    }

    /**
     * Returns the maximum I/O retries system parameter instance.
     * 
     * @return maximum I/O retries system parameter
     * 
     */
    public static MaxIORetries getInstance() {
        // The cast assumes Config registered a MaxIORetries under this key.
        return (MaxIORetries) Config.getParam(getName());
    }
}
