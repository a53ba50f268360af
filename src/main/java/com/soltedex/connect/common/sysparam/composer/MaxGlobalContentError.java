/*
 * Defines the system parameter MS.MaxGlobalContentError, an integer cap on consecutive content
 * fetching failures; once the count exceeds it, the help text says a critical error is raised and
 * Mail Composer crashes. The constructor registers the name, help, default and bounds with the
 * superclass and tags the category and label, and getInstance looks up the shared instance in
 * Config by the same name.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

/**
 * set upper limit of consecutive content fetching failures; once exceeded, a
 * critical error is raised and Mail Composer crashes. Compare it with
 * MS.MaxContentError.
 */
public final class MaxGlobalContentError extends PositiveIntegerSysParam {
    private static String name = "MS.MaxGlobalContentError";

    private static String help =
	    "if number of consecutive content fetching failure exceeds this number, " +
            " a critical error will be raised and MC will crash. " +
            "Compare this with MS.MaxContentError";
    /**
     * Default 1000 sits inside the allowed range of 100 to 10000, and all three go to the
     * superclass constructor as one set.
     */
    private static int defaultValue = 1000;
    private static int min = 100;
    private static int max = 10000;

    public MaxGlobalContentError() {
        super(name, help, defaultValue, min, max, true);
	setCategoryCode(CATEGORY_NOTIFICATION);
	setUsageFrequencyCode(RARELY_MODIFIED);
	setLabel("Max number of content error before Mail Composer crash to raise error");
    }

    public static String getName() { return name; }

    public static MaxGlobalContentError getInstance() {
	return (MaxGlobalContentError) Config.getParam(getName());
    }

}
