/*
 * Defines the database-category integer parameter for how long monthly customer statistics are
 * kept. Unlike most of its siblings, its unit is months, not days.
 */
package com.soltedex.connect.common.sysparam.dbm;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public final class RetainCustMonthStats extends PositiveIntegerSysParam {

    private static String name = "DBM.RetainCustMonthStats";
    private static String help =
        "Retention time (in months) of the monthly statistics on the customers.";
    /**
     * The default of 9999 equals the maximum, so the initial value sits at the very top of the 6
     * to 9999 month range.
     */
    private static int defaultValue = 9999;
    private static int min = 6;
    private static int max = 9999;

    public RetainCustMonthStats() {
        super(name, help, defaultValue, min, max, true);
        setCategoryCode(CATEGORY_DATABASE);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("Months to retain monthly statistics on the customers");
    }

    /**
     *    Return the name of this SysParam.
     */
    public static String getName() { return name; }

    /**
     *    Return an instance of this SysParam.
     */ 
    public static RetainCustMonthStats getInstance() {
        return (RetainCustMonthStats)Config.getParam(getName());
    }

}
