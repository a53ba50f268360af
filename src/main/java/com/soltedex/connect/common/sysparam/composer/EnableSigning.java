/*
 * Declares MS.EnableSigning, a never-modified boolean mail-sending parameter that switches on
 * signing of outgoing email and defaults to false. getInstance returns the object Config holds
 * under getName.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

public final class EnableSigning extends BooleanSysParam
{
    private static String name = "MS.EnableSigning";

    private static String help = "Enable signing of outgoing emails.";

    private static boolean defaultValue = false;

    public EnableSigning()
    {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_MAIL_SENDING);
        setUsageFrequencyCode(NEVER_MODIFIED);

        setLabel("Enable signing of outgoing emails");
    }

    public static String getName()
    {
        return name;
    }

    public static EnableSigning getInstance()
    {
        // Throws ClassCastException if Config holds another type under this name.
        return (EnableSigning) Config.getParam(getName());
    }
}
