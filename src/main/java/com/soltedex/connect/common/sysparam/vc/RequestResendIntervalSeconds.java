/*
 * Declares a seconds-valued system parameter with default 60 and bounds 1 to 100, all passed to
 * the SecondSysParam constructor. It sits in the network category, is marked never modified, and
 * is fetched from Config by its key.
 */
package com.soltedex.connect.common.sysparam.vc;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

public final class RequestResendIntervalSeconds extends SecondSysParam {
    static private String name         = "RS.RequestResendIntervalSeconds";
    static private String help         = "";
    static private int    defaultValue = 60;
    /**
     * The default of 60 lies inside these bounds.
     */
    static private int    min          =     1; // 1 second
    static private int    max          =   100; // 100 seconds

    public RequestResendIntervalSeconds() {
        super(name, help, defaultValue, min, max, false );

        setCategoryCode(CATEGORY_NETWORK);
        setUsageFrequencyCode(NEVER_MODIFIED);
    }

    static public String getName() {
        return name;
    }

    static public RequestResendIntervalSeconds getInstance() {
        return (RequestResendIntervalSeconds) Config.getParam(getName());
    }
}
