/*
 * Declares MSD.DomainCacheSize, the maximum number of cached domains, as a never-modified positive
 * integer from 500 to 10000 with default 1000. getInstance reads it from Config by name.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public final class DomainCacheSize extends PositiveIntegerSysParam {

	private static String name = "MSD.DomainCacheSize";
	/**
	 * The defaults, 1000 here and 300 for MSD.ConnectionCacheSize, keep the ordering this text
	 * requires.
	 */
	private static String help = "Maximum number of domains we cache. This number has to be larger than MSD.ConnectionCacheSize.";
	private static int defaultValue = 1000;
	private static int min = 500;
	private static int max = 10000;
	
	public DomainCacheSize() {
		super(name, help, defaultValue, min, max, true);
		setCategoryCode(CATEGORY_MAIL_SENDING);
		setUsageFrequencyCode(NEVER_MODIFIED);
	}
    
    public static String getName() {
        return name;
    }
	
    public static DomainCacheSize getInstance() {
        return (DomainCacheSize) Config.getParam(getName());
    }
}
