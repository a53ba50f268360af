/*
 * Declares a host-name system parameter under the key held in name, defaulting to the loopback
 * address and filed in the network category as never modified. getInstance looks up the object
 * Config holds under that same key and casts it to this class.
 */
package com.soltedex.connect.common.sysparam.vc;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.HostNameSysParam;

public final class MailReceiverHost extends HostNameSysParam {
    static private String name         = "VC.MailReceiverHost";
    static private String help         = "Hostname (or IP) where Receiver is running";
    static private String defaultValue = "127.0.0.1";

    public MailReceiverHost() {
        super(name, help, defaultValue, true);

        setCategoryCode(CATEGORY_NETWORK);
        setUsageFrequencyCode(NEVER_MODIFIED);
    }

    static public String getName() {
        return name;
    }

    static public MailReceiverHost getInstance() {
        return (MailReceiverHost) Config.getParam(getName());
    }
}
