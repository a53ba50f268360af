/*
 * Declares MS.DefaultXMailer, the string placed in the X-Mailer email header, as a rarely modified
 * mail-sending parameter. Validation is overridden to accept every value, and getInstance reads
 * the registered object from Config by name.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.StringSysParam;

public final class DefaultXMailer extends StringSysParam
{
    private String xmailer;

    private static String name = "MS.DefaultXMailer";

    private static String defaultXmailer = "Kana Connect Prospero";

    private static String help = "XMailer is used in email header to  specify email vendor";

    /**
     * {@inheritDoc}
     */
    public boolean isValid()
    {
        // Any X-Mailer value is accepted.
        return true;
    }

    public DefaultXMailer()
    {
        // The default comes from defaultXmailer, in the position where the other string parameters
        // pass defaultValue.
        super(name, help, defaultXmailer, true);
        setCategoryCode(CATEGORY_MAIL_SENDING);
        setUsageFrequencyCode(RARELY_MODIFIED);

        setLabel("X-mailer header value");
    }

    public static String getName()
    {
        return name;
    }

    public static DefaultXMailer getInstance()
    {
        return (DefaultXMailer) Config.getParam(getName());
    }
}
