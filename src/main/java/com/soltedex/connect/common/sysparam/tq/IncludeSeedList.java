/*
 * Declares the boolean parameter "TQ.IncludeSeedList", false by default, in the database category
 * and rarely modified. getInstance returns the object Config holds under the getName key, cast to
 * this final class.
 */
package com.soltedex.connect.common.sysparam.tq;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

public final class IncludeSeedList extends BooleanSysParam {

    private static String name = "TQ.IncludeSeedList";
    private static String help = "Include Seed list on every occurrence";
    private static boolean defaultValue = false;

    public IncludeSeedList() {
        super(name, help, defaultValue, true);
        setCategoryCode (CATEGORY_DATABASE);
        setUsageFrequencyCode(RARELY_MODIFIED);
    }


    public static String getName()
    {
        return name;
    }


    public static IncludeSeedList getInstance() 
   	{
    	// A mismatched class under this key makes the cast throw ClassCastException.
    	return (IncludeSeedList) Config.getParam(getName());
   	}
    
} // End of IncludeSeedList
