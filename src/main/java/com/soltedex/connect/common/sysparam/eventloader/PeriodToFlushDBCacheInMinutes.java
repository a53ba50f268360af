package com.soltedex.connect.common.sysparam.eventloader;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.MinuteSysParam;

/**
 * The length period for periodic flush of DB cache of Event Loader.
 *
 */
public final class PeriodToFlushDBCacheInMinutes extends MinuteSysParam {

    /**
     * Config looks this parameter up by this key string, so getInstance depends on it matching
     * what Config registers.
     */
    private static String name = "EL.PeriodToFlushDBCacheInMinutes";
    private static String help = "Define the length of period that EL should flush its DB cache";
    private static int defaultValue = 60; //1 hour
    private static int min = 1;
    /**
     * 23 * 60 + 60 = 1440 minutes, so the period ranges from one minute up to a full day.
     */
    private static int max = 23 * 60 + 60; //23 hours and 60 minutes (1 day)

    public PeriodToFlushDBCacheInMinutes( ) {
        super(name, help, defaultValue, min, max, true);
        setCategoryCode(CATEGORY_MAIL_RECEIVING);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("Period to flush DB cache");
    }

    /**
     * Returns the name of this system parameter.
     * 
     * @return Returns the name.
     */
    public static String getName( ) {
        return name;
    }

    /**
     * Returns the instance of this system parameter.
     * 
     * @return Return instance of the period to flush the DB cache.
     */
    public static PeriodToFlushDBCacheInMinutes getInstance( ) {
        // The cast assumes Config registered this class under the key. A different type registered
        // there would throw ClassCastException, and a missing entry returns whatever Config gives
        // for an unknown name.
        return (PeriodToFlushDBCacheInMinutes) Config.getParam(getName());
    }
}
