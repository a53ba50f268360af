/*
 * Declares the size limit for each SMPP connection's queue of requests that have not yet been
 * acknowledged. It is filed under the SMPP sender category, and the registered instance is fetched
 * from Config under SS.SmppMaxUnackedRequestQueue.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.db.SystemParametersRow;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public final class SmppMaxUnackedRequestQueue extends PositiveIntegerSysParam {

    private static String name = "SS.SmppMaxUnackedRequestQueue";
    private static String help =
        "Specifies the maximum number of unacked requests in the sending queue " +
        "for each SMPP connection";
    private static int defaultValue = 10;
    /**
     * The minimum equals the default of 10. That makes the default the smallest value within the
     * bounds of 10 to 100.
     */
    private static int min = 10;
    private static int max = 100;

    public SmppMaxUnackedRequestQueue() {
        super(name, help, defaultValue, min, max, false);
        setCategoryCode(SystemParametersRow.CATEGORY_SMPP_SENDER);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("SMPP unacked request queue size");
    }

    public static String getName() {
        return name;
    }

    public static SmppMaxUnackedRequestQueue getInstance(){
        return (SmppMaxUnackedRequestQueue) Config.getParam(getName());
    }

}
