/*
 * Registers the 'Invite a Friend' form address as a plain string parameter, not a URL-typed one,
 * under TR.InviteFriendFormURL. It defaults to empty, sits in the network category and is marked
 * rarely modified; getInstance fetches it from Config by that key.
 */
package com.soltedex.connect.common.sysparam.tracker;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.StringSysParam;

public class InviteFriendFormURL extends StringSysParam {
    private static String name = "TR.InviteFriendFormURL";
    private static String help =
            "Add the URL of 'Invite a Friend' form.";

    private static String defaultValue = "";

    public InviteFriendFormURL() {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_NETWORK);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("URL for Invite a Friend form");
    }

    public static String getName() {
        return name;
    }

    public static InviteFriendFormURL getInstance() {
        return (InviteFriendFormURL) Config.getParam(getName());
    }

}
