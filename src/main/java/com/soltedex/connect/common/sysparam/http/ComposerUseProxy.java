/*
 * Declares the on/off switch for whether the mail composer nodes go through a proxy; the
 * constructor passes its name, help text and default to the boolean superclass and sets the
 * network category and display label.
 */
package com.soltedex.connect.common.sysparam.http;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

public final class ComposerUseProxy extends BooleanSysParam {
    private static String name = "HT.Composer.UseProxy";

    private static String help = "Determines whether content fetching and "
            + "link validation operations should use a proxy server.  If so, "
            + "the parameters HT.ProxyHost and LB.ProxyPort must be set. "
            + "Values: true, false";

    /**
     * Defaults to false, so proxy use stays off until it is configured.
     */
    private static boolean defaultValue = false;

    public ComposerUseProxy( ) {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_NETWORK);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("Composer Node uses Proxy Server");
    }

    public static String getName( ) {
        return name;
    }

    /**
     * Return instance of whether Composer Node uses proxy 
     */
    public static ComposerUseProxy getInstance( ) {
        return (ComposerUseProxy) Config.getParam(getName());
    }
}
