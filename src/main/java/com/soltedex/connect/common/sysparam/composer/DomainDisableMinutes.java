/*
 * Declares MSD.DomainDisableMinutes, the initial period in minutes that a domain is disabled, as a
 * never-modified minute parameter. getInstance returns the instance registered in Config.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.MinuteSysParam;

public final class DomainDisableMinutes extends MinuteSysParam
{

    private static String name = "MSD.DomainDisableMinutes";

    private static String help = "The initial time period to disable the domain in minutes";

    private static int defaultValue = 10;

    private static int min = 1;

    /**
     * This cap of 100 equals the lowest allowed MSD.DomainDisableMaxMinutes, so within these
     * bounds the initial period never exceeds the maximum.
     */
    private static int max = 100;

    public DomainDisableMinutes()
    {
        super(name, help, defaultValue, min, max, false);
        setCategoryCode(CATEGORY_MAIL_SENDING);
        setUsageFrequencyCode(NEVER_MODIFIED);
    }

    public static String getName()
    {
        return name;
    }

    public static DomainDisableMinutes getInstance()
    {
        return (DomainDisableMinutes) Config.getParam(getName());
    }
}
