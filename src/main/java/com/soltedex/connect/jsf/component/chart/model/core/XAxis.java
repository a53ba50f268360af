/*
 * Specialises Axis for AxisLabel labels and adds a "tick-height" value kept as text.
 */
package com.soltedex.connect.jsf.component.chart.model.core;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

/**
 * X Axis only has one label type
 * 
 * 
 */
@JsonWriteNullProperties(false)
@JsonAutoDetect( { JsonMethod.NONE })
public class XAxis extends Axis<AxisLabel> implements Serializable {
    @JsonProperty(value = "tick-height")
    private String tickHeight;

    public String getTickHeight() {
        return tickHeight;
    }

    public void setTickHeight(String tickHeight) {
        this.tickHeight = tickHeight;
    }

    // Wraps the text in an AxisLabel and passes it to the typed addLabel, so labels added as text
    // go into an AxisLabels holder instead of a plain string list.
    @Override
    public void addLabel(String info) {
        AxisLabel axisLabel = new AxisLabel(info);

        addLabel(axisLabel);
    }

}
