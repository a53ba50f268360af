/*
 * Base for bar-type chart elements: it passes a graph element type to ChartElement, BAR unless a
 * subclass supplies another, and adds one optional show animation.
 */
package com.soltedex.connect.jsf.component.chart.model;

import com.soltedex.connect.jsf.component.chart.model.core.Animation;
import com.soltedex.connect.jsf.component.chart.model.core.ChartElement;
import com.soltedex.connect.jsf.component.chart.model.core.GraphElementType;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

/**
 * Only annotated members reach the JSON and null ones are left out, so onShow appears only once it
 * is set.
 */
@JsonWriteNullProperties(false)
@JsonAutoDetect(value = JsonMethod.NONE)
public class BarBaseElement<T> extends ChartElement<T> {

	@JsonProperty("on-show") private Animation onShow;
	
	public BarBaseElement() {
		super(GraphElementType.BAR);
	}
	
	public BarBaseElement(GraphElementType type) {
		super(type);
	}

	/**
	 * @return the onShow
	 */
	public Animation getOnShow() {
		return onShow;
	}

	/**
	 * @param onShow the onShow to set
	 */
	public void setOnShow(Animation onShow) {
		this.onShow = onShow;
	}
}
