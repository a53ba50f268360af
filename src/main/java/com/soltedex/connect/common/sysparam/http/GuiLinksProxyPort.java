/*
 * Declares the proxy port setting for the GUI node's link handling, paired with the matching host
 * setting, with the same 80 default as the other proxy ports.
 */
package com.soltedex.connect.common.sysparam.http;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PortSysParam;

public final class GuiLinksProxyPort extends PortSysParam {
    private static String name = "HT.GuiLinks.ProxyPort";

    private static String help = "The port number where proxy service is available (on ProxyHost)";

    private static int defaultValue = 80;

    public GuiLinksProxyPort( ) {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_NETWORK);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("HTTP Proxy Server Port for GUI node for link");
    }

    public static String getName( ) {
        return name;
    }

    /** 
     * Return instance of GUI node for link proxy port setting
     */
    public static GuiLinksProxyPort getInstance( ) {
        // Looks the setting up through getName rather than the field directly, so both methods use
        // one key.
        return (GuiLinksProxyPort) Config.getParam(getName());
    }
}
