/*
 * Registers the Tracker socket timeout in seconds under TR.SocketTimeout, with a default of 60 and
 * bounds of 10 to 120 handed to the seconds-parameter superclass. It sits in the network category
 * and is marked never modified; getInstance casts the object Config holds under that key.
 */
package com.soltedex.connect.common.sysparam.tracker;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

public final class TRSocketTimeout extends SecondSysParam {
    private static String name = "TR.SocketTimeout";
    private static String help = "Specify how long will Tracker  times out socket connection. 60 second = 1";
    private static int defaultValue = 60; // 60 seconds
    private static int min = 10; // 10 seconds
    private static int max = 120; // 2 minutes

    public TRSocketTimeout() {
        super(name, help, defaultValue, min, max, false);
        setCategoryCode(CATEGORY_NETWORK);
        setUsageFrequencyCode(NEVER_MODIFIED);
    }

    public static String getName() {
        return name;
    }

    public static TRSocketTimeout getInstance() {
        return (TRSocketTimeout) Config.getParam(getName());
    }


}
