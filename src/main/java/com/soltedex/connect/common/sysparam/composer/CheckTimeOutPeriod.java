/*
 * Declares MS.CheckTimeOutPeriod, a seconds-valued mail-sending parameter: how long an unused SMTP
 * connection may sit in the pool before it is checked on fetch. getInstance returns the copy
 * registered in Config under getName.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

public final class CheckTimeOutPeriod extends SecondSysParam
{

    private static String name = "MS.CheckTimeOutPeriod";

    private static String help = "Unit in second. The period that if we never use a smtp connection, "
                                    + "when we fetch it from pool, that we should check whether it is still alive ";

    /**
     * The default is ten seconds, inside the allowed range of 1 to 60.
     */
    private static int defaultValue = 10;

    private static int min = 1;

    private static int max = 60;

    public CheckTimeOutPeriod()
    {
        super(name, help, defaultValue, min, max, false);
        setCategoryCode(CATEGORY_MAIL_SENDING);
        setUsageFrequencyCode(RARELY_MODIFIED);

        setLabel("Check alive period");
    }

    public static String getName()
    {
        return name;
    }

    public static CheckTimeOutPeriod getInstance()
    {
        return (CheckTimeOutPeriod) Config.getParam(getName());
    }
}
