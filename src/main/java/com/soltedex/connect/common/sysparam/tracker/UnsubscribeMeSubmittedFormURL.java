/*
 * Registers the location of the page shown once an UnsubscribeMe form is submitted, as a string
 * parameter keyed TR.UnsubscribeMeSubmittedFormURL and empty by default. It sits in the network
 * category, is marked rarely modified and is labelled; getInstance fetches the Config-held object
 * by that key and casts it.
 */
package com.soltedex.connect.common.sysparam.tracker;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.StringSysParam;

public class UnsubscribeMeSubmittedFormURL extends StringSysParam {
    private static String name = "TR.UnsubscribeMeSubmittedFormURL";
    private static String help = "Points to where the UnsubscribeMeSubmitted form (in HTML format) resides.";
    private static String defaultValue = "";

    public UnsubscribeMeSubmittedFormURL() {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_NETWORK);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("URL for form saying UnsubscribeMe was submitted");
    }

    public static String getName() {
        return name;
    }

    public static UnsubscribeMeSubmittedFormURL getInstance() {
        return (UnsubscribeMeSubmittedFormURL) Config.getParam(getName());
    }

}
