/*
 * Declares MR.SocketTimeout, a SecondSysParam with a default of 60 that lies inside the min of 10
 * and max of 120. All three values go to the superclass together with false. Its help text is
 * empty, and it is the only setting here that sets no label.
 */
package com.soltedex.connect.common.sysparam.receiver;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.SecondSysParam;

public final class MRSocketTimeout extends SecondSysParam
{
	private static String name = "MR.SocketTimeout";
	private static String help = "";
	private static int 	  defaultValue = 60;
	private static int    min = 10;
    private static int    max = 120;

	public static String getName()
	{
		return name; 
	}
	public static MRSocketTimeout getInstance()
	{
		return (MRSocketTimeout)Config.getParam(getName());
	}
    
    public  MRSocketTimeout()
    {
        super(name, help, defaultValue, min, max, false);
        setCategoryCode( CATEGORY_NETWORK );
        setUsageFrequencyCode( NEVER_MODIFIED );
    }
}
