package com.solritra.common.lib;

/**
 * The name and version of the running product, as log headers show it.
 */
public class Version
{
	private String name;
	private String version;

	public Version(String name, String version)
	{
		this.name = name;
		this.version = version;
	}

	/**
	 * @return the name and the version, for example "Connect 10.4"
	 */
	public String toString()
	{
		// A null name or version shows as "null".
		return name + " " + version;
	}
}
