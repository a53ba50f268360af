/*
 * Registers the text prepended to each link before redirection, an empty string by default, under
 * TR.LinkPrefix in the content category and marked never modified. It adds no validation override,
 * so whatever StringSysParam accepts may be stored. getInstance fetches the Config-held object by
 * that key and casts it.
 */
package com.soltedex.connect.common.sysparam.tracker;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.StringSysParam;

public class LinkPrefix extends StringSysParam {
    private static String name = "TR.LinkPrefix";
    private static String defaultValue = "";
    private static String help =
            "The prefix that is to be added to each link before redirection. " +
            "For example, if the prefix is 'http://www.vendor.example/redirect.jsp?url=', " +
            "a customer clicking for link 'http://www.xyz.com' will be redirected to " +
            "'http://www.vendor.example/redirect.jsp?url=http://www.xyz.com'";

    public LinkPrefix() {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_CONTENT);
        setUsageFrequencyCode(NEVER_MODIFIED);
        setLabel("The prefix to be added to each link before redirection");
    }

    public static String getName() {
        return name;
    }


    public static LinkPrefix getInstance() {
        return (LinkPrefix)Config.getParam(getName());
    }
}
