/*
 * Declares the cap on SMS send attempts, an integer kept in the notification category. Its default
 * of 2 lies inside the bounds of 1 to 10. getInstance reads the registered instance back from
 * Config under SS.SmppMaxNumberOfRetries.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public final class SmppMaxNumberOfRetries extends PositiveIntegerSysParam {

    private static String name = "SS.SmppMaxNumberOfRetries";
    private static String help =
        "Maximum number of sms send attempts before giving up";
    private static int defaultValue = 2;
    /**
     * min and max are passed to the superclass constructor as the bounds, together with the
     * default.
     */
    private static int min = 1;
    private static int max = 10;

    public SmppMaxNumberOfRetries() {
        super(name, help, defaultValue, min, max, false);
        setCategoryCode(CATEGORY_NOTIFICATION);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("Max number of retries for sending sms");
    }

    public static String getName() {
        return name;
    }

    public static SmppMaxNumberOfRetries getInstance() {
        return (SmppMaxNumberOfRetries)Config.getParam(getName());
    }

}
