/*
 * Declares the boolean parameter MS.EnableFilterForQuietPeriodsOnOut, which defaults to false and,
 * per its help, turns on the quiet-period filter on the external node. getInstance reads it from
 * Config by name.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

public final class MSEnableFilterForQuietPeriodsOnDeployerOut extends BooleanSysParam{
	
	/**
	 * This name string differs from the class name and ends in OnOut, so look it up through
	 * getName.
	 */
	private static String name = "MS.EnableFilterForQuietPeriodsOnOut";
	private static String help = "This parameter determines whether the filter for quiet periods on external node will be activated.";
	private static boolean defaultValue = false;
	
	public MSEnableFilterForQuietPeriodsOnDeployerOut() {
		super(name, help, defaultValue, true);
		setCategoryCode(CATEGORY_MAIL_SENDING);
		setUsageFrequencyCode(RARELY_MODIFIED);
		setLabel("Enable filter for quiet periods on external node?");
	}
	
	public static String getName() {
		return name;
	}
	
	public static MSEnableFilterForQuietPeriodsOnDeployerOut getInstance() {
		return (MSEnableFilterForQuietPeriodsOnDeployerOut) Config.getParam(getName());
	}

}
