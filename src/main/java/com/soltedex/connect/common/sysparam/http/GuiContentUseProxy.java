/*
 * Declares the boolean switch for whether the GUI node uses a proxy for content fetching; the
 * constructor supplies the name, help text, a false default and display details, and getInstance
 * returns the object Config holds under that name.
 */
package com.soltedex.connect.common.sysparam.http;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

public final class GuiContentUseProxy extends BooleanSysParam {
    private static String name = "HT.GuiContent.UseProxy";

    private static String help = "Determines whether content fetching and link validation operations "
            + " should use a proxy server.  If so, the parameters HT.ProxyHost "
            + "and LB.ProxyPort must be set. Values: true, false";

    private static boolean defaultValue = false;

    public GuiContentUseProxy( ) {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_NETWORK);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("Indicate whether GUI Node needs to use Proxy Server");
    }

    public static String getName( ) {
        return name;
    }

    /** 
     * Return instance of whether GUI node uses proxy
     */
    public static GuiContentUseProxy getInstance( ) {
        // getName supplies the lookup key, so renaming the name field changes which stored setting
        // is found.
        return (GuiContentUseProxy) Config.getParam(getName());
    }
}
