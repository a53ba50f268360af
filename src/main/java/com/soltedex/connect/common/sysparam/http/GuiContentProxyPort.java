/*
 * Declares the proxy port setting paired with the GUI content proxy host, using the port-typed
 * superclass for its value; getInstance looks it up in Config by name and casts it.
 */
package com.soltedex.connect.common.sysparam.http;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PortSysParam;

public final class GuiContentProxyPort extends PortSysParam {
    private static String name = "HT.GuiContent.ProxyPort";

    private static String help = "The port number where proxy service is available (on ProxyHost)";

    /**
     * The default is port 80, the standard HTTP port.
     */
    private static int defaultValue = 80;

    public GuiContentProxyPort( ) {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_NETWORK);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("HTTP Proxy Server Port for GUI Node");
    }

    public static String getName( ) {
        return name;
    }

    /**
     * Return instance of GUI node proxy port setting
     */
    public static GuiContentProxyPort getInstance( ) {
        return (GuiContentProxyPort) Config.getParam(getName());
    }
}
