/*
 * Declares the boolean system parameter PR.ProfilingSeedlistCustomersEnabled, default false, and
 * exposes its key and the object Config holds for it.
 */
package com.soltedex.connect.common.sysparam.profiler;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

/**
 * Sysparam indicating whether statistics are also calculated for seedlist customers
 */
public class ProfilingSeedlistCustomersEnabled extends BooleanSysParam
{
	/**
	 * If the superclass chain is Serializable, this fixed id replaces the one Java would otherwise
	 * compute from the class structure.
	 */
	private static final long serialVersionUID = 1L;
	private static String name = "PR.ProfilingSeedlistCustomersEnabled";
	private static String help = "Parameter indicating if we should calculate statistics for seelist customers also";
	private static boolean defaultValue = false;

	public ProfilingSeedlistCustomersEnabled()
	{
		super (name, help, defaultValue, true);
		setCategoryCode (CATEGORY_DATABASE);
		// Unlike most parameters in this package, which use NEVER_MODIFIED, this one is marked
		// SOMETIMES_MODIFIED.
		setUsageFrequencyCode (SOMETIMES_MODIFIED);
	}

	public static String getName()
	{
		return name;
	}

	public static ProfilingSeedlistCustomersEnabled getInstance()
	{
		return (ProfilingSeedlistCustomersEnabled) Config.getParam(getName());
	}
}
