/*
 * Defines the database-category integer parameter for how many days click history is kept. Its
 * bounds run from 90 to 99999, and the default of 180 lies inside that range.
 */
package com.soltedex.connect.common.sysparam.dbm;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public final class RetainClickHistory extends PositiveIntegerSysParam {

    private static String name = "DBM.RetainClickHistory";
    private static String help =
        "Retention time (in days) of the history of clicks.";
    private static int defaultValue = 180;
    private static int min = 90;
    private static int max = 99999;

    public RetainClickHistory() {
        super(name, help, defaultValue, min, max, true);
        setCategoryCode(CATEGORY_DATABASE);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("Days to retain click history");
    }

    /**
     *    Return the name of this SysParam.
     */
    public static String getName() { return name; }

    /**
     *    Return an instance of this SysParam.
     */ 
    public static RetainClickHistory getInstance() {
        // Looks the parameter up in Config under the same key the constructor passed to super. The
        // cast throws ClassCastException if an object of another type is stored under that key.
        return (RetainClickHistory)Config.getParam(getName());
    }

}
