/*
 * Registers where the UnsubscribeMe HTML form resides as a plain string parameter under
 * TR.UnsubscribeMeFormURL, with an empty default, the network category, rarely-modified usage and
 * a display label. getInstance looks it up in Config by that key and casts it back.
 */
package com.soltedex.connect.common.sysparam.tracker;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.StringSysParam;

public class UnsubscribeMeFormURL extends StringSysParam {
    private static String name = "TR.UnsubscribeMeFormURL";
    private static String help = "Points to where the UnsubscribeMe form (in HTML format) resides.";
    private static String defaultValue = "";

    public UnsubscribeMeFormURL() {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_NETWORK);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("URL for UnsubscribeMe form");
    }

    public static String getName() {
        return name;
    }

    public static UnsubscribeMeFormURL getInstance() {
        return (UnsubscribeMeFormURL) Config.getParam(getName());
    }
}
