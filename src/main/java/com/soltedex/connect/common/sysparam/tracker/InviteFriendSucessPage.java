/*
 * Registers the thank-you page address for an invite transaction as a string parameter keyed
 * TR.InviteFriendSucessPage, spelled as in the class name, with an empty default. It is filed
 * under network, marked rarely modified and labelled; getInstance casts the object Config holds
 * under that key.
 */
package com.soltedex.connect.common.sysparam.tracker;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.StringSysParam;

public class InviteFriendSucessPage extends StringSysParam {
    private static String name = "TR.InviteFriendSucessPage";
    private static String help =
            "Add the URL of Thank-you page for 'Invite a Friend' transaction.";

    private static String defaultValue = "";

    public InviteFriendSucessPage() {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_NETWORK);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("URL for Invite Friend Thank-you Page");
    }

    public static String getName() {
        return name;
    }

    public static InviteFriendSucessPage getInstance() {
        return (InviteFriendSucessPage) Config.getParam(getName());
    }

}
