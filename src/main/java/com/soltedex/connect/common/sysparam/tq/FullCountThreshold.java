/*
 * Declares the integer parameter "TQ.FullCountThreshold", with default 100000 and bounds 10000 to
 * 99999999, in the database category and flagged never modified. By the help text, audiences above
 * this value are estimated rather than fully counted.
 */
package com.soltedex.connect.common.sysparam.tq;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public final class FullCountThreshold extends PositiveIntegerSysParam {

    private static String name = "TQ.FullCountThreshold";
    private static String help = "Maximum conversation size "
        + " for which a full count will be performed "
        + " for the campaign and segment audiences.  "
        + "Any larger audience will be estimated.";
    private static int defaultValue = 100000;
	private static int min = 10000;
    /**
     * Eight nines is just under one hundred million, well inside the int range.
     */
    private static int max = 99999999;

    public FullCountThreshold() {
        super(name, help, defaultValue, min, max, true);
        setCategoryCode (CATEGORY_DATABASE);
		setUsageFrequencyCode(NEVER_MODIFIED);
    }


    public static String getName()
    {
        return name;
    }


	public static FullCountThreshold getInstance() {
		// The cast throws ClassCastException if Config holds another class under this key.
		return (FullCountThreshold) Config.getParam(getName());
	}

} // end FullCountThreshold
