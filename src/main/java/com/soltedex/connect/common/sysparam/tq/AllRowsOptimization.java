/*
 * Declares the boolean parameter "TQ.AllRowsOptimization", false by default, in the database
 * category and rarely modified, with a display label about the ALL_ROWS query hint. getInstance
 * returns the Config entry registered under the getName key.
 */
package com.soltedex.connect.common.sysparam.tq;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

public final class AllRowsOptimization extends BooleanSysParam {

    private static String name = "TQ.AllRowsOptimization"; // Class Key
    /**
     * Per this text, turning the option on expects the schema tables to have been analyzed first.
     */
    private static String help = "true/false value that dictates whether or not "
        + "to use the ALL_ROWS optimization provided by Oracle."
        + " If set to true, the tables in the schema should be analyzed for proper use.";
    
    private static boolean defaultValue = false;

    public AllRowsOptimization() {
		super(name, help, defaultValue, true); 
		setCategoryCode (CATEGORY_DATABASE);
		setUsageFrequencyCode(RARELY_MODIFIED);
		setLabel("Use ALL_ROWS query hint");
		
    }


    public static String getName()
    {
        return name;
    }


    public static AllRowsOptimization getInstance() 
   	{
    	// A different class under this key makes the cast throw ClassCastException.
    	return (AllRowsOptimization) Config.getParam(getName());
   	}
    
} // End of AllRowsOptimization
