/*
 * Declares whether the mail sender delivers emails straight to each recipient's target SMTP host.
 * Unlike the other booleans in this group, it is on by default. It is filed under mail sending and
 * fetched from Config by its key.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

public final class UseDirectDelivery extends BooleanSysParam {

    private static String name = "MS.UseDirectDelivery";
    private static String help = 
        "Should Mail Sender attempt to deliver emails directly to their " + 
        "target SMTP hosts";

    private static boolean defaultValue = true;

    public UseDirectDelivery() {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_MAIL_SENDING);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("Use DMS");
    }

    
    public static String getName() {
        return name;
    }

    public static UseDirectDelivery getInstance() {
        return (UseDirectDelivery) Config.getParam(getName());
    }

}
