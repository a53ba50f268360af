/*
 * Declares MS.MailFarmCacheLimit, the cap on how many Mail Farms are cached, as a rarely modified
 * positive integer from 1 to 50 with default 10. getInstance returns the instance held by Config.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public final class MailFarmCacheLimit extends PositiveIntegerSysParam
{
    private static String name = "MS.MailFarmCacheLimit";

    /**
     * Per this text, the cap limits only the cache, not how many Mail Farms can be created or
     * used.
     */
    private static String help = "Max limit for the number of Mail Farm to be cached. "
        + "This parameter does not impose any restriction on the number of Mail Farm to be created/used.";

    private static int defaultValue = 10;

    private static int min = 1;

    private static int max = 50;

    public MailFarmCacheLimit()
    {
        super(name, help, defaultValue, min, max, false);
        setCategoryCode(CATEGORY_MAIL_SENDING);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("Mail Farm Cache Limit");
    }

    public static String getName()
    {
        return name;
    }

    public static MailFarmCacheLimit getInstance()
    {
        return (MailFarmCacheLimit) Config.getParam(getName());
    }
}
