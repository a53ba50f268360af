/*
 * Declares the boolean system parameter MS.AudienceCalculation, which defaults to true and is
 * labelled for display in the rarely modified mail-sending group. Callers get the registered
 * object through getInstance, which looks it up in Config by the name getName returns.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

/**
 * Definition of System Parameter "MS.AudienceCalculation". Indicates if the
 * system should prohibit message send without Audience calculation.
 */
public final class AudienceCalculation extends BooleanSysParam
{
    /**
     * Fixes the serialized form's version, so instances written earlier stay readable while the
     * class is unchanged.
     */
    private static final long serialVersionUID = 2598096370872844003L;

    private static String name = "MS.AudienceCalculation";

    private static String help = "Specifies whether the audience must be calculated and verified before a "
                                    + "message is sent out. If this parameter is set to true, then any "
                                    + "attempt to send out a message in which the audience has not been "
                                    + "calculated will not be allowed.";

    private static boolean defaultValue = true;

    public AudienceCalculation()
    {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_MAIL_SENDING);
        setUsageFrequencyCode(RARELY_MODIFIED);

        setLabel("Calculate audience before sending message");
    }

    public static String getName()
    {
        return name;
    }

    public static AudienceCalculation getInstance()
    {
        // Casts whatever Config holds under MS.AudienceCalculation to this class; an object of
        // another type would throw ClassCastException.
        return (AudienceCalculation) Config.getParam(getName());
    }
}
