/*
 * Declares the HTTP socket timeout, stored in seconds, with a default and bounds handed to the
 * seconds-typed superclass; unlike the proxy settings, it sets no display label and is marked as
 * never modified.
 */
package com.soltedex.connect.common.sysparam.http;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

public final class HTSocketTimeout extends SecondSysParam {

    private static String name = "HT.SocketTimeout";
    private static String help = "Specify how long will HTTP times out socket connection. 60 second = 1 minute";
    /**
     * 60 seconds, inside the allowed range of 10 to 120 seconds.
     */
    private static int defaultValue = 1 * 60; //1 minute
    private static int min = 10; //10s
    /**
     * The upper bound is two minutes.
     */
    private static int max = 120; //120s

    public HTSocketTimeout( ) {
        super(name, help, defaultValue, min, max, false);
        setCategoryCode(CATEGORY_NETWORK);
        setUsageFrequencyCode(NEVER_MODIFIED);        
    }

    public static String getName( ) {
            return name;
    }

    /**
     * Returns the HTTP socket timeout system parameter instance.
     * 
     * @return HTTP socket timeout system parameter
     * 
     */
    public static HTSocketTimeout getInstance( ) {
            return (HTSocketTimeout) Config.getParam(getName());
    }
}
