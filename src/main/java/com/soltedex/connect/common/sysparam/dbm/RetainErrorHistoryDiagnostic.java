/*
 * Defines the database-category integer parameter for how many days error messages with
 * diagnostic-level severity are kept. Its range is 7 to 365.
 */
package com.soltedex.connect.common.sysparam.dbm;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public final class RetainErrorHistoryDiagnostic extends PositiveIntegerSysParam {

    private static String name = "DBM.RetainErrorHistoryDiagnostic";
    private static String help =
        "Retention time (in days) of error messages with diagnostic-level severity.";
    /**
     * The default of 7 equals the minimum, so the initial value sits at the bottom of the range.
     * It is also the shortest default of the four severity parameters: 7 here, against 30 for
     * warnings and 90 for errors and critical messages.
     */
    private static int defaultValue = 7;
    private static int min = 7;
    private static int max = 365;

    public RetainErrorHistoryDiagnostic() {
        super(name, help, defaultValue, min, max, true);
        setCategoryCode(CATEGORY_DATABASE);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("Days to retain diagnostic errors");
    }

    /**
     *    Return the name of this SysParam.
     */
    public static String getName() { return name; }

    /**
     *    Return an instance of this SysParam.
     */ 
    public static RetainErrorHistoryDiagnostic getInstance() {
        return (RetainErrorHistoryDiagnostic)Config.getParam(getName());
    }
}
