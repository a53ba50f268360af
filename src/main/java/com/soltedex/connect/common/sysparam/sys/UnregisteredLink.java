/*
 * Declares the string parameter "LG.UnregisteredLink", with default "(unregistered)", in the
 * content category and flagged never modified. getInstance returns the object Config keeps under
 * the getName key, cast to this final class.
 */
package com.soltedex.connect.common.sysparam.sys;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.StringSysParam;

/**
 * Defines the name used for unregistered links
 * 
 */
public final class UnregisteredLink extends StringSysParam {
	private static String name = "LG.UnregisteredLink";

	private static String help = "Name for unregistered link";

	private static String defaultValue = "(unregistered)";

	public UnregisteredLink() {
		super(name, help, defaultValue, true);
		setCategoryCode(CATEGORY_CONTENT);
		setUsageFrequencyCode(NEVER_MODIFIED);
	}

	public static String getName() {
		return name;
	}

	public static UnregisteredLink getInstance() {
		// The cast throws ClassCastException if Config holds a different class here.
		return (UnregisteredLink) Config.getParam(getName());
	}
}
