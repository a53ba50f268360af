/*
 * Declares the boolean switch for whether the GUI node's link handling uses a proxy, together with
 * the host and port settings of the same prefix; getInstance retrieves it from Config by the name
 * the constructor passes to the boolean superclass.
 */
package com.soltedex.connect.common.sysparam.http;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

public final class GuiLinksUseProxy extends BooleanSysParam {
    private static String name = "HT.GuiLinks.UseProxy";

    private static String help = "Determines whether content fetching and link validation operations "
            + "should use a proxy";

    /**
     * Defaults to false, so proxy use stays off until it is configured.
     */
    private static boolean defaultValue = false;

    public GuiLinksUseProxy( ) {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_NETWORK);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("Indicate whether GUI node for link needs to use Proxy Server");
    }

    public static String getName( ) {
        return name;
    }

    /** 
     * Return instance of whether GUI node for link uses proxy
     */
    public static GuiLinksUseProxy getInstance( ) {
        return (GuiLinksUseProxy) Config.getParam(getName());
    }
}
