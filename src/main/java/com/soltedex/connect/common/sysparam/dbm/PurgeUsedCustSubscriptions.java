package com.soltedex.connect.common.sysparam.dbm;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

/**
 * PurgeUsedCustSubscriptions is a system parameter that controls whether the DBManager should
 * purge cust_subscriptions corresponding to used conversations deleted from the UI.
 * 
 */
public class PurgeUsedCustSubscriptions extends BooleanSysParam {

	private static String name = "DBM.PurgeUsedCustSubscriptions";
	private static String help = "Indicates whether the DBManager should purge cust_subscriptions " +
								 "corresponding to used conversations deleted from the UI.";
	/**
	 * By default cust_subscriptions rows are not purged for used conversations deleted from the
	 * UI.
	 */
	private static boolean defaultValue = false;


	/**
	 * Public constructor
	 */
	public PurgeUsedCustSubscriptions() {
		// This passes false as the last argument, like PrioritizeEmailOpenRate, and sets no label.
		super(name, help, defaultValue, false);
		setCategoryCode(CATEGORY_DATABASE);
		setUsageFrequencyCode(RARELY_MODIFIED);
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
	public static PurgeUsedCustSubscriptions getInstance() {
		// The cast assumes Config holds a PurgeUsedCustSubscriptions under this name.
		return (PurgeUsedCustSubscriptions) Config.getParam(getName());
	}
}
