/*
 * Declares a port system parameter for the receiver, defaulting to 25, in the network category and
 * marked never modified. getInstance casts whatever Config holds under the key, so a different
 * type registered there would throw ClassCastException.
 */
package com.soltedex.connect.common.sysparam.vc;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PortSysParam;

public final class MailReceiverPort extends PortSysParam {
    static private String name         = "VC.MailReceiverPort";
    static private String help         = "Port number which Receiver is listenning";
    static private int    defaultValue = 25;


    public MailReceiverPort() {
        super(name, help, defaultValue, true);

        setCategoryCode(CATEGORY_NETWORK);
        setUsageFrequencyCode(NEVER_MODIFIED);
    }

    static public String getName() {
        return name;
    }

    static public MailReceiverPort getInstance() {
        return (MailReceiverPort) Config.getParam(getName());
    }
}
