/*
 * Declares the minute parameter "TQ.TimeBeforeAllowCountDelete", with default 120 and bounds 5 to
 * 1000. It is in the database category, rarely modified and has a display label. getInstance
 * fetches the registered object from Config by the getName key.
 */
package com.soltedex.connect.common.sysparam.tq;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.MinuteSysParam;

public class TimeBeforeAllowCountDelete extends
		MinuteSysParam {

	/**
	 * serialVersionUID long
	 */
	private static final long serialVersionUID = 1L;
	private static String name = "TQ.TimeBeforeAllowCountDelete"; // Class Key
	private static String help = "the minimum time (in minutes) to disallow delete of audience counts after starting calculate";
	/**
	 * 120 minutes is two hours, and the 1000-minute maximum is about 16.7 hours.
	 */
	private static int defaultValue = 120;
	private static int min = 5;
	private static int max = 1000;

	public TimeBeforeAllowCountDelete() {
		super(name, help, defaultValue, min, max , true);
		setCategoryCode (CATEGORY_DATABASE);
		setUsageFrequencyCode(RARELY_MODIFIED);
		setLabel("Maximum pending minutes before hang detected");
	}


    public static String getName()
    {
        return name;
    }


    public static TimeBeforeAllowCountDelete getInstance() 
   	{
    	// The cast throws ClassCastException if Config holds another class under this key.
    	return (TimeBeforeAllowCountDelete) Config.getParam(getName());
   	}
    
} // End of TimeBeforeAllowCountDelete
