/*
 * Specialises Axis for YAxisLabel labels and adds a "tick_length" setting.
 */
package com.soltedex.connect.jsf.component.chart.model.core;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

/**
 * Y Axis provides a tick length option
 *
 */
@JsonWriteNullProperties(false)
@JsonAutoDetect( { JsonMethod.NONE })
public class YAxis extends Axis<YAxisLabel> implements Serializable {
    @JsonProperty(value = "tick_length")
    private Integer tickLength;

    // Unboxes tickLength, so it throws NullPointerException before setTickLength runs.
    public int getTickLength() {
        return tickLength;
    }

    public void setTickLength(int tickLength) {
        this.tickLength = tickLength;
    }

    // Sets the bounds and the step count in one call; setRange(0, 100, 10) writes min 0, max 100
    // and steps 10.
    public void setRange(double min, double max, int step) {
        setRange(min, max);
        setSteps(step);
    }

}
