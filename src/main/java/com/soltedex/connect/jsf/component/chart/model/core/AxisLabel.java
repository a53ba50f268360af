package com.soltedex.connect.jsf.component.chart.model.core;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

/**
 * One label of an axis: its text and, when set, its colour, font size, rotation ("vertical",
 * "diagonal", "horizontal") and visibility. Unset fields are left out of the JSON.
 */
@JsonWriteNullProperties(false)
@JsonAutoDetect( { JsonMethod.NONE })
public class AxisLabel implements Serializable
{
	// Auto-detection is off, so only the fields marked JsonProperty are written.
	@JsonProperty
	private String text;

	@JsonProperty
	private String colour;

	@JsonProperty
	private Integer size;

	@JsonProperty
	private String rotate;

	@JsonProperty
	private Boolean visible;

	public AxisLabel()
	{
	}

	public AxisLabel(String text)
	{
		this.text = text;
	}

	public AxisLabel(String text, String colour, Integer size, String rotate, boolean visible)
	{
		this.text = text;
		this.colour = colour;
		this.size = size;
		this.rotate = rotate;
		// The boolean is boxed here, so this constructor always writes visible, false included.
		// The other constructors leave it out.
		this.visible = visible;
	}
}
