/*
 * Defines the database-category integer parameter for how many days weekly customer statistics are
 * kept. Its range is narrow, from 14 to 90, and the default is 30.
 */
package com.soltedex.connect.common.sysparam.dbm;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public final class RetainCustWeekStats extends PositiveIntegerSysParam {

    private static String name = "DBM.RetainCustWeekStats";
    private static String help =
        "Retention time (in days) of the weekly statistics on the customers.";
    /**
     * The lower bound of 14 days spans two weekly periods, and the default of 30 lies well inside
     * the range.
     */
    private static int defaultValue = 30;
    private static int min = 14;
    private static int max = 90;

    public RetainCustWeekStats() {
        super(name, help, defaultValue, min, max, true);
        setCategoryCode(CATEGORY_DATABASE);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("Days to retain weekly statistics on the customers");
    }

    /**
     *    Return the name of this SysParam.
     */
    public static String getName() { return name; }

    /**
     *    Return an instance of this SysParam.
     */ 
    public static RetainCustWeekStats getInstance() {
        return (RetainCustWeekStats)Config.getParam(getName());
    }

}
