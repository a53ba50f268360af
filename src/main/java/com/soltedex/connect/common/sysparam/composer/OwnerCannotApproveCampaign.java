/*
 * Defines the boolean parameter OwnerCannotApproveCampaign, which by its help text stops owners
 * from approving their own campaigns. It defaults to false and is fetched from Config through
 * getInstance.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

public final class OwnerCannotApproveCampaign extends BooleanSysParam {

	/**
	 * The key has no "MS." prefix, unlike the neighboring parameters, and getInstance must use it
	 * exactly as written.
	 */
	private static String name = "OwnerCannotApproveCampaign";

	private static String help = "Owner cannot approve his own campaigns.";

	private static boolean defaultValue = false;

	/**
	 * Constructor for OwnerCannotApproveCampaign.
	 */
	public OwnerCannotApproveCampaign() {
		super(name, help, defaultValue, true);
		setCategoryCode(CATEGORY_CONTENT);
		setUsageFrequencyCode(RARELY_MODIFIED);
		setLabel("Owner cannot approve his own campaigns.");
	}

	/**
	 * @see com.soltedex.connect.common.sysparam.SysParam#getName()
	 */
	public static String getName() {
		return name;
	}

	/**
	 * @return OwnerCannotApproveCampaign parameter
	 */
	public static OwnerCannotApproveCampaign getInstance() {

		return (OwnerCannotApproveCampaign) Config.getParam(getName());
	}

}
