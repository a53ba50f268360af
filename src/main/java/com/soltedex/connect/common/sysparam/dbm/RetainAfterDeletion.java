/*
 * Defines the database-category integer parameter for how many days data is kept after the UI
 * marks it for deletion. Its bounds run from 1 to 99999 days, and the default is 8.
 */
package com.soltedex.connect.common.sysparam.dbm;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public final class RetainAfterDeletion extends PositiveIntegerSysParam {

    /**
     * This key goes to the superclass constructor and is also the lookup key in getInstance, so
     * changing it changes both at once.
     */
    private static String name = "DBM.RetainAfterDeletion";
    private static String help =
        "Retention time (in days) of data after marked for deletion by the UI.";
    private static int defaultValue = 8;
    private static int min = 1;
    private static int max = 99999;

    
    public RetainAfterDeletion() {
        super(name, help, defaultValue, min, max, true);
        setCategoryCode(CATEGORY_DATABASE);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("Days to retain data after marked for deletion by the UI");
    }

    /**
     *    Return the name of this SysParam.
     */
    public static String getName() { return name; }

    /**
     *    Return an instance of this SysParam.
     */ 
    public static RetainAfterDeletion getInstance() {
        return (RetainAfterDeletion)Config.getParam(getName());
    }

}
