/*
 * Defines the database-category integer parameter for how many days domain aggregation stats are
 * kept. It uses the same 90 to 99999 range and 180-day default as the demographic stats parameter.
 */
package com.soltedex.connect.common.sysparam.dbm;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public final class RetainDomainAggStats extends PositiveIntegerSysParam {

    private static String name = "DBM.RetainDomainAggStats";
    private static String help =
        "Retention time (in days) of domain aggregation stats.";
    private static int defaultValue = 180;
    private static int min = 90;
    private static int max = 99999;

    /**
     * Category, usage frequency and label can only be set after super runs, because Java requires
     * the superclass constructor call to come first.
     */
    public RetainDomainAggStats() {
        super(name, help, defaultValue, min, max, true);
        setCategoryCode(CATEGORY_DATABASE);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("Days to retain domain aggregation report stats");
    }

    /**
     *    Return the name of this SysParam.
     */
    public static String getName() { return name; }

    /**
     *    Return an instance of this SysParam.
     */ 
    public static RetainDomainAggStats getInstance() {
        return (RetainDomainAggStats)Config.getParam(getName());
    }

}
