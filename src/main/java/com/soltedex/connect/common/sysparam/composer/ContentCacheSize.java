/*
 * Declares MS.ContentCacheSize, a positive-integer content parameter from 50 to 5000 with default
 * 100, labelled Content Cache Size. getInstance returns the instance registered in Config under
 * getName.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public final class ContentCacheSize extends PositiveIntegerSysParam
{
    private static String name = "MS.ContentCacheSize";

    private static String help = "";
    
    private static int defaultValue = 100;

    private static int min = 50;

    private static int max = 5000;

    public ContentCacheSize()
    {
        super(name, help, defaultValue, min, max, false);
        setCategoryCode(CATEGORY_CONTENT);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("Content Cache Size");
    }

    public static String getName()
    {
        return name;
    }

    public static ContentCacheSize getInstance()
    {
        // The cast assumes Config holds this class under the name; any other type raises
        // ClassCastException.
        return (ContentCacheSize) Config.getParam(getName());
    }
}
