package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

/**
 * set the maximum number of concurrent fetching threads for dynamic content
 * when Mail Composer compile dynamic content by content generator.
 */
public final class MaxFetchingThread extends PositiveIntegerSysParam {

    /**
     * Key used by getInstance to find the registered instance, so renaming it changes the lookup.
     */
    private static String name = "MS.MaxFetchingThread";

    private static String help =
	    "for dynamic content, we may have multiple threads fetching at " +
            "same time. To prevent crashing content generator, " +
            "set up this upper limit of concurrent fetching";

    /**
     * Default of 2 concurrent fetches lies within the allowed range of 1 to 10. The range is the
     * limit this parameter enforces, and min 1 keeps at least one fetching thread.
     */
    private static int defaultValue = 2;
    private static int min = 1;
    private static int max = 10;

    /**  Constructor for MaxFetchingThread.*/
    public MaxFetchingThread() {
        super(name, help, defaultValue, min, max, false);
	setCategoryCode(CATEGORY_CONTENT);
	setUsageFrequencyCode(SOMETIMES_MODIFIED);
	setLabel("Max number of concurrent fetching threads for content");
    }

    /**
     * @see com.soltedex.connect.common.sysparam.SysParam#getName()
     */
    public static String getName() { return name; }

    /**
     * @return MaxFetchingThread parameter
     */
    public static MaxFetchingThread getInstance() {

	// The cast assumes Config stores a MaxFetchingThread under this name.
	return (MaxFetchingThread) Config.getParam(getName());
    }

}
