package com.soltedex.connect.common.sysparam.content;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

/**
 * PrioritizeEmailOpenRate is a system parameter that controls whether the email open rate takes
 * priority over the message click rate when selecting a winning message for an automated main message.
 * 
 */
public class PrioritizeEmailOpenRate extends BooleanSysParam {

	private static String name = "CT.PrioritizeEmailOpenRate";
	private static String help = "Specifies whether 'email open rate' has a higher priority than " +
							     "'message click rate' when selecting a winning message for an " +
							     "automated main message.";
	/**
	 * By default message click rate keeps priority over email open rate when a winning message is
	 * chosen.
	 */
	private static boolean defaultValue = false;


	/**
	 * Public constructor
	 */
	public PrioritizeEmailOpenRate() {
		// This is the only constructor in this group that passes false as the last argument,
		// alongside PurgeUsedCustSubscriptions.
		super(name, help, defaultValue, false);
		setCategoryCode(CATEGORY_DATABASE);
		setUsageFrequencyCode(NEVER_MODIFIED);
		setLabel("Prioritize email open rate vs. message click?");
	}


	/**
	 * Returns Name
	 * 
	 * @return Name of the item
	 */
	public static String getName() {
		return name;
	}

	/**
	 * Return an instance of this sys param from cache.
	 * 
	 * @return instance of this sys param
	 */
	public static PrioritizeEmailOpenRate getInstance() {
		// The cast assumes the cached parameter under this name has this type.
		return (PrioritizeEmailOpenRate) Config.getParam(getName());
	}
}
