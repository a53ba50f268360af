/*
 * Registers the default redirect link as a URL-typed parameter under TR.TrackerDefaultLink, with a
 * non-empty default, in the content category, marked sometimes modified and added to the
 * post-install set. Its help text is empty, so the label is its only description.
 */
package com.soltedex.connect.common.sysparam.tracker;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.URLSysParam;

public final class TrackerDefaultLink extends URLSysParam {
    private static String name = "TR.TrackerDefaultLink";
    private static String help = "";

    private static String defaultValue = "http://www.vendor.example";
    public TrackerDefaultLink() {
        super(name, help, defaultValue, true);
	setCategoryCode(CATEGORY_CONTENT);
	setUsageFrequencyCode(SOMETIMES_MODIFIED);
	setLabel("Default Link for Tracker redirecting a click");
	addToPostInstall();
    }

    public static String getName() {
        return name;
    }

    public static TrackerDefaultLink getInstance() {
        return (TrackerDefaultLink) Config.getParam(getName());
    }

}
