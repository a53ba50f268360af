/*
 * Defines the database-category integer parameter for how many days the history of sent messages
 * is kept. Its range is 30 to 99999, and the default is 90.
 */
package com.soltedex.connect.common.sysparam.dbm;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public final class RetainMessageHistory extends PositiveIntegerSysParam {

    private static String name = "DBM.RetainMessageHistory";
    private static String help =
        "Retention time (in days) of the history of messages sent.";
    private static int defaultValue = 90;
    private static int min = 30;
    private static int max = 99999;

    public RetainMessageHistory() {
        super(name, help, defaultValue, min, max, true);
        setCategoryCode(CATEGORY_DATABASE);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("Days to retain message history");
    }

    /**
     *    Return the name of this SysParam.
     */
    public static String getName() { return name; }

    /**
     *    Return an instance of this SysParam.
     */ 
    public static RetainMessageHistory getInstance() {
        // Looks up the single registered instance by its name key. The cast fails with
        // ClassCastException if the stored object is not a RetainMessageHistory.
        return (RetainMessageHistory)Config.getParam(getName());
    }

}
