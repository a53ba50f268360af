package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

/**
 * this parameter specifies maximum number of times, we should try to send one
 * email. Example value - 5. So we will try total of 5 times.
 */
public final class MaxNumberOfRetries extends PositiveIntegerSysParam {
    /**
     * Despite the class name, the value counts total send attempts, not retries after the first.
     */
    private static String name = "MS.MaxNumberOfRetries";

    private static String help = "Maximum number of send attempts before giving up";

    /**
     * Default 5 means five attempts in all, within the range 1..10; a value of 1 means a single
     * try.
     */
    private static int defaultValue = 5;
    private static int min = 1;
    private static int max = 10;

    public MaxNumberOfRetries() {
        super(name, help, defaultValue, min, max, false);
	setCategoryCode(CATEGORY_NOTIFICATION);
	setUsageFrequencyCode(RARELY_MODIFIED);
	setLabel("Max number of retries");
    }

    public static String getName() { return name; }

    /**
     * The cast assumes Config stores a MaxNumberOfRetries under this name.
     */
    public static MaxNumberOfRetries getInstance() {

	return (MaxNumberOfRetries) Config.getParam(getName());
    }

}
