/*
 * Declares MS.DefaultConvSigning, a boolean mail-sending parameter that defaults to false. Its
 * help says it turns on signing by default for each conversation. getInstance reads the registered
 * object from Config.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

public final class DefaultConvSigning extends BooleanSysParam
{
    private static String name = "MS.DefaultConvSigning";

    private static String help = "Turn on signing by default for each conversation.";

    /**
     * Off unless changed; MS.EnableSigning, also false by default, is a separate switch for
     * signing outgoing email.
     */
    private static boolean defaultValue = false;

    public DefaultConvSigning()
    {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_MAIL_SENDING);
        setUsageFrequencyCode(NEVER_MODIFIED);

        setLabel("Turn on signing by default for each conversation");
    }

    public static String getName()
    {
        return name;
    }

    public static DefaultConvSigning getInstance()
    {
        return (DefaultConvSigning) Config.getParam(getName());
    }

}
