/*
 * Defines the database-category integer parameter for how many days customer event transactions
 * are kept. Its range is 5 to 365, and the default is 60.
 */
package com.soltedex.connect.common.sysparam.dbm;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public final class RetainEvents extends PositiveIntegerSysParam {

    private static String name = "DBM.RetainEvents";
    private static String help =
        "Retention time (in days) of the customer event transactions.";
    private static int defaultValue = 60;
    private static int min = 5;
    /**
     * The cap of 365 keeps this setting within one year, unlike the 99999 upper bound used by
     * several sibling parameters.
     */
    private static int max = 365;

    public RetainEvents() {
        super(name, help, defaultValue, min, max, true);
        setCategoryCode(CATEGORY_DATABASE);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("Days to retain event queuing records");
    }

    /**
     *    Return the name of this SysParam.
     */
    public static String getName() { return name; }

    /**
     *    Return an instance of this SysParam.
     */ 
    public static RetainEvents getInstance() {
        return (RetainEvents)Config.getParam(getName());
    }

}
