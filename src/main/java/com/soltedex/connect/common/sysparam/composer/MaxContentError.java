/*
 * Declares MS.MaxContentError, the number of consecutive content-fetch failures after which an
 * error is raised and fetching for that instance and url pauses. It ranges from 5 to 50 with
 * default 10, and getInstance reads it from Config by name.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public final class MaxContentError extends PositiveIntegerSysParam
{

    private static String name = "MS.MaxContentError";

    private static String help = "if number of consecutive content fetching failure exceeds this number, an "
                                    + "error will be raised and content fetching for current instant and url "
                                    + "will stop for a while";

    private static int defaultValue = 10;

    private static int min = 5;

    private static int max = 50;

    public MaxContentError()
    {
        super(name, help, defaultValue, min, max, true);
        // This one is filed under notification rather than content, unlike
        // MS.ContentFetchStopTimeSeconds, which sets how long the pause lasts.
        setCategoryCode(CATEGORY_NOTIFICATION);
        setUsageFrequencyCode(RARELY_MODIFIED);

        setLabel("Max number of content error before Mail Composer complains");
    }

    public static String getName()
    {
        return name;
    }

    public static MaxContentError getInstance()
    {
        return (MaxContentError) Config.getParam(getName());
    }
}
