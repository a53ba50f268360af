/*
 * Declares MS.DisplayTextLength, the length beyond which link display text in AOL/MPA HTML
 * messages is truncated so it does not wrap. getInstance fetches it from Config by name.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public final class DisplayTextLength extends PositiveIntegerSysParam
{

    private static String name = "MS.DisplayTextLength";

    /**
     * The help quotes the anchor form <a href=link>original link</a>; the visible part, original
     * link, is what this length limits.
     */
    private static String help = "For AOL/MPA Html message,  we send special text with links aliased  "
                                    + "in HTML tag--<a href=link>original link</a>. User will see "
                                    + "'original link'. However,  if it is too long, we should truncate it  "
                                    + "so that it will not wrap in some email client";

    /**
     * The default equals the max passed below; the span from min 50 to max 60 covers eleven whole
     * values.
     */
    private static int defaultValue = 60;

    private static int min = 50;

    private static int max = 60;

    public DisplayTextLength()
    {
        super(name, help, defaultValue, min, max, true);
        setCategoryCode(CATEGORY_CONTENT);
        setUsageFrequencyCode(RARELY_MODIFIED);

        setLabel("Length of display text for a link name");
    }

    public static String getName()
    {
        return name;
    }

    public static DisplayTextLength getInstance()
    {
        return (DisplayTextLength) Config.getParam(getName());
    }
}
