/*
 * Declares the host-name setting for the server that carries administrative messages. It is stored
 * under the key MS.SimpleEmailServer, defaults to the literal "none" and is filed in the network
 * category. getInstance looks up the shared instance that Config holds under that key.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.HostNameSysParam;

public final class SimpleEmailServer extends HostNameSysParam {

    private static String name = "MS.SimpleEmailServer";
    private static String help = "Host name (or IP address) of MTA " +
                                 "used for administrative messages";
    private static String defaultValue = "none";

    public SimpleEmailServer() {
        super(name, help, defaultValue, true);
        // Unlike every other setting here, this constructor also calls addToPostInstall before
        // setting its category, frequency and label.
        addToPostInstall();
        setCategoryCode(CATEGORY_NETWORK);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("SMTP server for notifications");
    }

    public static String getName() {
        return name;
    }

    public static SimpleEmailServer getInstance(){
        return (SimpleEmailServer) Config.getParam(getName());
    }

}
