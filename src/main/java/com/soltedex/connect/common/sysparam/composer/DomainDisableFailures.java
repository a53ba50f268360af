/*
 * Declares MSD.DomainDisableFailures, the number of consecutive connection-oriented failures after
 * which a domain is disabled for a while. It ranges from 1 to 10 with default 4, and getInstance
 * fetches it from Config by name.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public final class DomainDisableFailures extends PositiveIntegerSysParam
{

    private static String name = "MSD.DomainDisableFailures";

    private static String help = "The number of consecutive (connection oriented) failures  "
                                    + "for a domain before disabling it for a period of time";

    /**
     * By their help texts, MSD.DomainDisableMinutes gives the initial disable period and
     * MSD.DomainDisableMaxMinutes its ceiling.
     */
    private static int defaultValue = 4;

    private static int min = 1;

    private static int max = 10;

    public DomainDisableFailures()
    {
        super(name, help, defaultValue, min, max, true);
        setCategoryCode(CATEGORY_MAIL_SENDING);
        setUsageFrequencyCode(NEVER_MODIFIED);
    }

    public static String getName()
    {
        return name;
    }

    public static DomainDisableFailures getInstance()
    {
        return (DomainDisableFailures) Config.getParam(getName());
    }
}
