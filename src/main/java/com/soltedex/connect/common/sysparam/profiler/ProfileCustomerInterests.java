/*
 * Declares a non-final boolean setting held in Config under name, with default false, the database
 * category and the never-modified code. getInstance returns the shared object that Config holds.
 * getNewInstance builds a separate object and calls syncWithDatabase on it before returning it.
 */
package com.soltedex.connect.common.sysparam.profiler;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

public class ProfileCustomerInterests extends BooleanSysParam {
	private static String name = "PR.ProfileCustomerInterests";
	private static String help = "This value of this system parameter"
			+ "should be set to true to profile customer interest and set to false to disable profiling customer interest.";
	private static boolean defaultValue = false;

	public ProfileCustomerInterests() {
		super(name, help, defaultValue, true);
		setCategoryCode(CATEGORY_DATABASE);
		setUsageFrequencyCode(NEVER_MODIFIED);
	}

	public static String getName() {
		return name;
	}

	public static ProfileCustomerInterests getInstance() {
		return (ProfileCustomerInterests) Config.getParam(getName());
	}

	/**
	 * Returns a fresh object that is not the one Config holds, synchronized before the caller
	 * receives it; changes made to it do not touch the shared object that getInstance returns.
	 */
	public static ProfileCustomerInterests getNewInstance() {
		ProfileCustomerInterests newSysParam = new ProfileCustomerInterests();
		newSysParam.syncWithDatabase();
		return newSysParam;
	}
}
