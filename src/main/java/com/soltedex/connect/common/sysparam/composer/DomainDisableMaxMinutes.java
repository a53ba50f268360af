/*
 * Declares MSD.DomainDisableMaxMinutes, the longest period in minutes that a domain stays
 * disabled, as a never-modified minute parameter. getInstance reads it from Config by name.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.MinuteSysParam;

public final class DomainDisableMaxMinutes extends MinuteSysParam
{

    private static String name = "MSD.DomainDisableMaxMinutes";

    private static String help = "The maximum time period to disable the domain in minutes";

    /**
     * 120 minutes is two hours. The range of 100 to 1000 starts where the 1 to 100 range of
     * MSD.DomainDisableMinutes ends.
     */
    private static int defaultValue = 120;

    private static int min = 100;

    private static int max = 1000;

    public DomainDisableMaxMinutes()
    {
        super(name, help, defaultValue, min, max, true);
        setCategoryCode(CATEGORY_MAIL_SENDING);
        setUsageFrequencyCode(NEVER_MODIFIED);
    }

    public static String getName()
    {
        return name;
    }

    public static DomainDisableMaxMinutes getInstance()
    {
        return (DomainDisableMaxMinutes) Config.getParam(getName());
    }
}
