/*
 * Defines the database-category integer parameter for how many days the history of counter values
 * is kept. Its range is 30 to 365, and the default is 90.
 */
package com.soltedex.connect.common.sysparam.dbm;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public final class RetainCounterHistory extends PositiveIntegerSysParam {

    private static String name = "DBM.RetainCounterHistory";
    private static String help =
        "Retention time (in days) of the history of all counter values.";
    private static int defaultValue = 90;
    private static int min = 30;
    /**
     * The upper bound here is 365 rather than the 99999 used by several sibling retention
     * parameters, so the allowed range tops out at one year.
     */
    private static int max = 365;

    public RetainCounterHistory() {
        super(name, help, defaultValue, min, max, true);
        setCategoryCode(CATEGORY_DATABASE);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("Days to retain counter history");
    }

    /**
     *    Return the name of this SysParam.
     */
    public static String getName() { return name; }

    /**
     *    Return an instance of this SysParam.
     */ 
    public static RetainCounterHistory getInstance() {
        return (RetainCounterHistory)Config.getParam(getName());
    }

}
