/*
 * Defines MSD.MaximumConnectionsPerDomain, the cap on concurrent connections opened to one domain.
 * It defaults to 20 within a range of 1 to 100, is filed under mail sending, and is looked up in
 * Config by name through getInstance.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

/**
 * the maximum number of concurrent connections per domain.
 */
public final class MaximumConnectionsPerDomain extends PositiveIntegerSysParam {
    private static String name = "MSD.MaximumConnectionsPerDomain";

    private static String help = "Maximum number of concurrent connections " +
	    " for a particular domain";
    /**
     * The default of 20 leaves room to raise the cap fivefold, up to 100.
     */
    private static int defaultValue = 20;
    private static int min = 1;
    private static int max = 100;

    public MaximumConnectionsPerDomain() {
        super(name, help, defaultValue, min, max, true);
	setCategoryCode(CATEGORY_MAIL_SENDING);
	setUsageFrequencyCode(RARELY_MODIFIED);
	setLabel("Maximum concurrent connections to a domain");
    }

    public static String getName() { return name; }

    public static MaximumConnectionsPerDomain getInstance() {

	return (MaximumConnectionsPerDomain) Config.getParam(getName());
    }

}
