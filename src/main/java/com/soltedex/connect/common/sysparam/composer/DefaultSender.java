/*
 * Declares MS.DefaultSender, an email-address parameter that gives the sender address of admin
 * emails and is sometimes modified. The constructor also calls addToPostInstall, and getInstance
 * fetches the object from Config by name.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.EmailAddressSysParam;

public final class DefaultSender extends EmailAddressSysParam
{
    private static String name = "MS.DefaultSender";

    private static String help = "email address of ficticious sender of admin emails";

    private static String defaultValue = "noreply@sender.example";

    public DefaultSender()
    {
        super(name, help, defaultValue, true);
        // Of the parameters declared here, only this constructor calls addToPostInstall.
        addToPostInstall();
        setCategoryCode(CATEGORY_MAIL_SENDING);
        setUsageFrequencyCode(SOMETIMES_MODIFIED);

        setLabel("Default sender email address");
    }

    public static String getName()
    {
        return name;
    }

    public static DefaultSender getInstance()
    {
        return (DefaultSender) Config.getParam(getName());
    }
}
