/*
 * Registers the compact policy string sent while setting cookies, under the key
 * TR.CompactPolicyHeader, in the network category, marked never modified and given a display
 * label. Its getInstance fetches the registered object from Config by that key and casts it back
 * to this class.
 */
package com.soltedex.connect.common.sysparam.tracker;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.StringSysParam;

public class CompactPolicyHeader extends StringSysParam {
    private static String name = "TR.CompactPolicyHeader";
    private static String help =
            "Compact Policy to be sent to the customer's browser " +
            "while setting Connect cookies. Example: NOI COR ADMa OUR IND UNI. " +
            "Use empty string to avoid sending compact policies.";

    private static String defaultValue = "NOI COR ADMa OUR IND UNI";

    public CompactPolicyHeader() {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_NETWORK);
        setUsageFrequencyCode(NEVER_MODIFIED);
        setLabel("Compact Policy Header");
    }

    public static String getName() {
        return name;
    }

    /**
     * If an object of another class were registered under this key, the cast would throw
     * ClassCastException.
     */
    public static CompactPolicyHeader getInstance() {
        return (CompactPolicyHeader) Config.getParam(getName());
    }
}
