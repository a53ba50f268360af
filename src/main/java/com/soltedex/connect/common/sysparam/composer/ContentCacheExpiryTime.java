/*
 * Declares CT.ContentCacheExpiryTime, the number of seconds after which a content cache item
 * expires, as a sometimes modified content parameter. getInstance reads it back from Config by
 * name.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

public class ContentCacheExpiryTime extends SecondSysParam{

    private static String name = "CT.ContentCacheExpiryTime";

    private static String help = "Define the length of period after which a content cache item expires (seconds)";

    /**
     * 3600 seconds is one hour.
     */
    private static int defaultValue = 3600;

    private static int min = 0;

    /**
     * 24*60*60 = 86400 seconds, so the upper bound is one day; the lower bound is 0.
     */
    private static int max = 24*60*60;

    public ContentCacheExpiryTime() {
        super(name, help, defaultValue, min, max, true);
        setCategoryCode(CATEGORY_CONTENT);
        setUsageFrequencyCode(SOMETIMES_MODIFIED);
	}
    
    public static String getName() {
        return name;
    }
    
    public static ContentCacheExpiryTime getInstance() {
        return (ContentCacheExpiryTime) Config.getParam(getName());
    }
}
