package com.soltedex.connect.jsf.component.chart.model.core;

import java.io.Serializable;

/**
 * The show animation of a chart element, of a type from the enum T (AnimationType, or
 * PieAnimationType for pie charts). Subclasses write the type to JSON through its display name.
 *
 * @param <T> the enum of the animation types
 */
public abstract class AnimationBase<T extends Enum<T>> implements Serializable
{
	private T type;

	/**
	 * Leaves the type null until setType is called.
	 */
	public AnimationBase()
	{
	}

	public AnimationBase(T type)
	{
		this.type = type;
	}

	public T getType()
	{
		return type;
	}

	public void setType(T type)
	{
		this.type = type;
	}
}
