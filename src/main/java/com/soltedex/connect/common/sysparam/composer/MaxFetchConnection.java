package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

/**
 * Upper limit on how many times we fetch a connection from the SMTP
 * connection pool again when the fetched one turns out to be dead.
 */
public final class MaxFetchConnection extends PositiveIntegerSysParam {

    /**
     * Key under which Config registers and looks up this parameter; getInstance depends on it
     * matching.
     */
    private static String name = "MS.MaxFetchConnection";

    private static String help =
	    "when we fetch smtp connection, we may check it's lifeness " +
            "and fetch again if it is dead, this number gives us the upper limit";

    /**
     * Default 100 sits inside the 50..1000 range passed to the superclass; keep default, min and
     * max consistent when changing any of them.
     */
    private static int defaultValue = 100;
    private static int min = 50;
    private static int max = 1000;

    /**
     * Constructor for MaxFetchConnection.
     */
    public MaxFetchConnection() {
        super(name, help, defaultValue, min, max, false);
	setCategoryCode(CATEGORY_CONTENT);
	setUsageFrequencyCode(NEVER_MODIFIED);
    }

    /**
     * @see com.soltedex.connect.common.sysparam.SysParam#getName()
     */
    public static String getName() { return name; }

    /**
     * The cast relies on Config holding a MaxFetchConnection under this name.
     */
    public static MaxFetchConnection getInstance() {

	return (MaxFetchConnection) Config.getParam(getName());
    }

}
