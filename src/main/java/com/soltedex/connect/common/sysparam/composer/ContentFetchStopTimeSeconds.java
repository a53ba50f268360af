/*
 * Declares MS.ContentFetchStopTimeSeconds, the wait in seconds after MS.MaxContentError is reached
 * before content for a url and instance is fetched again. getInstance fetches it from Config by
 * name.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

public final class ContentFetchStopTimeSeconds extends SecondSysParam
{

    private static String name = "MS.ContentFetchStopTimeSeconds";

    private static String help = "when MS.MaxContentError reached,  wait for this amount of time before we "
                                    + "can fetch this content(url + instanceId) again";

    /**
     * 600 seconds is ten minutes; the bounds run from 100 seconds (under two minutes) to 1000
     * seconds (about 17 minutes).
     */
    private static int defaultValue = 600;

    private static int min = 100;

    private static int max = 1000;

    public ContentFetchStopTimeSeconds()
    {
        super(name, help, defaultValue, min, max, false);
        setCategoryCode(CATEGORY_CONTENT);
        setUsageFrequencyCode(NEVER_MODIFIED);
    }

    public static String getName()
    {
        return name;
    }

    public static ContentFetchStopTimeSeconds getInstance()
    {
        return (ContentFetchStopTimeSeconds) Config.getParam(getName());
    }
}
