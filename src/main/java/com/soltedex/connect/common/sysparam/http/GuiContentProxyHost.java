/*
 * Declares the proxy host-name setting for the GUI node's content requests; getInstance fetches
 * the object that Config holds under the same static name the constructor passes to the
 * superclass.
 */
package com.soltedex.connect.common.sysparam.http;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.HostNameSysParam;

public final class GuiContentProxyHost extends HostNameSysParam {
    private static String name = "HT.GuiContent.ProxyHost";

    private static String help = "The host name or IP address of the machine  where the proxy server is located.";

    /**
     * The default is null, so no proxy host is set until one is configured.
     */
    private static String defaultValue = null;

    public GuiContentProxyHost( ) {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_NETWORK);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("HTTP Proxy Server for GUI Node");
    }

    public static String getName( ) {
        return name;
    }

    /** 
     * Return instance of GUI node proxy setting
     */
    public static GuiContentProxyHost getInstance( ) {
        return (GuiContentProxyHost) Config.getParam(getName());
    }
}
