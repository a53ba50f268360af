package com.soltedex.connect.jsf.component.chart.model.core;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

/**
 * A text with its CSS-like style, as the chart title and the axis legends are written.
 */
@JsonWriteNullProperties(false)
@JsonAutoDetect( { JsonMethod.NONE })
public class Label implements Serializable
{
	// A null text or style is left out of the JSON. Only the annotated fields are written.
	@JsonProperty
	private String text;

	@JsonProperty
	private String style;

	public Label()
	{
	}

	public Label(String text, String style)
	{
		this.text = text;
		this.style = style;
	}
}
