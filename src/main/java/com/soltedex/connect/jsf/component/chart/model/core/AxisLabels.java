package com.soltedex.connect.jsf.component.chart.model.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

/**
 * The labels object of an axis: the label list and the rotation, in degrees, that applies to all
 * of them. The rotation is left out of the JSON while unset.
 *
 * @param <Label> the label type (AxisLabel, or YAxisLabel for the y axis)
 */
@JsonWriteNullProperties(false)
@JsonAutoDetect( { JsonMethod.NONE })
public class AxisLabels<Label> implements Serializable
{
	@JsonProperty
	private Integer rotate;

	@JsonProperty
	private List<Label> labels;

	public AxisLabels()
	{
		// Starts with an empty list, so addLabel works at once and an empty labels array is
		// written.
		this(new ArrayList<Label>());
	}

	/**
	 * The list is kept, not copied, so labels added to it later are written too.
	 */
	public AxisLabels(List<Label> labels)
	{
		this.labels = labels;
	}

	public void setRotate(int rotate)
	{
		// Only an int is taken, so once the rotation is set it can't be left out of the JSON
		// again.
		this.rotate = rotate;
	}

	public void addLabel(Label label)
	{
		labels.add(label);
	}
}
