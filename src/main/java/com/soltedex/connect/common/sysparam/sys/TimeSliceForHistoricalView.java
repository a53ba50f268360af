/*
 * Declares the minute parameter "SV.TimeSliceForHistoricalView", with default 15 and bounds 1 to
 * 60, in the notification category. It overrides validateInt to add a divisibility rule for each
 * proposed value. getInstance fetches the registered object from Config by the getName key.
 */
package com.soltedex.connect.common.sysparam.sys;

import com.soltedex.connect.common.bl.sysparam.SysParamException;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.MinuteSysParam;

public class TimeSliceForHistoricalView extends
		MinuteSysParam {

	private static String name = "SV.TimeSliceForHistoricalView"; // Class Key
	private static String help = "Please specify the time (in minutes) for how long the time slice is for historical view";
	private static int defaultValue = 15;
	private static int min = 1;
	private static int max = 60;

	public TimeSliceForHistoricalView() {
		super(name, help, defaultValue, min, max , true);
		setCategoryCode (CATEGORY_NOTIFICATION);
		setUsageFrequencyCode(NEVER_MODIFIED);
	}


    public static String getName()
    {
        return name;
    }


    public static TimeSliceForHistoricalView getInstance() 
   	{
    	return (TimeSliceForHistoricalView) Config.getParam(getName());
   	}
    
    // The slice length must divide an hour evenly.
    @Override
    public void validateInt(final int intInput) throws SysParamException {
    	// 60 % 15 is 0, so 15 passes, while 60 % 7 is 4, so 7 is rejected with SysParamException.
    	// An input of 0 makes the modulo throw ArithmeticException. An input of -15 also gives 0,
    	// because Java's remainder keeps the sign of the dividend, so it passes this check.
    	if(60%intInput!=0){
			throw new SysParamException("Input value has to be 1, 2, 3, 4, 5, 6, 10, 12, 15, 20, 30, 60");
		}
    }
} // End of TimeSliceForHistoricalView
