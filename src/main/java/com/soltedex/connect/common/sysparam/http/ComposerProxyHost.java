/*
 * Declares the proxy host-name setting for the mail composer nodes; the constructor passes its
 * name, help text, default and display details to the host-name superclass, and getInstance
 * retrieves the configured object by that same name.
 */
package com.soltedex.connect.common.sysparam.http;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.HostNameSysParam;

public final class ComposerProxyHost extends HostNameSysParam {
    private static String name = "HT.Composer.ProxyHost";

    private static String help = "The host name or IP address of the machine  where the proxy server is located.";

    /**
     * No host is preset, so the default is null until one is configured.
     */
    private static String defaultValue = null;

    public ComposerProxyHost( ) {
        super(name, help, defaultValue,  true);
        setCategoryCode(CATEGORY_NETWORK);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("HTTP Proxy Server for Mail Composer node(s)");
    }

    public static String getName( ) {
        return name;
    }

    /** 
     * Return instance of Composer Node proxy setting
     */
    public static ComposerProxyHost getInstance( ) {
        return (ComposerProxyHost) Config.getParam(getName());
    }
}
