/*
 * Extends AxisLabel with an optional "y" position that is written only when set.
 */
package com.soltedex.connect.jsf.component.chart.model.core;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

/**
 * Y Axis label that offers a Y position override
 */
@JsonWriteNullProperties(false)
@JsonAutoDetect( { JsonMethod.NONE })
public class YAxisLabel extends AxisLabel implements Serializable {
    @JsonProperty
    private Integer y;

    public YAxisLabel() {
        super();
    }

    public YAxisLabel(String text) {
        super(text);
    }

    // Hands the text and styling arguments to AxisLabel's constructor and keeps y, which may be
    // null and then stays out of the JSON.
    public YAxisLabel(String text, Integer y, String colour, Integer size, String rotate, boolean visible) {
        super(text, colour, size, rotate, visible);
        this.y = y;
    }

    // Unboxes y, so it throws NullPointerException when y was never set.
    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

}
