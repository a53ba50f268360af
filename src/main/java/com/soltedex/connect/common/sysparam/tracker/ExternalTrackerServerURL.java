/*
 * Registers the external tracker server address as a URL-typed parameter under
 * TR.ExternalTrackerServerURL, defaulting to an empty string. It sits in the content category, is
 * marked sometimes modified, carries a display label and is added to the post-install set through
 * addToPostInstall; getInstance reads it back from Config.
 */
package com.soltedex.connect.common.sysparam.tracker;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.URLSysParam;

public class ExternalTrackerServerURL extends URLSysParam {

    private static String name = "TR.ExternalTrackerServerURL";
    private static String help = "Specify the URL of external tracker server.";

    private static String defaultValue = "";

    public ExternalTrackerServerURL() {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_CONTENT);
        setUsageFrequencyCode(SOMETIMES_MODIFIED);
        setLabel("URL of the external read detector tracker server");
        addToPostInstall();
    }

    public static String getName() {
        return name;
    }

    public static ExternalTrackerServerURL getInstance() {
        return (ExternalTrackerServerURL)Config.getParam(getName());
    }

}
