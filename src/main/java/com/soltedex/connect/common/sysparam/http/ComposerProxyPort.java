/*
 * Declares the proxy port setting for the mail composer nodes; the constructor hands its name,
 * help text and default to the port-typed superclass, and getInstance retrieves the object by that
 * name.
 */
package com.soltedex.connect.common.sysparam.http;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PortSysParam;

public final class ComposerProxyPort extends PortSysParam {
    private static String name = "HT.Composer.ProxyPort";

    private static String help = "The port number where proxy service is available (on ProxyHost)";

    private static int defaultValue = 80;

    public ComposerProxyPort( ) {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_NETWORK);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("HTTP Proxy Server Port for Mail Composer(s)");
    }

    public static String getName( ) {
        return name;
    }

    /** 
     * Return instance of Composer Node proxy port setting
     */
    public static ComposerProxyPort getInstance( ) {
        // The cast throws ClassCastException if the object Config holds under this name is not of
        // this type.
        return (ComposerProxyPort) Config.getParam(getName());
    }
}
