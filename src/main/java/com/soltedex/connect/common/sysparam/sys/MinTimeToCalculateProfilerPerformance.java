/*
 * Declares the parameter "SV.MinTimeToCalculateProfilerPerformance", measured in seconds, with
 * default 5 and bounds 1 to 300. It is in the notification category and flagged never modified.
 * getInstance fetches the registered object from Config by the key getName returns.
 */
package com.soltedex.connect.common.sysparam.sys;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

public class MinTimeToCalculateProfilerPerformance extends SecondSysParam {

    private static String name = "SV.MinTimeToCalculateProfilerPerformance"; // Class
                                                                              // Key
    private static String help = "Please specify the time (in seconds) for the minimum time need to determine Profiler performance";
    private static int defaultValue = 5;
	private static int min = 1;
	/**
	 * 300 seconds puts the upper bound at five minutes.
	 */
	private static int max = 300;

	public MinTimeToCalculateProfilerPerformance() {
		super(name, help, defaultValue, min, max, true);
		setCategoryCode (CATEGORY_NOTIFICATION);
		setUsageFrequencyCode(NEVER_MODIFIED);
	}


    public static String getName()
    {
        return name;
    }


    public static MinTimeToCalculateProfilerPerformance getInstance() 
   	{
    	// If Config holds another class under this key, the cast fails with ClassCastException.
    	return (MinTimeToCalculateProfilerPerformance) Config.getParam(getName());
   	}
    
} // End of MinTimeToCalculateProfilerPerformance
