/*
 * Declares MS.InvalidContentMsgs, a list of error-message keywords; per its help, a fetched page
 * containing any of them is not sent to customers. getInstance reads the registered object from
 * Config by name.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.ListSysParam;

public final class InvalidContentMsgs extends ListSysParam
{
    private static String name = "MS.InvalidContentMsgs";

    private static String help = "specify potential error messages to search for error page,  "
                                    + "for page contains these msgs, don't send them out to customer";

    /**
     * One static empty VArray is passed as the default to every instance this class constructs.
     */
    private static VArray defaultValue = new VArray();

    public InvalidContentMsgs()
    {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_CONTENT);
        setUsageFrequencyCode(RARELY_MODIFIED);

        setLabel("Keywords for invalid content");
    }

    public static String getName()
    {
        return name;
    }

    public static InvalidContentMsgs getInstance()
    {
        return (InvalidContentMsgs) Config.getParam(getName());
    }
}
