/*
 * Declares the boolean setting MR.ArchiveBounces, with a default of false and filed under mail
 * receiving. getInstance looks up the live object in Config by the same name and casts it.
 */
package com.soltedex.connect.common.sysparam.receiver;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

public final class ArchiveBounces extends BooleanSysParam
{
	private static String name = "MR.ArchiveBounces";
	private static String help =
		"Indicates whether bounces should be archived (values=true,false) Default should be true";
    private static boolean defaultValue = false;

	public static String getName()
	{
		return name;
	}
	public static ArchiveBounces getInstance()
	{
		// A null from the lookup passes through the cast unchanged. Any other type registered
		// under this name throws ClassCastException.
		return (ArchiveBounces)Config.getParam(getName());
	}

	public ArchiveBounces()
	{
		super(name, help, defaultValue, true);
		setCategoryCode( CATEGORY_MAIL_RECEIVING );
		setUsageFrequencyCode( SOMETIMES_MODIFIED );
        setLabel("Archive dir for bounced email");
	}
}
