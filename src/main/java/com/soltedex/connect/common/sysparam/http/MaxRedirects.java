/*
 * Declares the limit on how many times one URL may be redirected before a failure is reported, as
 * a bounded positive integer; getInstance returns the object Config holds under its name.
 */
package com.soltedex.connect.common.sysparam.http;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public final class MaxRedirects extends PositiveIntegerSysParam {
    private static String name = "HT.MaxRedirects";

    private static String help = "The maximum number of times that a given URL can "
            + "be redirected before reporting a failure.";

    /**
     * The default of 5 lies inside the allowed range of 1 to 10.
     */
    private static int defaultValue = 5;

    private static int min = 1;

    private static int max = 10;

    public MaxRedirects( ) {
        super(name, help, defaultValue, min, max, true);
        setCategoryCode(CATEGORY_NETWORK);
        setUsageFrequencyCode(NEVER_MODIFIED);

    }

    public static String getName( ) {
        return name;
    }   
    
    public static MaxRedirects getInstance( ) {
        return (MaxRedirects) Config.getParam(getName());
    }
  
}
