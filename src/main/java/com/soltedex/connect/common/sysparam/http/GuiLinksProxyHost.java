/*
 * Declares the proxy host-name setting for the GUI node's link handling; the constructor passes
 * the name, help text, a null default and display details, and getInstance fetches the object by
 * that name.
 */
package com.soltedex.connect.common.sysparam.http;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.HostNameSysParam;

public final class GuiLinksProxyHost extends HostNameSysParam {
    private static String name = "HT.GuiLinks.ProxyHost";

    private static String help = "The host name or IP address of the machine  where the proxy server is located.";

    private static String defaultValue = null;

    public GuiLinksProxyHost( ) {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_NETWORK);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("HTTP Proxy Server for GUI node for link");
    }

    public static String getName( ) {
        return name;
    }

    /** 
     * Return instance of GUI node for link proxy setting
     */
    public static GuiLinksProxyHost getInstance( ) {
        // A ClassCastException follows if Config holds a different type under this name.
        return (GuiLinksProxyHost) Config.getParam(getName());
    }
}
