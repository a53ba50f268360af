package com.soltedex.connect.jsf.component.chart.model.core;

import java.io.Serializable;

/**
 * How the tool tip follows the mouse: on the closest point, on the points near the mouse, or only
 * over a point. The value is the number written to JSON.
 * @see ToolTip
 */
public enum ToolTipStyle implements Serializable
{
	/**
	 * The JSON takes these numbers, not the ordinals, so reordering the constants must keep them.
	 */
	CLOSEST(0),
	PROXIMITY(1),
	NORMAL(2);

	private int value;

	private ToolTipStyle(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}
