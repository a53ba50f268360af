package com.soltedex.connect.common.lib;

/**
 * The release of this product, shown by the tools and pages and written in notifications,
 * installer scripts and exports. It matches the v10r4 campaign exchange schema.
 */
public final class Version
{
	/**
	 * Keep equal to the release of the exchange schema named above.
	 */
	public static final String version = "10.4";

	private Version()
	{
	}
}
