/*
 * Declares MS.LoadFactor, the CPU load factor for the mail sender, as a rarely modified positive
 * integer from 1 to 10 with default 1. getInstance fetches it from Config by name.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public final class LoadFactor extends PositiveIntegerSysParam
{
    private static String name = "MS.LoadFactor";

    private static String help = "CPU load factor for Mail Sender";

    /**
     * The default is the lowest value in the range.
     */
    private static int defaultValue = 1;

    private static int min = 1;

    private static int max = 10;

    public LoadFactor()
    {
        super(name, help, defaultValue, min, max, false);
        setCategoryCode(CATEGORY_MAIL_SENDING);
        setUsageFrequencyCode(RARELY_MODIFIED);

        setLabel("Mail sender load factor");
    }

    public static String getName()
    {
        return name;
    }

    public static LoadFactor getInstance()
    {
        return (LoadFactor) Config.getParam(getName());
    }
}
