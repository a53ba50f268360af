/*
 * Defines a boolean system parameter that is off by default and is filed under mail receiving as
 * rarely modified, with a display label. The help text describes a required recipient-address
 * format, but no address check is made in this class. getInstance looks up the instance registered
 * in Config under the same name string that getName returns.
 */
package com.soltedex.connect.common.sysparam.receiver;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

public final class ValidateRecipientAddress extends BooleanSysParam {
    private static String name = "MR.ValidateRecipientAddress";
    private static String help = "When set to true, the inbound emails will" + 
                                 " be accepted only if the recipient address" +
                                 " format conforms to <receiver prefix>." + 
                                 "customer_id.instance_id.event_queue_id@" +
                                 "<mail host>";
    private static boolean defaultValue = false;

    public ValidateRecipientAddress() {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_MAIL_RECEIVING);
        setUsageFrequencyCode(RARELY_MODIFIED);         
        setLabel("Validate Recipient Email address before accepting inbound Emails");
    }

    public static String getName() {
      return name;
    }

    public static ValidateRecipientAddress getInstance() {
        // The cast throws ClassCastException if Config holds an object of another type under this
        // name.
        return (ValidateRecipientAddress) Config.getParam(getName());
    }
}
