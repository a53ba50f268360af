/*
 * Describes one chart axis for Jackson JSON output. Every setting is a boxed field that stays null
 * until set, and the class-level settings write only annotated fields that are non-null. Labels go
 * into one Object field that the two addLabel overloads fill on first use, either as an AxisLabels
 * holder of typed labels or as a plain list of strings. Subclasses fix the label type through the
 * type parameter.
 */
package com.soltedex.connect.jsf.component.chart.model.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

/**
 * Generic class for both x and y axis (@see YAxis and @see XAxis)
 * @param <Label>
 */
@JsonWriteNullProperties(false)
@JsonAutoDetect( { JsonMethod.NONE })
public class Axis<Label> implements Serializable {
    @JsonProperty
    private Integer stroke;

    @JsonProperty
    private String colour;

    @JsonProperty(value = "grid-colour")
    private String gridColour;

    @JsonProperty
    private Integer steps;

    @JsonProperty(value = "3d")
    private Integer _3D;

    @JsonProperty
    private Double min;

    @JsonProperty
    private Double max;

    @JsonProperty
    private Boolean offset;

    /**
     * can be an AxisLabels object or a List of Strings
     */
    @JsonProperty(value = "labels")
    private Object labels;

    // Unboxes the Integer, so calling this before setStroke throws NullPointerException; the other
    // primitive getters here behave the same way with their own fields.
    public int getStroke() {
        return stroke;
    }

    public void setStroke(int stroke) {
        this.stroke = stroke;
    }

    public String getColour() {
        return colour;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public String getGridColour() {
        return gridColour;
    }

    public void setGridColour(String gridColour) {
        this.gridColour = gridColour;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public int get3D() {
        return _3D;
    }

    public void set3D(int _3D) {
        this._3D = _3D;
    }

    public double getMin() {
        return min;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public double getMax() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public boolean isOffset() {
        return offset;
    }

    public void setOffset(boolean offset) {
        this.offset = offset;
    }

    // Sets both bounds at once; setRange(0, 50) writes "min": 0 and "max": 50.
    public void setRange(double min, double max) {
        this.max = max;
        this.min = min;
    }

    public Object getLabels() {
        return labels;
    }

    public void setLabels(AxisLabels<Label> labels) {
        this.labels = labels;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    // Creates an AxisLabels holder on first use; the cast needs labels to be unset or already an
    // AxisLabels, not a list from setLabels(List).
    public void addLabel(Label label) {
        if (labels == null) {
            labels = new AxisLabels<Label>();
        }

        ((AxisLabels) labels).addLabel(label);
    }

    // Starts an ArrayList on first use; the cast needs labels to be unset or already a List.
    public void addLabel(String label) {
        if (labels == null) {
            labels = new ArrayList<String>();
        }

        ((List) labels).add(label);
    }
}
