/*
 * Declares the switch that adds a base href to HTML message content. It is off by default because,
 * as its help text says, the base href stops local links from working. It is filed under content,
 * and getInstance reads it from Config.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

public final class UseBaseHref extends BooleanSysParam {

    private static String name = "MS.UseBaseHref";
    private static String help = "we add base href for HTML. However, this causes 'local link' not working properly";

    private static boolean defaultValue = false;

    public UseBaseHref() {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_CONTENT);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("Use Base Href in message content");
    }

    
    public static String getName() {
        return name;
    }

    public static UseBaseHref getInstance() {
        return (UseBaseHref) Config.getParam(getName());
    }

}
