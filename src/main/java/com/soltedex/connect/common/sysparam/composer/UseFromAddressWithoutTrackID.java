/*
 * Declares the switch that removes tracking IDs from the FROM field of outgoing email. When it is
 * on, the tracking address moves to REPLY-TO so that customer replies still come back. It is off
 * by default, filed under mail sending and fetched from Config under
 * MS.UseFromAddressWithoutTrackID.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

public final class UseFromAddressWithoutTrackID extends BooleanSysParam {

    private static String name = "MS.UseFromAddressWithoutTrackID";
    private static String help = 
        "When set to true, the outgoing emails' tracking IDs will be removed "+
        "from the FROM field. The email address containing the tracking IDs will be set in the REPLY-TO field " +
        "so that it gets sent back to Connect when the customer replies to an email.";
    private static boolean defaultValue = false;

    /**
     * Constructor
     */
    public UseFromAddressWithoutTrackID() {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_MAIL_SENDING);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("Remove tracking IDs from the outgoing emails' FROM field");
    }

    
    public static String getName() {
        return name;
    }

    public static UseFromAddressWithoutTrackID getInstance() {
        return (UseFromAddressWithoutTrackID) Config.getParam(getName());
    }

}
