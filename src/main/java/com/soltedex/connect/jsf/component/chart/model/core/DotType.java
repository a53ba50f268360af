package com.soltedex.connect.jsf.component.chart.model.core;

import java.io.Serializable;

/**
 * The marker shapes of the points of a chart.
 * @see DotStyle
 */
public enum DotType implements Serializable
{
	/**
	 * The display names are the strings written to JSON.
	 */
	DOT("dot"),
	/**
	 * Constant names use underscores where the JSON strings use hyphens, e.g. SOLID_DOT is
	 * "solid-dot".
	 */
	SOLID_DOT("solid-dot"),
	HOLLOW_DOT("hollow-dot"),
	STAR("star"),
	BOW("bow"),
	ANCHOR("anchor");

	private String displayName;

	private DotType(String displayName)
	{
		this.displayName = displayName;
	}

	public String getDisplayName()
	{
		return displayName;
	}
}
