package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

/**
 * System parameter used to define the length of period after which
 * the content cache is cleared of stale items.
 */
public class TimeToClearContentCache extends SecondSysParam {

    private static String name = "CT.TimeToClearContentCache";
    private static String help = 
        "Define the length of period after which the " + 
        "content cache is cleared of stale items (seconds)";
    private static int defaultValue = 600; // 10 minutes
    /**
     * A minimum of 0 allows a zero period; what zero does is decided by the cache code that reads
     * it.
     */
    private static int min = 0; // no minimum
    /**
     * 86400 seconds, so the longest configurable period is one day.
     */
    private static int max = 24 * 60 * 60; // 1 day

    /**
     * Creates a new instance of this system parameter.
     */
    public TimeToClearContentCache() {
        // Unlike most parameters here, no label is set.
        super(name, help, defaultValue, min, max, true);
        setCategoryCode(CATEGORY_CONTENT);
        setUsageFrequencyCode(SOMETIMES_MODIFIED);
    }

    /**
     * Answers name of this system parameter.
     *
     * @return Name of this system parameter
     */
    public static String getName() {
        return name;
    }

    /**
     * Returns the instance registered with Config.
     *
     * @return the TimeToClearContentCache instance
     */
    public static TimeToClearContentCache getInstance(){
        return (TimeToClearContentCache) Config.getParam(getName());
    }

}
