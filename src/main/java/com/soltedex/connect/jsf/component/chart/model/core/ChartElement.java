/*
 * Base for one data series in a chart's JSON: subclasses fix the value type T, values accumulate
 * through addValue or setValues, and Jackson writes only annotated, non-null members. Two private
 * getters reshape fields for output: the graph type becomes its display name, and the right-axis
 * flag becomes the text "right" or is dropped.
 */
package com.soltedex.connect.jsf.component.chart.model.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonGetter;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

@JsonWriteNullProperties(false)
@JsonAutoDetect( { JsonMethod.NONE })
public abstract class ChartElement<T> implements Serializable {
    @JsonProperty
    private GraphElementType type;

    // Starts as an empty list, so a new element writes "values": [] until values are added;
    // setValues(null) drops the key.
    @JsonProperty
    protected List<T> values = new ArrayList<T>();

    @JsonProperty(value = "fill-alpha")
    private Double fillAlpha;

    @JsonProperty
    private Double alpha;

    @JsonProperty(value = "font-size")
    private Double fontSize;

    @JsonProperty
    private String colour;

    @JsonProperty
    private String text;

    @JsonProperty(value = "tip")
    private String tooltip;

    @JsonProperty(value = "dot-style")
    private DotStyle dotStyle;

    /**
     * when set we attach this element to the right axis instead of the left
     */
    @JsonProperty(value = "axis")
    private boolean attachToRightAxis;

    // Leaves type and every boxed styling field null, so none of them is written until set.
    public ChartElement() {
        super();
    }

    public ChartElement(GraphElementType type) {
        this();
        this.type = type;
    }

    public GraphElementType getType() {
        return type;
    }

    public void setType(GraphElementType type) {
        this.type = type;
    }

    public List<T> getValues() {
        return values;
    }

    public void setValues(List<T> values) {
        this.values = values;
    }

    // Unboxes alpha, so calling it before setAlpha throws NullPointerException; getFillAlpha and
    // getFontSize work the same way.
    public double getAlpha() {
        return alpha;
    }

    public void setAlpha(double alpha) {
        this.alpha = alpha;
    }

    public String getColour() {
        return colour;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public double getFillAlpha() {
        return fillAlpha;
    }

    public void setFillAlpha(double fillAlpha) {
        this.fillAlpha = fillAlpha;
    }

    public double getFontSize() {
        return fontSize;
    }

    public void setFontSize(double fontSize) {
        this.fontSize = fontSize;
    }

    public DotStyle getDotStyle() {
        return dotStyle;
    }

    public void setDotStyle(DotStyle dotStyle) {
        this.dotStyle = dotStyle;
    }

    public boolean isAttachToRightAxis() {
        return attachToRightAxis;
    }

    public void setAttachToRightAxis(boolean attachToRightAxis) {
        this.attachToRightAxis = attachToRightAxis;
    }

    // Rebuilds the list if setValues(null) cleared it, appends the value and returns this so calls
    // chain; for example addValue(3).addValue(5) leaves values [3, 5].
    public ChartElement addValue(T val) {
        if (values == null) {
            values = new ArrayList<T>();
        }

        values.add(val);

        return this;
    }

    @JsonGetter(value = "axis")
    private String getJSONAttachToRightAxis() {
        // true yields "right" and false yields null, which the null setting leaves out, so a
        // left-axis element writes no "axis" key.
        return attachToRightAxis ? "right" : null;
    }

    @JsonGetter(value = "type")
    private String getJSONType() {
        // For example BAR_STACK is written as "bar_stack".
        return type != null ? type.getDisplayName() : null;
    }
}
