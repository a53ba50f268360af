/*
 * Declares MS.DefaultSenderName, the display name of the sender of admin emails, as a sometimes
 * modified mail-sending string parameter. getInstance returns the instance registered in Config
 * under getName.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.StringSysParam;

public final class DefaultSenderName extends StringSysParam
{
    private static String name = "MS.DefaultSenderName";

    /**
     * The help recommends a distinct value for each cluster; this class itself does not check
     * that.
     */
    private static String help = "name of ficticious sender of admin emails. Note: recommend making this value unique for each cluster.";

    private static String defaultValue = "Kana Connect";

    public DefaultSenderName()
    {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_MAIL_SENDING);
        setUsageFrequencyCode(SOMETIMES_MODIFIED);

        setLabel("Default sender name");
    }

    public static String getName()
    {
        return name;
    }

    public static DefaultSenderName getInstance()
    {
        return (DefaultSenderName) Config.getParam(getName());
    }
}
