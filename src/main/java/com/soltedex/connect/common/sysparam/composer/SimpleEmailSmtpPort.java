/*
 * Declares the SMTP port setting that pairs with MS.SimpleEmailServer, the key its help text names
 * in angle brackets. The default is 25, and getInstance returns the instance that Config
 * registered under MS.SimpleEmailSmtpPort.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PortSysParam;

public final class SimpleEmailSmtpPort extends PortSysParam {

    private static String name = "MS.SimpleEmailSmtpPort";
    private static String help =
        "port number availabe for SMTP at <MS.SimpleEmailServer>";
    private static int defaultValue = 25;

    public SimpleEmailSmtpPort() {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_NETWORK);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("SMTP server port for notifications");
    }

    public static String getName() {
        return name;
    }

    public static SimpleEmailSmtpPort getInstance(){
        // If Config held some other type under this key, this cast would throw ClassCastException.
        return (SimpleEmailSmtpPort) Config.getParam(getName());
    }

}
