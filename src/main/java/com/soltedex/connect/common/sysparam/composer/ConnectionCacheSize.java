/*
 * Declares MSD.ConnectionCacheSize, the cap on cached SMTP connections, as a positive integer from
 * 100 to 1000 with default 300. getInstance fetches the registered object from Config by name.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public final class ConnectionCacheSize extends PositiveIntegerSysParam {

	private static String name = "MSD.ConnectionCacheSize";
	private static String help = "Max number of SMTP connections that we cache";
	/**
	 * The help for MSD.DomainCacheSize asks that its value stay above this one; their defaults,
	 * 1000 and 300, meet that.
	 */
	private static int defaultValue = 300;
	private static int min = 100;
	private static int max = 1000;
	
	public ConnectionCacheSize() {
		super(name, help, defaultValue, min, max, true);
		setCategoryCode(CATEGORY_MAIL_SENDING);
		setUsageFrequencyCode(NEVER_MODIFIED);
	}
    
    public static String getName() {
        return name;
    }
	
    public static ConnectionCacheSize getInstance() {
        return (ConnectionCacheSize) Config.getParam(getName());
    }
}
