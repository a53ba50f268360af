/*
 * Defines the database-category integer parameter for how many days error messages with
 * warning-level severity are kept. Its range is 14 to 365.
 */
package com.soltedex.connect.common.sysparam.dbm;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public final class RetainErrorHistoryWarning extends PositiveIntegerSysParam {

    private static String name = "DBM.RetainErrorHistoryWarning";
    private static String help =
        "Retention time (in days) of error messages " +
        "with warning-level severity.";
    /**
     * The default of 30 days falls between the diagnostic default of 7 and the error and critical
     * defaults of 90, which matches the ordering of the severities.
     */
    private static int defaultValue = 30;
    private static int min = 14;
    private static int max = 365;

    public RetainErrorHistoryWarning() {
        super(name, help, defaultValue, min, max, true);
        setCategoryCode(CATEGORY_DATABASE);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("Days to retain warnings");
    }

    /**
     *    Return the name of this SysParam.
     */
    public static String getName() { return name; }

    /**
     *    Return an instance of this SysParam.
     */ 
    public static RetainErrorHistoryWarning getInstance() {
        return (RetainErrorHistoryWarning)Config.getParam(getName());
    }

}
