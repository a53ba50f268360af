/*
 * Declares how many consecutive failures a domain may have, not counting temporary connection
 * failures, before the administrator is warned about possible blocking. The default is 10, within
 * the bounds of 1 to 1000. The setting is filed under notification.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public final class WarningMaxDomainFailures extends PositiveIntegerSysParam {

    private static String name = "MSD.WarningMaxDomainFailures";
    private static String help = 
        "The number of consecutive failures (excluding temporary connection failures) for a " +
        "domain before notifying the administrator about a potential blocking.";
    private static int defaultValue = 10;
    /**
     * A minimum of 1 means a warning can follow a single failure.
     */
    private static int min = 1;
    private static int max = 1000;


    public WarningMaxDomainFailures() {
        super(name, help, defaultValue, min, max, true);
        setCategoryCode(CATEGORY_NOTIFICATION);
        setUsageFrequencyCode(RARELY_MODIFIED);
        setLabel("Maximum number of consecutive failures for a domain");
    }

    public static String getName() {
        return name;
    }

    public static WarningMaxDomainFailures getInstance(){
        return (WarningMaxDomainFailures) Config.getParam(getName());
    }

}
