package com.soltedex.connect.common.sysparam.eventloader;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

/**
 * When true, Event Loader loads events whatever the customer's subscription status.
 */
public class IgnoreSubscriptionStatus extends BooleanSysParam {

    private static String name = "EL.IgnoreSubscriptionStatus";
    private static String help = "Should Event Loader attempt to load events irrespective of customer subscription status?";
    /**
     * Off by default, so subscription status is respected unless this is enabled.
     */
    private static boolean defaultValue = false;

    /** Creates a descriptor used for registration */
    public IgnoreSubscriptionStatus() {
        super(name, help, defaultValue, true);
        this.setCategoryCode(CATEGORY_MAIL_SENDING);
        this.setUsageFrequencyCode(RARELY_MODIFIED);
        this.setLabel("Load events ignoring subscription status?");
    }

    /**
     * Returns the name of this parameter.
     * 
     * @return a String
     */
    public static String getName() {
        return name;
    }

    /**  Method to instantiate and return the current instance */
    public static IgnoreSubscriptionStatus getInstance() {
        return (IgnoreSubscriptionStatus) Config.getParam(getName());
    }
}
