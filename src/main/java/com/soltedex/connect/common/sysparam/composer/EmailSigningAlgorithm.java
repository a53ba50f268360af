/*
 * Declares MS.EmailSigningAlgorithm, an integer code from 0 to 3 that chooses the signing
 * algorithm for outgoing email, with default 0. getInstance reads it from Config by name.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public final class EmailSigningAlgorithm extends PositiveIntegerSysParam
{
    private static String name = "MS.EmailSigningAlgorithm";

    private static String help = "Signing algorithm for outgoing emails.  This parameter is temporarily an integer. "
                                    + "No Signing=0 DomainKeys-Simple=2; DomainKeys-Nofws=2, DKIM-Simple=3";

    /**
     * In the help's mapping, 0 means No Signing; min is also 0, so the default is the lowest code
     * in the range.
     */
    private static int defaultValue = 0;

    private static int min = 0;
    
    private static int max = 3;

    public EmailSigningAlgorithm()
    {
        super(name, help, defaultValue, min, max, true);
        setCategoryCode(CATEGORY_MAIL_SENDING);
        setUsageFrequencyCode(NEVER_MODIFIED);

        setLabel("Signing algorithm for outgoing emails");
    }

    public static String getName()
    {
        return name;
    }

    public static EmailSigningAlgorithm getInstance()
    {
        return (EmailSigningAlgorithm) Config.getParam(getName());
    }
}
