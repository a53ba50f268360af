/*
 * Declares an email-address-list system parameter with an empty VArray as its default, in the
 * network category and marked never modified. getInstance returns the object Config holds under
 * its key.
 */
package com.soltedex.connect.common.sysparam.vc;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.EmailAddressListSysParam;

/**
 * The email addresses to which notification messages are to
 * be sent.
 */

public final class VCEmailAddresses extends EmailAddressListSysParam {
    static private String name         = "VC.EmailAddresses";
    /**
     * The text only guides the user about semicolons and the none value; no parsing of either
     * happens in this class.
     */
    static private String help         = "Please specify the email addresses of VC.  "
                                       + "(separate multiple address by semicolons.) "
                                       + "Use a value of " + '"'  + "none" + '"'
                                       + " (without quotes) to turn off sending of messages.";
    /**
     * Because the field is static, one empty VArray instance is the default handed to every object
     * constructed.
     */
    static private VArray defaultValue = new VArray();

    public VCEmailAddresses() {
        super(name, help, defaultValue, true);

        setCategoryCode(CATEGORY_NETWORK);
        setUsageFrequencyCode(NEVER_MODIFIED);
    }

    static public String getName() {
        return name;
    }

    static public VCEmailAddresses getInstance() {
        return (VCEmailAddresses) Config.getParam(getName());
    }
}
