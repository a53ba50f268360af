/*
 * Declares a port system parameter with default 20025 and an empty help text, in the network
 * category and marked never modified. getInstance casts whatever Config holds under the key
 * VC.ResponderSmtpPort, which differs from the class name.
 */
package com.soltedex.connect.common.sysparam.vc;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PortSysParam;

public final class VCSmtpPort extends PortSysParam {
    static private String name         = "VC.ResponderSmtpPort";
    static private String help         = "";
    static private int    defaultValue = 20025;

    public VCSmtpPort() {
        super(name, help, defaultValue, true);

        setCategoryCode(CATEGORY_NETWORK);
        setUsageFrequencyCode(NEVER_MODIFIED);
    }

    static public String getName() {
        return name;
    }

    static public VCSmtpPort getInstance() {
        return (VCSmtpPort) Config.getParam(getName());
    }
}
