/*
 * Defines the database-category integer parameter for how many days error messages with
 * error-level severity are kept. Its range is 30 to 365, and the default is 90.
 */
package com.soltedex.connect.common.sysparam.dbm;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public final class RetainErrorHistoryError extends PositiveIntegerSysParam {

    private static String name = "DBM.RetainErrorHistoryError";
    private static String help =
        "Retention time (in days) of error messages " +
        "with error-level severity.";
    private static int defaultValue = 90;
    private static int min = 30;
    private static int max = 365;

    public RetainErrorHistoryError() {
        super(name, help, defaultValue, min, max, true);
        setCategoryCode(CATEGORY_DATABASE);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("Days to retain errors");
    }

    /**
     *    Return the name of this SysParam.
     */
    public static String getName() { return name; }

    /**
     *    Return an instance of this SysParam.
     */ 
    public static RetainErrorHistoryError getInstance() {
        // Fetches the shared instance from Config by name and casts it. A different class
        // registered under this name would cause a ClassCastException here.
        return (RetainErrorHistoryError)Config.getParam(getName());
    }

}
