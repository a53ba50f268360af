/*
 * Registers the Tracker HTTP port as a port-typed parameter under the key TR.HttpPort, defaulting
 * to 18080, in the network category, marked rarely modified and labelled "Tracker Port";
 * getInstance fetches it from Config.
 */
package com.soltedex.connect.common.sysparam.tracker;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PortSysParam;

public final class TRHttpPort extends PortSysParam {
    private static String name = "TR.HttpPort";
    private static String help = "httpPort";
    private static int defaultValue = 18080;

    public TRHttpPort() {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_NETWORK);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("Tracker Port");
    }

    public static String getName() {
        return name;
    }

    public static TRHttpPort getInstance() {
        return (TRHttpPort) Config.getParam(getName());
    }
}
