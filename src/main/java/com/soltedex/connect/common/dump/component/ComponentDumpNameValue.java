/*
 * Holds one name and value pair of a component dump, set once in the constructor and only read
 * afterwards.
 */
package com.soltedex.connect.common.dump.component;

import java.io.Serializable;

/**
 * One named value of a component dump.
 */
public class ComponentDumpNameValue implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps serialized copies readable while the fields stay the same.
	 */
	static final long serialVersionUID = 1L;

	private String name;
	private String value;

	public ComponentDumpNameValue(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}
}
