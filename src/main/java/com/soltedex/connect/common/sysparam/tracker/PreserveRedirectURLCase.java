/*
 * Registers a boolean under TR.PreserveRedirectURLCase, false by default, in the network category,
 * marked rarely modified and labelled for display. getInstance returns the object Config keeps
 * under that key, cast to this class; a differently typed object under the key would throw
 * ClassCastException.
 */
package com.soltedex.connect.common.sysparam.tracker;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

/**
 * Determines whether Tracker keeps the link capitalization when redirecting
 * click-throughs to the actual URL.
 */
public class PreserveRedirectURLCase extends BooleanSysParam {
    private static String name = "TR.PreserveRedirectURLCase";
    private static String help = "Determines if the tracker needs to preserve the link capitalization when redirecting click-throughs to the actual URL.";
    private static boolean defaultValue = false;

    public PreserveRedirectURLCase() {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_NETWORK);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("Preserve link capitalization during redirection");
    }

    public static String getName() {
        return name;
    }


    public static PreserveRedirectURLCase getInstance() {
	    return (PreserveRedirectURLCase)Config.getParam(getName());
    }

}
