/*
 * Adds spoke labels, written under "spoke-labels", to an x axis for radar charts; everything else,
 * including how labels and bounds are written, comes from XAxis and Axis.
 */
package com.soltedex.connect.jsf.component.chart.model.core;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

@JsonWriteNullProperties(false)
@JsonAutoDetect( { JsonMethod.NONE })
public class RadarAxis extends XAxis implements Serializable {
    @JsonProperty(value = "spoke-labels")
    private AxisLabels spokeLabels;

    public RadarAxis() {
        super();
    }

    // Sets only max; min stays null and so is not written.
    public RadarAxis(double max) {
        setMax(max);
    }

    public AxisLabels getSpokeLabels() {
        return spokeLabels;
    }

    public void setSpokeLabels(AxisLabels spokeLabels) {
        this.spokeLabels = spokeLabels;
    }

}
